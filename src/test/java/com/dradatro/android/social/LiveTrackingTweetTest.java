/*
 * Connects Twitter through the settings screen, turns on live tracking with sharing, starts the
 * tracking service, and checks the single tweet the stub receives. Twitter4j's endpoints and the
 * HTTP proxy are set as JVM system properties that point at the stub, and tearDown clears every
 * one of them. Order matters: each property is set before the step that uses it, the Facebook
 * token is set before sharing is ticked, and GPS is enabled before the service starts.
 */
package com.dradatro.android.social;

import static com.dradatro.android.AppTestHost.waitFor;
import static com.dradatro.android.settings.SettingsJobsTest.button;
import static com.dradatro.android.settings.SettingsJobsTest.open;
import static com.dradatro.android.settings.SettingsJobsTest.screen;
import static com.dradatro.android.settings.SettingsJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.events.bolt.remoteControl.RCStartEvent;
import com.dradatro.android.events.bolt.remoteControl.RCStopEvent;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.fragments.settings.LiveTrackingPreferenceFragment;
import com.dradatro.android.fragments.settings.SocialNetworkPreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.ServiceHelper;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.twitter.TwitterDialog;
import com.dradatro.android.twitter.TwitterSessionStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The live-tracking tweet: Twitter connected in the settings (its sign-in is the server
 * replacement's), a live session started by a user who allows sharing posts its link (shortened)
 * to Twitter, here the server replacement standing in for it. Kept in a class of its own, so that
 * the tracking service and twitter4j's settings start in a fresh JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTweetTest {
    @Rule
    public final SocialStub stub = new SocialStub(false);

    /**
     * The Twitter4j keys are in the same order as the test's paths array, which pairs each one
     * with a stub URL by index.
     */
    private static final String[] TWITTER_SETTINGS = { "twitter4j.restBaseURL", "twitter4j.oauth.requestTokenURL",
            "twitter4j.oauth.authorizationURL", "twitter4j.oauth.accessTokenURL" };

    /**
     * JUnit runs this after a failing test as well, so properties set in the test never outlive
     * it.
     */
    @After
    public void tearDown() {
        for (String setting : TWITTER_SETTINGS) {
            System.clearProperty(setting);
        }
        System.clearProperty("stubserver.twitter.screenName");
        System.clearProperty("facebook.standin.token");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void twitterConnectedInTheSettingsTweetsALiveSessionWithItsShortLink() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // paths[i] goes with TWITTER_SETTINGS[i]: the REST base, request token, authorize and
        // access token URLs all point at the stub's base URL.
        String[] paths = { "/1.1/", "/oauth/request_token", "/oauth/authorize", "/oauth/access_token" };
        for (int i = 0; i < paths.length; i++) {
            System.setProperty(TWITTER_SETTINGS[i], stub.server.getBaseUrl() + paths[i]);
        }
        // This is the screen name the stub's sign-in answers with, and it is checked below against
        // TwitterSessionStore.
        System.setProperty("stubserver.twitter.screenName", "mia");
        // the URL shortener is reached over plain HTTP through the server replacement as a proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getPort()));
        stub.logIn("Mia", "Maier");

        // Settings, social networks: Twitter's sign-in page in the dialog sends the web view on to the app
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(app, SocialNetworkPreferenceFragment.class)).setup().get();
        Button connect = (Button) settings.findViewById(R.id.settings_socialnetworks_btn_twitter_login);
        connect.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TwitterDialog);
        // The shadow web view only records the URL it was asked to load, so the test fetches the
        // sign-in page itself.
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header can be read and handed to the web
        // view client as the next URL, as a real web view would.
        signIn.setInstanceFollowRedirects(false);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, signIn.getHeaderField("Location"));
        // The button switching to the disconnect text shows that the sign-in finished, and only
        // after that is the stored user name read.
        waitFor(() -> app.getString(R.string.disconnect).equals(connect.getText().toString()));
        assertEquals("mia", new TwitterSessionStore(app).getUserName());

        // live tracking on; sharing asks for a Facebook login (the stand-in account's) and its publish permission
        System.setProperty("facebook.standin.token", "fb-token");
        // The two taps use the preference keys exactly as the screen defines them, and the dialog
        // showing after them is confirmed with its OK button.
        DradatroBasePreferenceFragment live = screen(open(LiveTrackingPreferenceFragment.class));
        tap(live, "LiveTrackingEnabled");
        tap(live, "LivTrackingShareOnSocialNetworks");
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.ok)).performClick();
        assertTrue(((CheckBoxPreference) live.findPreference("LivTrackingShareOnSocialNetworks")).isChecked());
        // GPS is marked enabled on the shadow LocationManager before the service is started.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceHelper.startService(app, false);
        // create() runs the service's onCreate, and the instance is handed to the stub's tracking
        // field.
        stub.tracking = Robolectric.buildService(DradatroService.class).create();

        EventBus.getDefault().post(new RCStartEvent());
        // The start event goes through the default EventBus, and the tweet reaches the stub some
        // time later, so its arrival is polled for.
        waitFor(() -> !stub.server.getTweets().isEmpty(), 100L);
        String tweet = stub.server.getTweets().get(0);
        assertTrue(tweet, tweet.startsWith(app.getString(R.string.twitter_message_start_live_session) + ": 127.0.0.1:"));
        assertTrue(tweet, tweet.contains("/s/") && tweet.endsWith(" #sportapp #Android"));
        // One session start must give exactly one tweet.
        assertEquals(1, stub.server.getTweets().size());
        // Ends the live session started above before the test returns.
        EventBus.getDefault().post(new RCStopEvent());
    }

    /**
     * Depth-first search for the first WebView: the view itself, then each child in order,
     * returning null if there is none. A view that is not a ViewGroup fails the loop test at once.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
