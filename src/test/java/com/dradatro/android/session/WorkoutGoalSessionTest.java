/*
 * Drives DradatroService through whole sessions under Robolectric: a distance goal that GPS fixes
 * complete, a speed goal whose target shows on its workout page, and a check that passing one 500
 * m split fires exactly one SessionDistanceEvent. Each test first sets the goal fields on the
 * CurrentSessionViewModel taken from DradatroViewModel.getInstance(). It then creates the service
 * and fires StartSessionEvent. It waits on the session flag or the sticky GoalStateChangedEvent,
 * and ends by firing StopSessionEvent, waiting for the session to stop and destroying the service.
 */
package com.dradatro.android.session;

import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.AppTestHost.sendGpsFix;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.bolt.GoalStateChangedEvent;
import com.dradatro.android.events.sensor.SessionDistanceEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.events.system.StopSessionEvent;
import com.dradatro.android.fragments.bolt.SessionWorkoutTargetSpeedFragment;
import com.dradatro.android.mountainbike.lite.R;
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
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The goals job: a session set up with a distance goal runs in the tracking service, the host's
 * GPS fixes add up to the distance, and the goal is reported reached.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutGoalSessionTest {

    /**
     * Reads the last sticky GoalStateChangedEvent from the default EventBus. This is null until
     * one has been posted sticky, so the tests wait for non-null before calling methods on it.
     */
    private static GoalStateChangedEvent goalState() {
        return EventBus.getDefault().getStickyEvent(GoalStateChangedEvent.class);
    }

    @Test
    public void distanceGoalIsReachedDuringTheSession() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        session.workoutType.set(WorkoutType.Type.WorkoutWithGoal);
        session.workoutSubType.set(WorkoutType.SubType.distance);
        // The goal amount is in the same unit as session.distance, as the assertion below compares
        // them. With fixes about 11 m apart, six fixes (five gaps, about 55 m) pass 50, well
        // within the ten allowed.
        session.workoutSubTypeData1.set(50.0);
        // The service is created only after the goal fields are set and before StartSessionEvent;
        // it is created, not bound.
        ServiceController<DradatroService> service = Robolectric.buildService(DradatroService.class).create();

        EventManager.getInstance().fire(new StartSessionEvent(false, session.sportType.get().intValue()));
        waitFor(() -> session.isSessionRunning(), 100);
        // the service sets up the goal tracker as the session starts
        waitFor(() -> goalState() != null, 100);
        // The goal must start out not completed, so the completion checked later can only come
        // from the fixes.
        assertFalse(goalState().isCompleted());

        long t = System.currentTimeMillis();
        // about 11 m apart, a fix every 1.1 s, heading north
        for (int i = 0; i < 10 && !goalState().isCompleted(); i++) {
            sendGpsFix(i, t);
            Thread.sleep(80);
            // the fused provider asks for a fix a second
            idleFor(1100);
        }
        // Completion may be posted after the last fix is handled, so it is waited for rather than
        // asserted at once.
        waitFor(() -> goalState().isCompleted(), 100);
        assertEquals(WorkoutType.SubType.distance, goalState().getGoalType());
        // The view model's distance must have reached at least the 50 set as the goal.
        assertTrue(session.distance.get() >= 50f);

        EventManager.getInstance().fire(new StopSessionEvent(false));
        waitFor(() -> !session.isSessionRunning(), 100);
        service.destroy();
    }

    @Test
    public void speedGoalPageShowsTheTargetSpeed() throws Exception {
        final CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        session.workoutType.set(WorkoutType.Type.WorkoutWithGoal);
        session.workoutSubType.set(WorkoutType.SubType.Speed);
        // 5 km in 30 minutes: 10 km/h
        session.workoutSubTypeData1.set(5000.0);
        // 1800000 ms is 30 minutes: 5 km in 0.5 h gives the 10.0 km/h expected below.
        session.workoutSubTypeData2.set(1800000);
        ServiceController<DradatroService> service = Robolectric.buildService(DradatroService.class).create();

        EventManager.getInstance().fire(new StartSessionEvent(false, session.sportType.get().intValue()));
        waitFor(() -> session.isSessionRunning(), 100);
        // The wait checks the goal type as well as non-null, so a sticky GoalStateChangedEvent of
        // another goal type does not end it.
        waitFor(() -> goalState() != null && goalState().getGoalType() == WorkoutType.SubType.Speed, 100);
        // the session screen's workout page for a speed goal
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist for the findViewById after
        // idling.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, SessionWorkoutTargetSpeedFragment.newInstance()).commitNow();
        idleFor(100);
        TextView target = (TextView) activity.findViewById(R.id.session_workout_dd_distance);
        // The expected text is the target_speed string, a space, the speed with one decimal and "
        // km/h".
        assertEquals(activity.getString(R.string.target_speed) + " 10.0 km/h", target.getText().toString());

        EventManager.getInstance().fire(new StopSessionEvent(false));
        waitFor(() -> !session.isSessionRunning(), 100);
        service.destroy();
    }

    /** Collects the split distance events that the tracking service fires. */
    static final class DistanceEvents {
        /**
         * A thread-safe list, because the test reads it while the handler may add to it from
         * another thread.
         */
        final List<Integer> distances = new CopyOnWriteArrayList<>();

        /**
         * Registered by its method name in distanceEventFiresOncePerSplit, so renaming it breaks
         * the registration string there.
         */
        void onDistance(SessionDistanceEvent event) {
            distances.add(event.getDistance());
        }
    }

    @Test
    public void distanceEventFiresOncePerSplit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        DistanceEvents events = new DistanceEvents();
        // The collector is registered before the service is created, so no split event fired
        // during the session is missed.
        EventManager.getInstance().register(events, "onDistance", SessionDistanceEvent.class);
        ServiceController<DradatroService> service = Robolectric.buildService(DradatroService.class).create();

        EventManager.getInstance().fire(new StartSessionEvent(false, session.sportType.get().intValue()));
        waitFor(() -> session.isSessionRunning(), 100);
        long t = System.currentTimeMillis();
        // about 11 m apart: past the first 500 m split and on to about 650 m
        for (int i = 0; i < 60; i++) {
            sendGpsFix(i, t);
            Thread.sleep(80);
            idleFor(1100);
        }
        waitFor(() -> !events.distances.isEmpty(), 100);
        // More than 600 shows that the fixes carried the session well past the 500 mark.
        assertTrue(session.distance.get() > 600f);
        // After the first event arrives, 200 ms more pass before counting, so a duplicate event
        // would have time to show up.
        Thread.sleep(200);
        assertEquals(1, events.distances.size());

        // The collector is unregistered before the stop, so it does not outlive this test.
        EventManager.getInstance().unregister(events, SessionDistanceEvent.class);
        EventManager.getInstance().fire(new StopSessionEvent(false));
        waitFor(() -> !session.isSessionRunning(), 100);
        service.destroy();
    }
}
