/*
 * Drives a whole session through the UI on a bound tracking service. The session screen is opened
 * from the drawer, a first fix sets the GPS status, and the countdown is skipped. Fixes with a
 * chosen altitude and speed then move the shared CurrentSessionViewModel, whose values the
 * dashboard tiles show. The controls pause, resume and stop, and the short-session dialog is
 * answered. The stored session's detail is compared with the dashboard. A second test follows the
 * save of a watch-stopped session through AdditionalInfoActivity and checks that only the first
 * save posts a sticky ShareListenerHolder.
 */
package com.dradatro.android.session;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.findFragment;
import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.AppTestHost.openDrawerItem;
import static com.dradatro.android.AppTestHost.sendGpsFix;
import static com.dradatro.android.AppTestHost.user;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.activities.AdditionalInfoActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.bolt.SessionDetailActivity;
import com.dradatro.android.common.sharing.model.ShareListenerHolder;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.events.bolt.remoteControl.RCStopEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.fragments.bolt.BoltSessionFragment;
import com.dradatro.android.fragments.bolt.CountdownFragment;
import com.dradatro.android.fragments.bolt.SessionControlFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.ui.BoltDashboardTile;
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

/**
 * The session job as a user does it: open the session screen from the drawer, start (through the
 * countdown), ride uphill with GPS fixes of the host, stand (auto pause) and ride on, pause, resume
 * and stop, and keep the short session; its detail shows what the dashboard showed.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest {

    /**
     * Reads the value text of the dashboard tile with this id.
     */
    private static String value(View screen, int tileId) {
        return ((BoltDashboardTile) screen.findViewById(tileId)).getValue().toString();
    }

    /** The value of the detail's row with this title. */
    private static String detailValue(Activity detail, int titleId) {
        // Matches each row's title against the string resource and returns null when no row
        // matches, which the waitFor below uses as "detail not loaded yet".
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.fragment_session_detail_main_values);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.list_item_session_detail_value_title)).getText().toString().equals(detail.getString(titleId))) {
                return ((TextView) row.findViewById(R.id.list_item_session_detail_value_value)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void startPauseResumeAndStopASessionFromTheDrawer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        user().id.set(42L);
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().hasSeenLiveTracking.set(true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<DradatroService> service = bindTrackingService();
        // Counting before the run lets the end of the test demand exactly one new session,
        // whatever rows already exist.
        int storedBefore = SessionDatabase.getInstance(app).getSessionCount();

        NavigatorActivity navigator = openDrawerItem(101);
        idleFor(200);
        SessionControlFragment control = findFragment(navigator.getSupportFragmentManager(), SessionControlFragment.class);
        assertNotNull(control);
        final CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        // a first fix: the screen learns the GPS quality from it
        long t = System.currentTimeMillis();
        sendGpsFix(0, t);
        // Waits until this first fix has turned the screen's GPS status green.
        waitFor(() -> session.gpsStatus == CurrentSessionViewModel.GpsStatus.Green, 1100);

        // Starting shows the countdown as a child fragment; skipping it starts the session at
        // once.
        control.getView().findViewById(R.id.fragment_session_control).performClick();
        idleFor(200);
        CountdownFragment countdown = findFragment(control.getChildFragmentManager(), CountdownFragment.class);
        assertNotNull(countdown);
        countdown.getView().findViewById(R.id.fragment_countdown_skip).performClick();
        waitFor(() -> session.isSessionRunning(), 200);

        // 3 m up a fix
        for (int i = 1; i <= 12; i++) {
            // The fourth argument is the speed, 5 m/s, and the altitude climbs 3 m a fix, from 303
            // to 336 m.
            sendGpsFix(i, t, 300 + 3 * i, 5f);
            Thread.sleep(60);
            // the fused provider asks for a fix a second
            idleFor(1100);
        }
        waitFor(() -> session.distance.get() > 30f, 200);
        // the dashboard in km and km/h (5 m/s), with the climb
        View screen = findFragment(control.getChildFragmentManager(), BoltSessionFragment.class).getView();
        // Fixes 1 to 12 are eleven steps of about 11 m, about 122 m, shown as 0.12 km.
        waitFor(() -> "0.12".equals(value(screen, R.id.fragment_session_bolt_tile_2)), 200);
        // 5 m/s × 3.6 = 18.0 km/h.
        assertEquals("18.0", value(screen, R.id.fragment_session_bolt_tile_3));
        // The altitudes climbed 33 m across fixes 1 to 12, so the climb tile must be above zero.
        assertTrue(Integer.parseInt(value(screen, R.id.fragment_session_bolt_tile_4)) > 0);

        // standing still pauses the session by itself, riding on resumes it
        int stood = 0;
        // Speed 0 at fix 12's place and altitude, each fix 1100 ms later than the one before; up
        // to 20 tries, and stood counts how many it took for the auto pause.
        while (stood < 20 && !session.isSessionPaused()) {
            sendGpsFix(12, t + ++stood * 1100L, 336, 0f);
            Thread.sleep(60);
            idleFor(1100);
        }
        waitFor(() -> session.isSessionPaused(), 200);
        for (int i = 13; i <= 20 && session.isSessionPaused(); i++) {
            // The base time is pushed on by the standing fixes, so fixes 13 onward are meant to
            // come after them in time; the rules test shows older fixes are dropped.
            sendGpsFix(i, t + stood * 1100L, 336, 5f);
            Thread.sleep(60);
            idleFor(1100);
        }
        waitFor(() -> !session.isSessionPaused(), 200);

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
        // Saving is not instant, so the count is waited for before it is asserted.
        waitFor(() -> SessionDatabase.getInstance(app).getSessionCount() == storedBefore + 1, 200);
        assertEquals(storedBefore + 1, SessionDatabase.getInstance(app).getSessionCount());
        Intent intent = new Intent(app, SessionDetailActivity.class).putExtra("isManualSession", false)
                .putExtra("sessionId", (int) SessionDatabase.getInstance(app).getLastSession().getSessionId());
        Activity detail = Robolectric.buildActivity(SessionDetailActivity.class, intent).setup().get();
        // null until the detail has filled its rows.
        waitFor(() -> detailValue(detail, R.string.max_speed) != null);
        // The detail's maximum speed must match the dashboard's 18.0 km/h.
        assertEquals("18.0 km/h", detailValue(detail, R.string.max_speed));
        // Pace and elevation gain must not be their zero values, since the ride moved and climbed.
        assertNotEquals("00:00 min/km", detailValue(detail, R.string.avg_pace));
        assertNotEquals("0 m", detailValue(detail, R.string.elevation_gain));
        service.destroy();
    }

    @Test
    public void aSavedSessionPostsItsShareCallbackOnItsFirstChangeOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        user().id.set(42L);
        final CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        ServiceController<DradatroService> service = bindTrackingService();
        EventManager.getInstance().fire(new StartSessionEvent(false, session.sportType.get().intValue()));
        waitFor(session::isSessionRunning, 100);
        // stopped from the watch: saved, then the additional info opens
        EventBus.getDefault().post(new RCStopEvent());
        // peek only looks and leaves the intent queued; getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 100);
        Intent additionalInfo = shadowOf(app).getNextStartedActivity();
        assertEquals(AdditionalInfoActivity.class.getName(), additionalInfo.getComponent().getClassName());

        // Cleared so the check after the save sees only what that save posted.
        EventBus.getDefault().removeStickyEvent(ShareListenerHolder.class);
        Robolectric.buildActivity(AdditionalInfoActivity.class, additionalInfo).setup().get()
                .findViewById(R.id.activity_additional_info_save).performClick();
        waitFor(() -> EventBus.getDefault().getStickyEvent(ShareListenerHolder.class) != null, 100);

        // the session edited again later
        EventBus.getDefault().removeStickyEvent(ShareListenerHolder.class);
        // Reopens the same session through the id carried by the first intent; -1 is only the
        // default if the extra were absent.
        Intent edit = new Intent(app, AdditionalInfoActivity.class).putExtra("sessionId", additionalInfo.getIntExtra("sessionId", -1));
        Activity info = Robolectric.buildActivity(AdditionalInfoActivity.class, edit).setup().get();
        // Choosing a feeling makes a change, so this save is an edit rather than an empty save.
        info.findViewById(R.id.activity_additional_info_feeling_2).performClick();
        info.findViewById(R.id.activity_additional_info_save).performClick();
        idleFor(200);
        // After idling, nothing may have been posted for the edited session.
        assertNull(EventBus.getDefault().getStickyEvent(ShareListenerHolder.class));
        service.destroy();
    }
}
