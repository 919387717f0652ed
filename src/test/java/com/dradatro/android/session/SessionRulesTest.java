/*
 * Checks the tracking rules in isolation, without the service. A GoalTracker reacts to the view
 * model's distance or to SessionTimeEvents and publishes its state as a sticky
 * GoalStateChangedEvent. AutoPauseFilter is fed hand-made sample sequences, the calorie formula is
 * called directly, and GeneralLocationFilter gets single fixes whose accuracy, time and altitude
 * are varied. setUp clears the sticky goal state first, so each goal test reads only what its own
 * tracker posted.
 */
package com.dradatro.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.bolt.GoalStateChangedEvent;
import com.dradatro.android.events.sensor.SessionTimeEvent;
import com.dradatro.android.goals.GoalTracker;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.location.filter.GeneralLocationFilter;
import com.dradatro.android.sensor.speed.AutoPauseFilter;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the tracking rests on: workout goals and their quarters, auto pause and the GPS fix
 * filter.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
    private CurrentSessionViewModel session;

    @Before
    public void setUp() {
        session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        // Without this, goalState() could return a state left behind by an earlier test.
        EventBus.getDefault().removeStickyEvent(GoalStateChangedEvent.class);
    }

    /**
     * Returns null until a tracker has posted a state; the goal tests call isCompleted on it, so
     * they rely on the tracker posting from the first change.
     */
    private static GoalStateChangedEvent goalState() {
        return EventBus.getDefault().getStickyEvent(GoalStateChangedEvent.class);
    }

    @Test
    public void distanceGoalIsReachedAfterItsFourQuarters() {
        // The 1000 m target goes into the view model before the tracker is created, so the tracker
        // built next reads it.
        session.workoutSubTypeData1.set(1000.0);
        GoalTracker goal = GoalTracker.GoalFactory.create(WorkoutType.Type.WorkoutWithGoal, WorkoutType.SubType.distance,
                RuntimeEnvironment.getApplication());
        // Nine distances from 100 to 900 m; setting the observable field alone must drive the
        // tracker, and none of them completes the goal.
        for (int meters = 100; meters <= 900; meters += 100) {
            session.distance.set((float) meters);
            assertFalse(goalState().isCompleted());
        }
        // The current value follows the last distance set, 900.
        assertEquals(900, goalState().getCurrentValue());
        // Reaching exactly the target completes the goal, so the comparison includes the target
        // value.
        session.distance.set(1000f);
        assertTrue(goalState().isCompleted());
        assertEquals(WorkoutType.SubType.distance, goalState().getGoalType());
        assertNotNull(goal);
    }

    @Test
    public void timeGoalCountsTheSessionDuration() {
        // A target of 600000 ms, ten minutes.
        session.workoutSubTypeData1.set(600000.0);
        GoalTracker goal = GoalTracker.GoalFactory.create(WorkoutType.Type.WorkoutWithGoal, WorkoutType.SubType.time,
                RuntimeEnvironment.getApplication());
        // Nine events from 60000 to 540000 ms, all below the target.
        for (long ms = 60000; ms < 600000; ms += 60000) {
            goal.onSessionTimeChanged(new SessionTimeEvent(0, ms));
        }
        assertFalse(goalState().isCompleted());
        // As with distance, a time exactly equal to the target completes the goal.
        goal.onSessionTimeChanged(new SessionTimeEvent(0, 600000));
        assertTrue(goalState().isCompleted());
        assertEquals(600000, goalState().getTargetValue());
    }

    @Test
    public void autoPauseWaitsForTheStartAndTheGuardInterval() {
        // One sample a second throughout; 0.5 is the standing value and 15 the moving one.
        AutoPauseFilter filter = new AutoPauseFilter(4000, 2, 20000);
        filter.configureFilter(1);
        long t = 0;
        AutoPauseData out = null;
        // standing still within the first 20 s never pauses
        for (; t < 20000; t += 1000) {
            out = filter.applyFilter(new AutoPauseData(t, t, false, 0.5f));
            assertFalse(out.isAutoPause());
        }
        // Eleven moving samples from 20000 to 30000 ms, so the filter sees riding after the start
        // period.
        for (; t <= 30000; t += 1000) {
            out = filter.applyFilter(new AutoPauseData(t, t, false, 15f));
        }
        assertFalse(out.isAutoPause());
        // slow for less than the 4 s guard: still moving
        for (t = 31000; t <= 33000; t += 1000) {
            out = filter.applyFilter(new AutoPauseData(t, t, false, 0.5f));
            assertFalse(out.isAutoPause());
        }
        // The slow run now lasts from 31000 to 36000 ms, 5 s, more than the guard, and the last
        // sample pauses.
        for (; t <= 36000; t += 1000) {
            out = filter.applyFilter(new AutoPauseData(t, t, false, 0.5f));
        }
        assertTrue(out.isAutoPause());
    }

    @Test
    public void autoPauseKeepsItsStateOverAGapInTheSamples() {
        AutoPauseFilter filter = new AutoPauseFilter(4000, 2, 20000);
        filter.configureFilter(1);
        AutoPauseData out = null;
        for (long t = 0; t <= 25000; t += 1000) {
            out = filter.applyFilter(new AutoPauseData(t, t, false, 15f));
        }
        assertFalse(out.isAutoPause());
        // no sample for 5 s, then riding on
        for (long t = 30000; t <= 32000; t += 1000) {
            out = filter.applyFilter(new AutoPauseData(t, t, false, 15f));
            assertFalse(out.isAutoPause());
        }
    }

    @Test
    public void caloriesOfARunComeToAboutAKilocaloriePerKilogramAndKilometre() {
        // an hour at 10 km/h (the session's average speed), 75 kg
        assertEquals(750, LocationDistanceUtil.calculateCalories(10f, 3600000L, 75f, 1, true), 40);
    }

    /**
     * Builds a GPS fix whose latitude grows with its time, so every fix lies at its own place. The
     * altitude is set only on request, so Location.hasAltitude() is false otherwise.
     */
    private static LocationData fix(long time, float accuracy, boolean altitude) {
        Location location = new Location("gps");
        // A time of 1000 ms moves the fix by 0.00001° of latitude.
        location.setLatitude(48.3 + time / 1e8);
        location.setLongitude(14.3);
        location.setTime(time);
        location.setAccuracy(accuracy);
        location.setSpeed(4f);
        if (altitude) {
            location.setAltitude(300);
        }
        return new LocationData(time, location, Sensor.SourceType.LOCATION_GPS);
    }

    @Test
    public void gpsFilterDropsInaccurateLateAndIncompleteFixes() {
        GeneralLocationFilter filter = new GeneralLocationFilter();
        filter.configureFilter(session.sportType.get());
        filter.resetFilter(true, false);
        // A fix exactly at the maximum valid accuracy is rejected, so an accepted fix must be
        // strictly more accurate. Being rejected, it does not become the last accepted fix, which
        // is why the 2000 ms fix passes.
        float maxAccuracy = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().maxValidGpsAccuracy.get();
        assertNull(filter.applyFilter(fix(1000, maxAccuracy, true)));
        assertNotNull(filter.applyFilter(fix(2000, 5f, true)));
        // not more than a second after the last accepted fix, or older
        assertNull(filter.applyFilter(fix(3000, 5f, true)));
        assertNull(filter.applyFilter(fix(1500, 5f, true)));
        // during a running session a fix needs an altitude
        assertNull(filter.applyFilter(fix(5000, 5f, false)));
        // 6000 ms is 4 s after 2000 ms and passes, which shows the rejected fixes did not move the
        // reference time.
        assertNotNull(filter.applyFilter(fix(6000, 5f, true)));
    }
}
