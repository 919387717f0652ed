/*
 * Builds the Gold subscription upsell: a drawer entry, an icon, a label, a scale, and the intents
 * or activities that open the Gold screens. A drawer view exists only when the user lacks the
 * hideGoldUpselling ability, is not already a Gold user, and the project configuration reports
 * Gold as available. In every other case createDrawerView returns null. launch goes through
 * startUpsell, which routes the after-session origin to one of two screens by an Apptimize flag
 * and sends every other origin to the Gold activity.
 */
package com.dradatro.android.util.upsell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.bolt.GoPremiumActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.AbilitiesManager;
import com.dradatro.android.gold.manager.GoldState;
import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.AppConstants;

/**
 * Upsell handler for Gold subscription
 */
public final class GoldUpsell implements UpsellItem {

    @Override
    public View createDrawerView(Context context) {
        View elementView = null;
        final boolean hideGoldUpselling = AbilitiesManager.getInstance().hasAbility("hideGoldUpselling");
        final boolean isAlreadyGoldUser = GoldState.getInstance().isGoldUser();
        // The project configuration is cast to DradatroConfiguration, so any other type throws
        // ClassCastException here.
        final boolean isGoldAvailable = ((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isGoldFeatureAvailable();
        if (!hideGoldUpselling && !isAlreadyGoldUser && isGoldAvailable) {
            elementView = LayoutInflater.from(context).inflate(R.layout.list_item_drawer_go_gold, null);
            elementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Drawer clicks always report the origin "drawer_banner".
                    GoldNavigation.startGoldActivity(view.getContext(), "", "drawer_banner", null);
                }
            });
        }
        return elementView;
    }

    @Override
    public String getTitleSuffix() {
        return " [PREMIUM]";
    }

    @Override
    public int getIconRes(final ProFeatureManager.IconSize iconSize) {
        // The same drawable is returned for every icon size.
        return R.drawable.ic_gold_multi;
    }

    @Override
    public String getLabel(final Context context) {
        return context.getString(R.string.drawer_go_gold);
    }

    @Override
    public void launch(final Context context, final String upsellId) {
        // launch and startUpsell behave the same, with the upsellId used as the back-origin id.
        startUpsell(context, upsellId);
    }

    @Override
    public Intent createIntent(final Context context, final String from, final String upsellId, final ProFeature feature) {
        // The feature is looked up in ProFeatureManager's features and passed to the Gold intent
        // along with from and upsellId.
        final Intent intent = GoldNavigation.createGoldIntentWithArgs(context, from, upsellId,
                ProFeatureManager.getInstance().features.get(feature), "");
        return intent;
    }

    @Override
    public void startUpsell(Context context, final String backOriginId) {
        // Calling equals on the constant sends a null backOriginId to the else branch instead of
        // throwing.
        if ("after_session".equals(backOriginId)) {
            // Only the flag value "upselling_original" keeps the after-session path on the Gold
            // activity. Any other value opens GoPremiumActivity.
            if (AppConstants.ApptimizeFlags.upsellingOverviewIdentifiers.value().equals("upselling_original")) {
                GoldNavigation.startGoldActivity(context, "", backOriginId, null);
            } else {
                context.startActivity(GoPremiumActivity.createIntent(context, backOriginId));
            }
        } else {
            GoldNavigation.startGoldActivity(context, "", backOriginId, null);
        }
    }

    @Override
    public float getScale(final ProFeatureManager.IconSize iconSize) {
        float scale = 1.0f;
        // Small scales to 0.75 and every other size keeps 1.0. A null iconSize would make the
        // switch throw NullPointerException.
        switch (iconSize) {
            case Small:
                scale = 0.75f;
                break;
        }
        return scale;
    }

    @Override
    public int getTextColor(final Context context, final ProFeatureManager.IconSize iconSize) {
        // Returns 0 for every size.
        return 0;
    }
}
