/*
 * Holds one gold benefit from the configuration. Its title, description, icon and image are
 * resolved from the key once, at construction, and benefits order by sortOrder.
 */
package com.dradatro.android.gold.model;

import android.content.Context;

import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.gold.navigation.PremiumIconRegistry;

import java.util.List;

/**
 * One gold benefit. Its key names its texts (key + "_title", key + "_description") and its art
 * ("ic_" + key, "img_" + key). Benefits sort by sortOrder.
 */
public final class GoldBenefit implements Comparable<GoldBenefit> {
    public final String key;
    public final String categoryId;
    public final int sortOrder;
    /**
     * Stored as passed, so the list is shared with the caller and not copied.
     */
    public final List<String> validRegions;
    public final boolean isPro;
    public final String title;
    public final String description;
    public final int iconResId;
    public final int imageResId;

    /**
     * Texts and resource ids are looked up here and never refreshed, so changed strings or icons
     * need a new object.
     */
    public GoldBenefit(String key, String categoryId, int sortOrder, List<String> validRegions, boolean isPro, Context context) {
        this.key = key;
        this.categoryId = categoryId;
        this.sortOrder = sortOrder;
        this.validRegions = validRegions;
        this.isPro = isPro;
        this.title = GoldNavigation.getTitleString(key, context);
        this.description = GoldNavigation.getDescriptionString(key, context);
        this.iconResId = PremiumIconRegistry.getInstance().getIconId("ic_" + key);
        this.imageResId = PremiumIconRegistry.getInstance().getIconId("img_" + key);
    }

    @Override
    public int compareTo(GoldBenefit other) {
        // Compares instead of subtracting, so extreme sort orders cannot overflow: 3 against 7
        // gives -1, 7 against 7 gives 0.
        return sortOrder < other.sortOrder ? -1 : (sortOrder == other.sortOrder ? 0 : 1);
    }
}
