package com.dradatro.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.bolt.GoalStateChangedEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.events.system.StopSessionEvent;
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

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The goals job: a session set up with a distance goal runs in the tracking service, the host's
 * GPS fixes add up to the distance, and the goal is reported reached.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutGoalSessionTest {

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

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
        session.workoutSubTypeData1.set(50.0);
        ServiceController<DradatroService> service = Robolectric.buildService(DradatroService.class).create();

        EventManager.getInstance().fire(new StartSessionEvent(false, session.sportType.get().intValue()));
        waitFor(() -> session.isSessionRunning());
        // the service sets up the goal tracker as the session starts
        waitFor(() -> goalState() != null);
        assertFalse(goalState().isCompleted());

        long t = System.currentTimeMillis();
        // about 11 m apart, a fix every 1.1 s, heading north
        for (int i = 0; i < 10 && !goalState().isCompleted(); i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(48.3 + i * 0.0001);
            fix.setLongitude(14.3);
            fix.setAltitude(300);
            fix.setAccuracy(5f);
            fix.setSpeed(5f);
            fix.setTime(t + i * 1100L);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            locations.simulateLocation(fix);
            Thread.sleep(80);
            // the fused provider asks for a fix a second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        waitFor(() -> goalState().isCompleted());
        assertEquals(WorkoutType.SubType.distance, goalState().getGoalType());
        assertTrue(session.distance.get() >= 50f);

        EventManager.getInstance().fire(new StopSessionEvent(false));
        waitFor(() -> !session.isSessionRunning());
        service.destroy();
    }
}
