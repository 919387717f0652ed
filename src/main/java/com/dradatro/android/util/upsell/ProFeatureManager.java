package com.dradatro.android.util.upsell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.gold.manager.GoldState;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Decides which upsell the app offers for a locked feature: Gold where the app offers Gold, Pro
 * otherwise. Every screen asks it for the upsell screen's intent, the go-pro icons and the
 * drawer's go-pro entry.
 */
public class ProFeatureManager {

    public enum IconSize {
        Small, Medium, Large
    }

    public enum Size {
        Small, Medium, Large
    }

    /**
     * Look of an upselling icon in a layout; the order is that of the layout attribute's values.
     */
    public enum Variant {
        Default, Small, Medium, Large
    }

    private static ProFeatureManager instance;

    /**
     * The Gold benefit (its key in gold_config.json) that advertises each feature.
     */
    public final Map<ProFeature, String> features = new EnumMap<ProFeature, String>(ProFeature.class);

    private final Upsell upsell = new Upsell();
    private final IconStyle iconStyle = new IconStyle();

    private ProFeatureManager() {
        for (ProFeature feature : ProFeature.values()) {
            features.put(feature, "premium_dradatro_additionalbenefits");
        }
        for (ProFeature feature : EnumSet.of(ProFeature.routes, ProFeature.intervalTraining, ProFeature.distanceDurationGoals, ProFeature.targetPaceWorkout,
                ProFeature.targetSpeedWorkout, ProFeature.calorieWorkouts)) {
            features.put(feature, "premium_dradatro_routesintervalsgoals");
        }
        features.put(ProFeature.noAds, "premium_dradatro_noads");
        features.put(ProFeature.voiceCoach, "premium_dradatro_voicecoachpowersong");
        features.put(ProFeature.powersong, "premium_dradatro_voicecoachpowersong");
    }

    public static synchronized ProFeatureManager getInstance() {
        if (instance == null) {
            instance = new ProFeatureManager();
        }
        return instance;
    }

    public static boolean isPremiumUser() {
        return GoldState.getInstance().isGoldUser();
    }

    /**
     * The upsell now offered: Gold when the app offers it, else Pro.
     */
    public UpsellItem getState() {
        DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        return configuration.isGoldFeatureAvailable() ? new GoldUpsell() : new ProUpsell();
    }

    public IconStyle getIconStyle() {
        return iconStyle;
    }

    public Upsell getProFeatureHelper() {
        return upsell;
    }

    public Upsell getUpsellHelper() {
        return upsell;
    }

    public Upsell getUpsellHandler() {
        return upsell;
    }

    public Upsell getUpsellProvider() {
        return upsell;
    }

    public Upsell getUpsellIntentProvider() {
        return upsell;
    }

    public Upsell getUpsellIntentFactory() {
        return upsell;
    }

    public Upsell getIntentFactory() {
        return upsell;
    }

    public Upsell getNavigator() {
        return upsell;
    }

    public Upsell getRequestHandler() {
        return upsell;
    }

    public Upsell getDrawerFooterProvider() {
        return upsell;
    }

    static IconSize toIconSize(Variant variant) {
        switch (variant) {
            case Small:
                return IconSize.Small;
            case Large:
                return IconSize.Large;
            default:
                return IconSize.Medium;
        }
    }

    /**
     * Icons of the upsell now offered.
     */
    public final class IconStyle {
        public int getIconResource(Variant variant) {
            return getState().getIconRes(toIconSize(variant));
        }

        public int getIconColor(Context context, Variant variant) {
            return getState().getTextColor(context, toIconSize(variant));
        }

        public float getIconScale(Variant variant) {
            return getState().getScale(toIconSize(variant));
        }
    }

    /**
     * The upsell screen of a locked feature, and the go-pro menu entry, icon and drawer view.
     * from names the screen that asks, upsellId the place on it.
     */
    public final class Upsell {
        public Intent createUpsellIntent(Context context, String from, String upsellId, ProFeature feature) {
            return getState().createIntent(context, from, upsellId, feature);
        }

        public Intent createIntent(Context context, String from, String upsellId, ProFeature feature) {
            return createUpsellIntent(context, from, upsellId, feature);
        }

        public Intent getUpsellIntent(Context context, String from, String upsellId, ProFeature feature) {
            return createUpsellIntent(context, from, upsellId, feature);
        }

        public String getMenuTitle(Context context) {
            return getState().getLabel(context);
        }

        public int getMenuIcon(IconSize iconSize) {
            return getState().getIconRes(iconSize);
        }

        public int getProIconResId(IconSize iconSize) {
            return getState().getIconRes(iconSize);
        }

        public int getIconSize(Size size) {
            return getState().getIconRes(IconSize.valueOf(size.name()));
        }

        public View createView(Activity activity) {
            return getState().createDrawerView(activity);
        }
    }
}
