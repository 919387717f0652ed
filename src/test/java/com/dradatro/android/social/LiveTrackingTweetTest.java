package com.dradatro.android.social;

import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.dradatro.android.events.bolt.remoteControl.RCStartEvent;
import com.dradatro.android.events.bolt.remoteControl.RCStopEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.ServiceHelper;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.twitter.TwitterSessionStore;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.LiveTrackingSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;
import twitter4j.auth.AccessToken;

/**
 * The live-tracking tweet: a live session started by a user who connected Twitter and allows
 * sharing posts its link (shortened) to Twitter, here the server replacement standing in for it.
 * Kept in a class of its own, so that the tracking service starts in a fresh JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTweetTest {
    @Rule
    public final SocialStub stub = new SocialStub(false);

    @After
    public void tearDown() {
        System.clearProperty("twitter4j.restBaseURL");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void aLiveSessionIsTweetedWithItsShortLink() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.setProperty("twitter4j.restBaseURL", stub.server.getBaseUrl() + "/1.1/");
        // the URL shortener is reached over plain HTTP through the server replacement as a proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getPort()));
        stub.logIn("Mia", "Maier");
        new TwitterSessionStore(app).saveSession(new AccessToken("1-token", "secret"), "mia");
        LiveTrackingSettings live = DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings();
        live.liveTrackingEnabled.set(true);
        live.allowShareOnSocialNetworks.set(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceHelper.startService(app, false);
        stub.tracking = Robolectric.buildService(DradatroService.class).create();

        EventBus.getDefault().post(new RCStartEvent());
        waitFor(() -> !stub.server.getTweets().isEmpty(), 100L);
        String tweet = stub.server.getTweets().get(0);
        assertTrue(tweet, tweet.startsWith(app.getString(R.string.twitter_message_start_live_session) + ": 127.0.0.1:"));
        assertTrue(tweet, tweet.contains("/s/") && tweet.endsWith(" #sportapp #Android"));
        assertEquals(1, stub.server.getTweets().size());
        EventBus.getDefault().post(new RCStopEvent());
    }
}
