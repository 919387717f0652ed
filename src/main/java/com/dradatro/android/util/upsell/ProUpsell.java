/*
 * Builds the PRO subscription upsell: a drawer entry for non-PRO configurations, size-dependent
 * icons and text colours, and the ways into the PRO purchase flow. createIntent, startUpsell and
 * the drawer click all build GoProActivity intents with the same two boolean flags. They differ
 * only in the feature and origin they pass. launch opens a URL page instead of an activity.
 */
package com.dradatro.android.util.upsell;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.bolt.GoProActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.ProUrlUtil;

/**
 * Upsell handler for PRO subscription
 */
public final class ProUpsell implements UpsellItem {

    @Override
    public View createDrawerView(Context context) {
        View elementView = null;
        // The drawer entry is built only when the configuration is not PRO; otherwise null is
        // returned.
        if (!((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isPro()) {
            elementView = LayoutInflater.from(context).inflate(R.layout.list_item_drawer_go_pro, null);
            elementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drawer clicks report the origin "drawer.gopro" and pass no feature.
                    final Intent intent = GoProActivity.createIntent(v.getContext(), true, false, null, "drawer.gopro");
                    v.getContext().startActivity(intent);
                }
            });
        }
        return elementView;
    }

    @Override
    public String getTitleSuffix() {
        return " [PRO]";
    }

    @Override
    public int getIconRes(final ProFeatureManager.IconSize iconSize) {
        // Small, Medium and Large each have their own drawable, and any other size falls back to
        // ic_go_pro.
        switch (iconSize) {
            case Small:
                return R.drawable.ic_go_pro_red;
            case Medium:
                return R.drawable.ic_go_pro_red_white_text;
            case Large:
                return R.drawable.ic_action_go_pro;
            default:
                return R.drawable.ic_go_pro;
        }
    }

    @Override
    public String getLabel(final Context context) {
        return context.getString(R.string.go_pro);
    }

    @Override
    public void launch(final Context context, final String upsellId) {
        // Unlike startUpsell, this opens the URL that ProUrlUtil builds for the upsellId rather
        // than GoProActivity.
        DradatroUtils.startUrlActivity(context, ProUrlUtil.getProUrl(context, upsellId), null);
    }

    @Override
    public Intent createIntent(final Context context, final String from, final String upsellId, final ProFeature feature) {
        // upsellId is ignored here; only the feature and from reach GoProActivity.
        return GoProActivity.createIntent(context, true, false, feature, from);
    }

    @Override
    public void startUpsell(Context context, final String backOriginId) {
        // Uses the same flags as createIntent, but passes no feature and uses backOriginId as the
        // origin.
        context.startActivity(GoProActivity.createIntent(context, Boolean.valueOf(true), Boolean.valueOf(false), null, backOriginId));
    }

    @Override
    public float getScale(final ProFeatureManager.IconSize iconSize) {
        return 1.0f;
    }

    @Override
    public int getTextColor(final Context context, final ProFeatureManager.IconSize iconSize) {
        // The three named sizes return 0, and only any other size gets the red colour resource.
        switch (iconSize) {
            case Small:
            case Medium:
            case Large:
                return 0;
            default:
                return ContextCompat.getColor(context, R.color.red);
        }
    }
}
