/*
 * Checks where the app goes at start-up. With no stored user, the splash screen shows its view and
 * starts nothing at first. After AppTestHost.idleFor(700) it starts the login and finishes. With a
 * user id set and the tracking service bound, the splash starts the navigator at once, and the
 * navigator opens on its default drawer item. An IntentStarterActivity that receives a biking
 * TRACK intent with an active status through onNewIntent starts the start screen and switches on
 * the autostart setting.
 */
package com.dradatro.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.DradatroLoginActivity;
import com.dradatro.android.activities.IntentStarterActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.SplashscreenActivity;
import com.dradatro.android.activities.StartActivity;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.pro2.DradatroApplication;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void newUserSeesTheSplashThenTheLogin() {
        // The runner creates the app's own Application class, so its start-up code has run before
        // the splash.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DradatroApplication);
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.splash));
        // The new-user path waits; no activity is started right after setup.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Lets the splash's delayed step run.
        AppTestHost.idleFor(700);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DradatroLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loggedInUserGoesStraightToTheDrawer() {
        User user = AppTestHost.user();
        // A set user id is what the splash reads as a logged-in user.
        user.id.set(42L);
        // the home screen binds the tracking service, as the system would create it
        AppTestHost.bindTrackingService();

        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // Unlike the new-user path, this start needs no idling.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NavigatorActivity.class.getName(), next.getComponent().getClassName());

        NavigatorActivity navigator = Robolectric.buildActivity(NavigatorActivity.class, next).setup().get();
        assertNotNull(navigator.getDrawerLayout());
        // The current drawer item starts as the default one.
        assertEquals(navigator.getDefaultItemId(), navigator.getCurrentItemId());
    }

    @Test
    public void fitnessStartRequestOnANewIntentStartsTheSession() {
        // setup() resumes the activity first, so the intent below arrives through onNewIntent, not
        // at creation.
        ActivityController<IntentStarterActivity> controller = Robolectric.buildActivity(IntentStarterActivity.class).setup();
        IntentStarterActivity starter = controller.get();

        Intent track = new Intent("vnd.google.fitness.TRACK");
        track.setType("vnd.google.fitness.activity/biking");
        track.putExtra("actionStatus", "ActiveActionStatus");
        controller.newIntent(track);

        Intent next = shadowOf(starter).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The start request also sets the autostart setting, not only the next screen.
        assertTrue(DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autostartSession.get());
    }
}
