package com.dradatro.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.bolt.GpsQualityEvent;
import com.dradatro.android.fragments.bolt.CountdownFragment;
import com.dradatro.android.fragments.bolt.SessionControlFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The session job as a user does it: open the session screen from the drawer, start (through the
 * countdown), ride with GPS fixes of the host, pause, resume and stop, and keep the short session.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        if (manager.getFragments() == null) {
            return null;
        }
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            if (fragment != null && fragment.isAdded()) {
                T child = find(fragment.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    @Test
    public void startPauseResumeAndStopASessionFromTheDrawer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.set(42L);
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().hasSeenLiveTracking.set(true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<DradatroService> service = Robolectric.buildService(DradatroService.class).create();
        int storedBefore = SessionDatabase.getInstance(app).getSessionCount();

        NavigatorActivity navigator = Robolectric.buildActivity(NavigatorActivity.class, NavigatorActivity.createIntent(app, 101)).setup().get();
        idle();
        SessionControlFragment control = find(navigator.getSupportFragmentManager(), SessionControlFragment.class);
        assertNotNull(control);
        // the GPS sensor reports a good fix quality
        EventBus.getDefault().post(new GpsQualityEvent(Sensor.SensorQuality.SourceQuality.EXCELLENT));
        idle();

        control.getView().findViewById(R.id.fragment_session_control).performClick();
        idle();
        CountdownFragment countdown = find(control.getChildFragmentManager(), CountdownFragment.class);
        assertNotNull(countdown);
        countdown.getView().findViewById(R.id.fragment_countdown_skip).performClick();
        final CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        waitFor(() -> session.isSessionRunning());

        long t = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(48.3 + i * 0.0001);
            fix.setLongitude(14.3);
            fix.setAltitude(300);
            fix.setAccuracy(5f);
            fix.setSpeed(5f);
            fix.setTime(t + i * 1100L);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            Thread.sleep(60);
            // the fused provider asks for a fix a second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        waitFor(() -> session.distance.get() > 30f);

        // unlock the controls, then pause, resume and stop
        control.getView().findViewById(R.id.session_control_lock).performClick();
        control.getView().findViewById(R.id.session_control_left).performClick();
        waitFor(() -> session.isSessionPaused());
        control.getView().findViewById(R.id.session_control_left).performClick();
        waitFor(() -> !session.isSessionPaused());
        control.getView().findViewById(R.id.session_control_right).performClick();
        idle();

        // shorter than a minute and 500 m: the app asks; keep it
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !session.isSessionRunning());
        waitFor(() -> SessionDatabase.getInstance(app).getSessionCount() == storedBefore + 1);
        assertEquals(storedBefore + 1, SessionDatabase.getInstance(app).getSessionCount());
        service.destroy();
    }
}
