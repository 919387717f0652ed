package com.dradatro.android.util.upsell;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * An upsell the app offers (Pro or Gold): its drawer entry, icon, label and the screen it opens.
 */
public interface UpsellItem {

    View createDrawerView(Context context);

    String getTitleSuffix();

    int getIconRes(ProFeatureManager.IconSize iconSize);

    String getLabel(Context context);

    void launch(Context context, String upsellId);

    Intent createIntent(Context context, String from, String upsellId, ProFeature feature);

    void startUpsell(Context context, String backOriginId);

    float getScale(ProFeatureManager.IconSize iconSize);

    int getTextColor(Context context, ProFeatureManager.IconSize iconSize);
}
