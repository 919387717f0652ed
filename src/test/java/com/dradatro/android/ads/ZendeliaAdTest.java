/*
 * Checks the third-party ad SDK's banner manager and its tag URL builder under Robolectric. The
 * first test puts the manager's view container into a bare activity whose tracker records the
 * finalFail flag of each failure callback. It then idles long enough for all retries and expects
 * exactly one, final, failure. The second test checks the tag URL built from a hash and that an
 * empty hash is rejected.
 */
package com.dradatro.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.zendelia.sdk.YocAdManager;
import com.zendelia.sdk.connection.BaseNetworkManager;
import com.zendelia.sdk.exc.YocSDKException;
import com.zendelia.sdk.util.AdSize;
import com.zendelia.sdk.view.category.ActionTracker;

import com.dradatro.android.AppTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The zendelia banner: a request to the ad server, which this machine does not reach, is retried
 * every 2 s and fails finally after five tries.
 */
@RunWith(RobolectricTestRunner.class)
public class ZendeliaAdTest {

    @Test
    public void bannerRequestFailsFinallyAfterFiveTries() throws Exception {
        // A bare activity is enough to hold the ad view container, so no screen of the app is
        // started.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> failures = new ArrayList<Boolean>();
        ActionTracker tracker = new ActionTracker() {
            public void onAdLoadingFinished(YocAdManager m, String message) {
            }

            // Only failures are recorded. One entry that is true means that retries before the
            // last did not report through this callback.
            public void onAdLoadingFailed(YocAdManager m, String message, boolean finalFail) {
                failures.add(finalFail);
            }

            public void onAdLoadingStarted(YocAdManager m) {
            }

            public void onAdRequestStarted(YocAdManager m) {
            }

            public void onAdResponseReceived(YocAdManager m, String response) {
            }
        };

        YocAdManager manager = new YocAdManager(activity, "abc", new AdSize(320, 50), tracker);
        activity.setContentView(manager.getYocAdViewContainer());
        // Five tries 2 s apart fit well within 20000 ms, so every retry and the final failure
        // happen before the assertions.
        AppTestHost.idleFor(20000);

        assertEquals(1, failures.size());
        assertTrue(failures.get(0));
    }

    @Test
    public void tagUrlNeedsAHash() throws Exception {
        // The hash "abc" is set into the file name of the config request, and the URL ends with a
        // bare query mark.
        assertEquals("https://tag.adhost.example/app/config.abc.json?", BaseNetworkManager.buildYOCTagRequestURL("abc"));
        try {
            BaseNetworkManager.buildYOCTagRequestURL("");
            // Reached only when no exception was thrown, which fails the test; a YocSDKException
            // is the expected outcome.
            fail();
        } catch (YocSDKException expected) {
        }
    }
}
