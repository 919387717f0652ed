package com.dradatro.android.session;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.findFragment;
import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.AppTestHost.openDrawerItem;
import static com.dradatro.android.AppTestHost.sendGpsFix;
import static com.dradatro.android.AppTestHost.user;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The session job as a user does it: open the session screen from the drawer, start (through the
 * countdown), ride with GPS fixes of the host, pause, resume and stop, and keep the short session.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest {

    @Test
    public void startPauseResumeAndStopASessionFromTheDrawer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        user().id.set(42L);
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().hasSeenLiveTracking.set(true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<DradatroService> service = bindTrackingService();
        int storedBefore = SessionDatabase.getInstance(app).getSessionCount();

        NavigatorActivity navigator = openDrawerItem(101);
        idleFor(200);
        SessionControlFragment control = findFragment(navigator.getSupportFragmentManager(), SessionControlFragment.class);
        assertNotNull(control);
        // the GPS sensor reports a good fix quality
        EventBus.getDefault().post(new GpsQualityEvent(Sensor.SensorQuality.SourceQuality.EXCELLENT));
        idleFor(200);

        control.getView().findViewById(R.id.fragment_session_control).performClick();
        idleFor(200);
        CountdownFragment countdown = findFragment(control.getChildFragmentManager(), CountdownFragment.class);
        assertNotNull(countdown);
        countdown.getView().findViewById(R.id.fragment_countdown_skip).performClick();
        final CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        waitFor(() -> session.isSessionRunning(), 200);

        long t = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            sendGpsFix(i, t);
            Thread.sleep(60);
            // the fused provider asks for a fix a second
            idleFor(1100);
        }
        waitFor(() -> session.distance.get() > 30f, 200);

        // unlock the controls, then pause, resume and stop
        control.getView().findViewById(R.id.session_control_lock).performClick();
        control.getView().findViewById(R.id.session_control_left).performClick();
        waitFor(() -> session.isSessionPaused(), 200);
        control.getView().findViewById(R.id.session_control_left).performClick();
        waitFor(() -> !session.isSessionPaused(), 200);
        control.getView().findViewById(R.id.session_control_right).performClick();
        idleFor(200);

        // shorter than a minute and 500 m: the app asks; keep it
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !session.isSessionRunning(), 200);
        waitFor(() -> SessionDatabase.getInstance(app).getSessionCount() == storedBefore + 1, 200);
        assertEquals(storedBefore + 1, SessionDatabase.getInstance(app).getSessionCount());
        service.destroy();
    }
}
