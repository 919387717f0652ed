package com.dradatro.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.mountainbike.lite.R;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The history screen's banner: the ad service stand-in's empty banner view, gone when the ad network
 * has no ad for it, and the container gone once the no-ads feature is unlocked.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    /** The home screen binds the tracking service; on the host it is created here and bound to. */
    @Rule
    public final TestRule tracking = AppTestHost.trackingService();

    private static ViewGroup openHistoryAdContainer(Application app) {
        NavigatorActivity navigator = AppTestHost.openDrawerItem(102);
        AppTestHost.idleFor(500);
        return (ViewGroup) navigator.findViewById(R.id.fragment_history_bolt_ad_container);
    }

    @Test
    public void historyShowsTheBannerUntilTheAdNetworkHasNoAdOrAdsAreOff() {
        Application app = RuntimeEnvironment.getApplication();
        AppTestHost.user().id.set(42L);
        ViewGroup container = openHistoryAdContainer(app);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof PublisherAdView);

        // the ad network answers that it has no ad for the slot: the empty banner goes
        ((PublisherAdView) container.getChildAt(0)).getAdListener().onAdFailedToLoad(3);
        AppTestHost.idleFor(500);
        assertEquals(0, container.getChildCount());

        PromotionHelper.getInstance(app).addPromoFeatures(Collections.singletonMap("noAds", -1L), -1L, null, null);
        assertEquals(View.GONE, openHistoryAdContainer(app).getVisibility());
    }
}
