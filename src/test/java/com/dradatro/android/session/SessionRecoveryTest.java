/*
 * Builds an interval workout in the editor, reads it back through the content provider and
 * attaches it to the current session's view model. It then starts a session through the bound
 * tracking service, feeds twelve GPS fixes and pauses. Next it destroys that service and the view
 * model, binds a new service and confirms the "recovery" dialog on the session screen. The
 * restored view model must run with the same workout name and no sub type, and five more fixes
 * must add distance on top of what was ridden before the pause.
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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.EditText;

import com.dradatro.android.activities.IntervalDetailActivity;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanFacade;
import com.dradatro.android.contentProvider.trainingPlan.WorkoutRepository;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.system.PauseSessionEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.fragments.MessageDialogFragment;
import com.dradatro.android.fragments.bolt.SessionControlFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Session recovery: an interval session left running when the app and its tracking service ended
 * is restored from the session screen and goes on with its distance and its workout.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRecoveryTest {

    @Test
    public void restoredIntervalSessionGoesOnWithItsDistanceAndWorkout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        user().id.set(42L);
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().hasSeenLiveTracking.set(true);
        // The GPS provider must be enabled on the shadow location manager, or the fixes that
        // sendGpsFix simulates are not delivered for it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // an interval workout written in the interval editor, picked as the interval list picks it
        Activity editor = Robolectric.buildActivity(IntervalDetailActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.fragment_interval_detail_name)).setText("Hill repeats");
        // Saving stores the named workout; the query below reads every workout row back, with no
        // selection.
        editor.findViewById(R.id.fragment_interval_detail_save).performClick();
        // get(0) takes the first row the query returns, and the test relies on that row being the
        // workout just saved; an empty result would throw IndexOutOfBoundsException here.
        Workout workout = WorkoutRepository.getInstance(app).loadWorkouts(app.getContentResolver().query(
                TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_WORKOUT, TrainingPlanFacade.WorkoutTable.PROJECTION, null, null, null)).get(0);
        CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        // These four fields are the ones the recovery has to bring back: the workout's id goes
        // into workoutSubTypeData2 and its name into workoutName, which is checked after the
        // restore.
        session.workout.set(workout);
        session.workoutType.set(WorkoutType.Type.Interval);
        session.workoutSubTypeData2.set(workout.id);
        session.workoutName.set(workout.name);

        // The controller is kept so this service can be destroyed later, separately from the one
        // bound after the restart.
        ServiceController<DradatroService> service = bindTrackingService();
        EventManager.getInstance().fire(new StartSessionEvent(false, session.sportType.get().intValue()));
        waitFor(session::isSessionRunning, 200);
        // t is the base time shared by every fix of this ride, so the fixes sent after the restore
        // (indices 12 to 16) continue the same track.
        long t = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            sendGpsFix(i, t);
            // The real sleep gives work outside the main looper time to take the fix, and idleFor
            // then moves the main looper on by one fix interval.
            Thread.sleep(60);
            idleFor(1100);
        }
        // paused, which stores the session's values
        EventManager.getInstance().fire(new PauseSessionEvent(true));
        waitFor(session::isSessionPaused, 200);
        // Read after the pause so it is the distance the restored session has to keep.
        final float ridden = session.distance.get();

        // the app and its tracking service end; started again, the session screen offers the session
        service.destroy();
        // Dropping the view model along with the service means nothing from the first run survives
        // in memory; the session view model is fetched again below instead of reusing the old
        // reference.
        DradatroViewModel.getInstance().destroyCurrentSessionViewModel();
        bindTrackingService();
        SessionControlFragment control = findFragment(openDrawerItem(101).getSupportFragmentManager(), SessionControlFragment.class);
        // The dialog tagged "recovery" does not appear at once, so the test waits for it before
        // reading it.
        waitFor(() -> control.getFragmentManager().findFragmentByTag("recovery") != null, 200);
        AlertDialog dialog = (AlertDialog) ((MessageDialogFragment) control.getFragmentManager().findFragmentByTag("recovery")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CurrentSessionViewModel restored = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        waitFor(restored::isSessionRunning, 200);
        assertEquals("Hill repeats", restored.workoutName.get());
        // The sub type was never set for this interval workout, and it must stay null after the
        // restore.
        assertNull(restored.workoutSubType.get());

        // the ride goes on from the distance ridden before
        for (int i = 12; i < 17; i++) {
            sendGpsFix(i, t);
            Thread.sleep(60);
            idleFor(1100);
        }
        // Fixes 12 to 16 lie about 11 m apart (0.0001° of latitude each), up to about 55 m beyond
        // fix 11. A gain of more than 30 m over ridden proves the distance went on from the stored
        // value rather than restarting at zero.
        waitFor(() -> restored.distance.get() > ridden + 30f, 200);
    }
}
