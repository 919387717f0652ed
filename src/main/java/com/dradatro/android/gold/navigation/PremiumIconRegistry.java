/*
 * Turns icon and image names into Android resource ids. A single, lazily created instance fills
 * the table once in its constructor, and nothing in the class changes the table afterwards.
 * getIconId looks up the exact, case-sensitive name and returns 0 for any name it does not know;
 * Android never uses 0 as a resource id.
 */
package com.dradatro.android.gold.navigation;

import com.dradatro.android.gold.GoldResources;

import java.util.HashMap;

public final class PremiumIconRegistry {
    private static PremiumIconRegistry instance;
    /**
     * Maps each name to a resource id; every value is a drawable or mipmap id from GoldResources.
     */
    private HashMap<String, Integer> iconIds = new HashMap<>();

    /**
     * Private, so the table is built only through getInstance.
     */
    private PremiumIconRegistry() {
        // Keys starting with "ic_" and "img_" are looked up by name. Several names share a
        // drawable. Both "web_freetrainingplans" keys use the dradatro training-plan drawables,
        // and "img_premium_web_muchmore" uses the dradatro additional-benefits image.
        this.iconIds.put("ic_premium_dradatro_freetrainingplans", GoldResources.drawable.ic_premium_dradatro_freetrainingplans);
        this.iconIds.put("ic_premium_dradatro_freestoryruns", GoldResources.drawable.ic_premium_dradatro_freestoryruns);
        this.iconIds.put("ic_premium_dradatro_freerunnersworldsubscription", GoldResources.drawable.ic_premium_dradatro_freerunnersworldsubscription);
        this.iconIds.put("ic_premium_dradatro_noads", GoldResources.drawable.ic_premium_dradatro_noads);
        this.iconIds.put("ic_premium_dradatro_routesintervalsgoals", GoldResources.drawable.ic_premium_dradatro_routesintervalsgoals);
        this.iconIds.put("ic_premium_dradatro_voicecoachpowersong", GoldResources.drawable.ic_premium_dradatro_voicecoachpowersong);
        this.iconIds.put("ic_premium_dradatro_additionalbenefits", GoldResources.drawable.ic_premium_dradatro_additionalbenefits);
        // A name is "ic_premium_" or "img_premium_", then a section word, then the benefit, as in
        // "ic_premium_me_dailytips".
        this.iconIds.put("ic_premium_me_dailytips", GoldResources.drawable.ic_premium_me_dailytips);
        this.iconIds.put("ic_premium_me_unlimitedhistory", GoldResources.drawable.ic_premium_me_unlimitedhistory);
        this.iconIds.put("ic_premium_me_weeklyoverviews", GoldResources.drawable.ic_premium_me_weeklyoverviews);
        this.iconIds.put("ic_premium_me_longtermoverviews", GoldResources.drawable.ic_premium_me_longtermoverviews);
        this.iconIds.put("ic_premium_me_goalsgoalsgoals", GoldResources.drawable.ic_premium_me_goalsgoalsgoals);
        this.iconIds.put("ic_premium_web_freetrainingplans", GoldResources.drawable.ic_premium_dradatro_freetrainingplans);
        this.iconIds.put("ic_premium_web_weeklyfitnessreport", GoldResources.drawable.ic_premium_web_weeklyfitnessreport);
        this.iconIds.put("ic_premium_web_advancedstatsandanalysis", GoldResources.drawable.ic_premium_web_advancedstatsandanalysis);
        this.iconIds.put("ic_premium_web_recordsandpersonalbests", GoldResources.drawable.ic_premium_web_recordsandpersonalbests);
        this.iconIds.put("ic_premium_web_personalcheers", GoldResources.drawable.ic_premium_web_personalcheers);
        this.iconIds.put("ic_premium_web_noadsandpremiumsupport", GoldResources.drawable.ic_premium_web_noadsandpremiumsupport);
        // This small icon has its own drawable, while the "img_premium_web_muchmore" image reuses
        // an image from another section.
        this.iconIds.put("ic_premium_web_muchmore", GoldResources.drawable.ic_premium_web_muchmore);
        this.iconIds.put("ic_premium_results_trainingplan", GoldResources.drawable.ic_premium_results_trainingplan);
        this.iconIds.put("ic_premium_results_nutritionguide", GoldResources.drawable.ic_premium_results_nutritionguide);
        this.iconIds.put("ic_premium_results_allexercises", GoldResources.drawable.ic_premium_results_allexercises);
        this.iconIds.put("ic_premium_results_standaloneworkouts", GoldResources.drawable.ic_premium_results_standaloneworkouts);
        // The "img_" names repeat the same 23 names as the "ic_" entries, so every benefit has
        // both a small icon and a larger image.
        this.iconIds.put("img_premium_dradatro_freetrainingplans", GoldResources.drawable.img_premium_dradatro_freetrainingplans);
        this.iconIds.put("img_premium_dradatro_freestoryruns", GoldResources.drawable.img_premium_dradatro_freestoryruns);
        this.iconIds.put("img_premium_dradatro_freerunnersworldsubscription", GoldResources.drawable.img_premium_dradatro_freerunnersworldsubscription);
        this.iconIds.put("img_premium_dradatro_noads", GoldResources.drawable.img_premium_dradatro_noads);
        this.iconIds.put("img_premium_dradatro_additionalbenefits", GoldResources.drawable.img_premium_dradatro_additionalbenefits);
        this.iconIds.put("img_premium_dradatro_routesintervalsgoals", GoldResources.drawable.img_premium_dradatro_routesintervalsgoals);
        this.iconIds.put("img_premium_dradatro_voicecoachpowersong", GoldResources.drawable.img_premium_dradatro_voicecoachpowersong);
        this.iconIds.put("img_premium_me_dailytips", GoldResources.drawable.img_premium_me_dailytips);
        this.iconIds.put("img_premium_me_unlimitedhistory", GoldResources.drawable.img_premium_me_unlimitedhistory);
        this.iconIds.put("img_premium_me_weeklyoverviews", GoldResources.drawable.img_premium_me_weeklyoverviews);
        this.iconIds.put("img_premium_me_longtermoverviews", GoldResources.drawable.img_premium_me_longtermoverviews);
        this.iconIds.put("img_premium_me_goalsgoalsgoals", GoldResources.drawable.img_premium_me_goalsgoalsgoals);
        this.iconIds.put("img_premium_web_freetrainingplans", GoldResources.drawable.img_premium_dradatro_freetrainingplans);
        this.iconIds.put("img_premium_web_weeklyfitnessreport", GoldResources.drawable.img_premium_web_weeklyfitnessreport);
        this.iconIds.put("img_premium_web_advancedstatsandanalysis", GoldResources.drawable.img_premium_web_advancedstatsandanalysis);
        this.iconIds.put("img_premium_web_recordsandpersonalbests", GoldResources.drawable.img_premium_web_recordsandpersonalbests);
        this.iconIds.put("img_premium_web_personalcheers", GoldResources.drawable.img_premium_web_personalcheers);
        this.iconIds.put("img_premium_web_noadsandpremiumsupport", GoldResources.drawable.img_premium_web_noadsandpremiumsupport);
        this.iconIds.put("img_premium_web_muchmore", GoldResources.drawable.img_premium_dradatro_additionalbenefits);
        this.iconIds.put("img_premium_results_trainingplan", GoldResources.drawable.img_premium_results_trainingplan);
        this.iconIds.put("img_premium_results_nutritionguide", GoldResources.drawable.img_premium_results_nutritionguide);
        this.iconIds.put("img_premium_results_allexercises", GoldResources.drawable.img_premium_results_allexercises);
        this.iconIds.put("img_premium_results_standaloneworkouts", GoldResources.drawable.img_premium_results_standaloneworkouts);
        // These last four names have no benefit part and stand for whole sections. Two point at
        // mipmap resources and two at drawables, so the resource type depends on the key.
        this.iconIds.put("ic_premium_dradatro", GoldResources.mipmap.ic_premium_dradatro);
        this.iconIds.put("ic_premium_me", GoldResources.mipmap.ic_premium_me);
        this.iconIds.put("ic_premium_web", GoldResources.drawable.ic_premium_web);
        this.iconIds.put("ic_premium_results", GoldResources.drawable.ic_premium_results);
    }

    /**
     * Creates the instance on first use and returns that same instance afterwards.
     */
    public static PremiumIconRegistry getInstance() {
        if (instance == null) {
            instance = new PremiumIconRegistry();
        }

        return instance;
    }

    /**
     * Returns the id stored for iconName, or 0 when the name is not in the table; a null name also
     * returns 0.
     */
    public final int getIconId(String iconName) {
        int ret = 0;
        if (this.iconIds != null) {
            Integer iconId = this.iconIds.get(iconName);
            // The null check avoids unboxing a missing entry.
            if (iconId != null) {
                ret = iconId.intValue();
            }
        }

        // A result of 0 means the name is unknown and there is no icon to load.
        return ret;
    }
}
