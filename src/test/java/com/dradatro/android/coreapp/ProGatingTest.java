package com.dradatro.android.coreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.util.upsell.GoldUpsell;
import com.dradatro.android.util.upsell.ProFeatureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Pro features of the app as it starts: locked for a user who paid nothing, opened only by a
 * valid promotion for that very feature.
 */
@RunWith(RobolectricTestRunner.class)
public class ProGatingTest {

    @Test
    public void proFeaturesStayLockedWhenUnpaid() {
        Context context = RuntimeEnvironment.getApplication();
        DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();

        assertFalse(configuration.isPro());
        assertFalse(configuration.isPurchasedPro());
        assertFalse(configuration.isPacetableFeatureUnlocked());
        assertEquals(0, configuration.isFeatureUnlocked("splittable", 1, 0));
        // a locked feature offers the upsell (Gold, as this app sells it)
        assertTrue(ProFeatureManager.getInstance().getState() instanceof GoldUpsell);

        // an expired promotion opens nothing
        PromotionHelper.getInstance(context).addPromoFeatures(Collections.singletonMap("splittable", System.currentTimeMillis() - 1000L), null, null, null);
        assertFalse(configuration.isPacetableFeatureUnlocked());

        // a valid promotion opens its own feature only
        PromotionHelper.getInstance(context).addPromoFeatures(Collections.singletonMap("noAds", -1L), -1L, null, null);
        assertTrue(configuration.isNoAdsFeatureUnlocked());
        assertFalse(configuration.isPacetableFeatureUnlocked());
        assertFalse(configuration.isPurchasedPro());
    }
}
