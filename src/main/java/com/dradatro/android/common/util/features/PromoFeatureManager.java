package com.dradatro.android.common.util.features;

import android.content.Context;

import com.dradatro.android.common.data.FeatureInfo;
import com.dradatro.android.common.model.PromoFeature;
import com.dradatro.android.common.util.promotion.PromotionHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The store of promoted features, as PromotionHelper keeps them: which features the user holds
 * and until when.
 */
public final class PromoFeatureManager {
    /**
     * The names of all promoted features.
     */
    public static final String[] FEATURE_KEYS = PromotionHelper.proFeatureNames;

    private static PromoFeatureManager instance;
    private final PromotionHelper promotionHelper;

    private PromoFeatureManager(Context context) {
        promotionHelper = PromotionHelper.getInstance(context.getApplicationContext());
    }

    public static synchronized PromoFeatureManager getInstance(Context context) {
        if (instance == null) {
            instance = new PromoFeatureManager(context);
        }
        return instance;
    }

    /**
     * The features held now, by name.
     */
    public Map<String, PromoFeature> getFeatures() {
        Map<String, PromoFeature> features = new HashMap<String, PromoFeature>();
        for (Map.Entry<String, FeatureInfo> entry : promotionHelper.getFeatureStates().entrySet()) {
            features.put(entry.getKey(), new PromoFeature(entry.getValue().getExpirationTime()));
        }
        return features;
    }

    /**
     * Stores the given features, each with its expiry (-1: never), together with the promotion's
     * customization token and campaign id where given.
     */
    public void importFeatures(Map<String, Long> features, Long validTo, String customizationToken, Integer campaignId) {
        promotionHelper.addPromoFeatures(features, validTo, customizationToken, campaignId);
    }
}
