/*
 * Drives a completed ride from storage to an outgoing text share. Two share targets are registered
 * with the package manager for plain-text SEND intents, a session for the logged-in user is
 * inserted through the content provider, and its detail screen is opened. The share menu item must
 * start the in-app sharing activity and a sharing service; the service is run by hand and must
 * record a share key in preferences. A sharing sheet built from the same intent then lists both
 * targets. Picking one sends a SEND intent to that package, carrying the ride's figures, and
 * finishes the sheet.
 */
package com.dradatro.android.social;

import static com.dradatro.android.AppTestHost.waitFor;
import static com.dradatro.android.social.SocialStub.row;
import static com.dradatro.android.social.SocialStub.runStartedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.dradatro.android.activities.bolt.SessionDetailActivity;
import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.ui.activities.SharingActivity;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.mountainbike.lite.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sharing a ride from its detail: the sharing sheet lists the installed apps that take a text
 * (stand-ins of the networks' apps), the often-used ones first, and a tap hands the share to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionSharingTest {
    /**
     * Before each test this resets the friends' singletons and sticky events, binds the tracking
     * service, starts the stub server and resets the user; afterwards it tears them down and
     * clears the access token.
     */
    @Rule
    public final SocialStub stub = new SocialStub();

    /**
     * Adds one resolvable activity for an ACTION_SEND text/plain query, named after the package
     * plus ".Share"; nonLocalizedLabel is the text the sheet's row is expected to show.
     */
    private static void installShareApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND, null).setType("text/plain"), info);
    }

    @Test
    public void aRideIsSharedWithTheAppPicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installShareApp("com.twitter.android", "Twitter");
        installShareApp("com.whatsapp", "WhatsApp");
        // Creates a server user, sets the access token and the app's user id, and returns that id
        // for the session's userId.
        long me = stub.logIn("Mia", "Maier");
        ContentValues values = new ContentValues();
        values.put("userId", me);
        values.put("sportType", 4);
        // Distance 25000 and runtime 5400000 ms are the figures the shared text must carry:
        // 5400000 / 1000 gives duration=5400.
        values.put("distance", 25000);
        values.put("runtime", 5400000L);
        // The ride started one day (86400000 ms) ago, and its end is start plus runtime, so the
        // two stay consistent.
        values.put("startTime", System.currentTimeMillis() - 86400000L);
        values.put("endTime", System.currentTimeMillis() - 86400000L + 5400000L);
        values.put("isComplete", 1);
        values.put("tracesLoaded", 1);
        // The insert result's string form is parsed as the row id; anything but a bare number
        // makes parseInt throw and fails the test.
        int sessionId = Integer.parseInt(app.getContentResolver().insert(DradatroContentProvider.sessionsUri, values).toString());
        Intent detailIntent = new Intent(app, SessionDetailActivity.class).putExtra("sessionId", sessionId).putExtra("isManualSession", false);
        Activity detail = Robolectric.buildActivity(SessionDetailActivity.class, detailIntent).setup().get();

        // A one-element array lets the polling lambda hand the started intent out.
        Intent[] sharing = new Intent[1];
        // Clicks the share item again on each poll until an activity start is recorded, with a
        // limit of 100 passed to waitFor.
        waitFor(() -> {
            shadowOf(detail).clickMenuItem(R.id.menu_session_detail_share);
            sharing[0] = shadowOf(detail).getNextStartedActivity();
            return sharing[0] != null;
        }, 100L);
        // The share opens the app's own sharing sheet, not a system chooser.
        assertEquals(SharingActivity.class.getName(), sharing[0].getComponent().getClassName());
        // the share is kept by the sharing service
        runStartedService(SharingService.class);
        // Mode 0 is MODE_PRIVATE; the service is expected to have stored the key under
        // lastShareKey.
        waitFor(() -> "SportSession.completed".equals(app.getSharedPreferences("sharing", 0).getString("lastShareKey", null)), 100L);

        Activity sheet = Robolectric.buildActivity(SharingActivity.class, sharing[0]).setup().get();
        ViewGroup targets = (ViewGroup) sheet.findViewById(R.id.sharing_targets);
        // One row per registered target.
        waitFor(() -> targets.getChildCount() == 2, 100L);
        // The target installed second is expected on top, so the list is neither in installation
        // order nor alphabetical.
        assertEquals("WhatsApp", ((android.widget.TextView) targets.getChildAt(0).findViewById(R.id.share_target_label)).getText().toString());
        // row() lays the list out at 480 by 2400 and returns the child whose label matches; no
        // match gives null and a NullPointerException here.
        row(targets, R.id.share_target_label, "Twitter").performClick();
        Intent share = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.twitter.android", share.getPackage());
        // the link carries the ride's own figures, so two rides share two texts
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("/activity?")
                && share.getStringExtra(Intent.EXTRA_TEXT).contains("distance=25000&duration=5400"));
        // A pick closes the sheet.
        assertTrue(sheet.isFinishing());
    }
}
