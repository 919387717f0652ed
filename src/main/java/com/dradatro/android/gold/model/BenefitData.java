package com.dradatro.android.gold.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The gold benefit configuration: its categories in display order, and the same categories by key.
 */
public final class BenefitData {
    public final int version;
    public final List<BenefitCategory> categories = new ArrayList<BenefitCategory>();
    public final Map<String, BenefitCategory> categoriesByKey = new HashMap<String, BenefitCategory>();

    public BenefitData(int version) {
        this.version = version;
    }

    /**
     * The benefit with the given key in any category, or null.
     */
    public GoldBenefit findBenefit(String key) {
        for (BenefitCategory category : categories) {
            for (GoldBenefit benefit : category.benefits) {
                if (benefit.key.equals(key)) {
                    return benefit;
                }
            }
        }
        return null;
    }
}
