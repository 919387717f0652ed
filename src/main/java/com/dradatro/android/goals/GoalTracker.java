/*
 * Tracks progress toward a workout goal in percent and turns each 25% mark crossed into a
 * completion event, fired asynchronously through EventManager. It also posts the goal state as a
 * sticky EventBus event when constructed and again whenever the workout id changes. Subclasses
 * hook in by overriding init and by feeding setProgress. GoalFactory picks the subclass from the
 * workout type and subtype, reading pace and speed targets from the current session view model.
 * The constructor calls init before the first postGoalState, so whatever init sets is part of the
 * first sticky event.
 */
package com.dradatro.android.goals;

import android.content.Context;

import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.bolt.GoalStateChangedEvent;
import com.dradatro.android.events.sensor.SessionTimeEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.events.voiceFeedback.SessionDataEvent;
import com.dradatro.android.events.voiceFeedback.WorkoutGoalCompletionChangedEvent;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import com.dradatro.android.common.util.events.EventManager;

import de.greenrobot.event.EventBus;

public class GoalTracker extends SessionListener {

    /**
     * Completed quarters, 0 to 4, stored by setProgress when a 25% mark is crossed; postGoalState
     * reports the goal as reached only when it is 4.
     */
    public int quarter = 0;
    protected boolean sessionRunning = false;
    protected WorkoutType.SubType subType;
    protected CurrentSessionViewModel sessionViewModel;
    protected Context context;
    /**
     * Progress in percent
     */
    protected int progress = 0;
    protected long goalValue;
    /**
     * Only read by postGoalState, so it reaches subscribers through the sticky event alone.
     */
    private long workoutId;

    public GoalTracker(Context context) {
        this.context = context;
        this.sessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        // Subclass field initializers have not run yet when this call is made, because the super
        // constructor runs before them.
        init();
        postGoalState();
    }

    public void init() {
        // nop
    }

    @Override
    public void onSessionStarted(SessionStartedEvent event) {
        sessionRunning = true;
    }

    @Override
    public void onSessionCompleted(SessionCompletedEvent event) {
        sessionRunning = false;
    }

    @Override
    public void onPauseStateChanged(boolean sessionPaused) {
        // Sets the flag to false whatever the argument is.
        sessionRunning = false;
    }

    @Override
    public void onAutoPauseStateChanged(boolean sessionStopped) {
        // Sets the flag to true whatever the argument is.
        sessionRunning = true;
    }

    @Override
    public void onSessionTimeChanged(SessionTimeEvent event) {
        //nop
    }

    /**
     * Hook that returns the event unchanged; an override can alter or replace it.
     */
    public SessionDataEvent onSessionData(SessionDataEvent sessionDataEvent) {
        return sessionDataEvent;
    }

    public void onQuarterCompleted(final int quarter) {
        WorkoutGoalCompletionChangedEvent changedEvent = createCompletionEvent(quarter);
        EventManager.getInstance().fireAsync(changedEvent);
    }

    protected void onGoalReached() {
        // 4 is the full-goal quarter, the same value setProgress stores once progress reaches 100.
        WorkoutGoalCompletionChangedEvent changedEvent = createCompletionEvent(4);
        EventManager.getInstance().fireAsync(changedEvent);
    }

    protected WorkoutGoalCompletionChangedEvent createCompletionEvent(final int quarter) {
        return new WorkoutGoalCompletionChangedEvent(
                Integer.valueOf(1),
                quarter
        );
    }

    protected void setProgress(final int progress) {
        if (progress != this.progress) {
            // Clamps to 0..100 before testing, so 130 becomes 100.
            final int p = Math.max(Math.min(100, progress), 0);

            // A mark is crossed when the remainder modulo 25 drops: going from 20 to 30 gives 20 >
            // 5, so quarter becomes 1 and onQuarterCompleted(1) fires; going from 90 to 100 gives
            // 15 > 0, so quarter becomes 4 and onGoalReached fires.
            if ((this.progress % 25) > (p % 25)) {
                this.quarter = p / 25;

                if (this.quarter < 4 && this.quarter > 0) {
                    onQuarterCompleted(this.quarter);
                } else if (this.quarter == 4) {
                    onGoalReached();
                }
            }

            // Stored after the test, because the comparison needs the old value.
            this.progress = p;
        }
    }

    protected void postGoalState() {
        GoalStateChangedEvent event = new GoalStateChangedEvent(subType, this.quarter == 4, workoutId, goalValue);
        // Sticky, so a subscriber that registers later still receives the latest goal state.
        EventBus.getDefault().postSticky(event);
    }

    public final void setWorkoutId(long workoutId) {
        this.workoutId = workoutId;
        // Re-posted so that the sticky state carries the new id.
        postGoalState();
    }

    public static final class GoalFactory {
        /**
         * Create a new goal tracker for a workout
         *
         * @param workoutType as defined in the workout
         * @param subType     sub type of a workout with goal, e.g. time, distance, speed or pace
         * @param context     current {@link android.content.Context}
         * @return newly created instance of {@link GoalTracker} or implementation based on new subtype
         */
        public static GoalTracker create(WorkoutType.Type workoutType, WorkoutType.SubType subType, final Context context) {

            if (workoutType == WorkoutType.Type.WorkoutWithGoal) {
                // subType must be non-null on this branch, since a switch on a null enum throws
                // NullPointerException; subtypes without a case fall through to the plain
                // GoalTracker at the end.
                switch (subType) {
                    case time:
                        return new TimeGoal(context);
                    case distance:
                        return new DistanceGoal(context);
                    case distanceTime:
                        return new DistanceTimeGoal(context);
                    case pace:
                        final double distance = DradatroViewModel.getInstance().getCurrentSessionViewModel().workoutSubTypeData1.get();
                        final long time = DradatroViewModel.getInstance().getCurrentSessionViewModel().workoutSubTypeData2.get();
                        // Time is divided by distance, scaled by 1000 and rounded up: time 300000
                        // and distance 1000 give 300000.
                        final long timePerMeter = (long) Math.ceil(time / distance * 1000d);
                        return new PaceGoal(context, timePerMeter, 20, 0, 60000, false, true);
                    case Speed:
                        final double targetSpeed = DradatroViewModel.getInstance().getCurrentSessionViewModel().workoutSubTypeData1.get();
                        final int duration = DradatroViewModel.getInstance().getCurrentSessionViewModel().workoutSubTypeData2.get();

                        // Divides the target by the duration in thousands, then scales by 3.6:
                        // target 1000 and duration 200000 give 5, then a rounded 18.
                        double speedKMHour = targetSpeed / (duration / 1000f);
                        long timePerKilometerSpeedGoal = Math.round(speedKMHour * 3.6f);

                        return new SpeedGoal(context, timePerKilometerSpeedGoal, 20, 0, 60000, false, true);
                    case calories:
                        return new CaloriesGoal(context);
                    case GhostRun:
                        return new GhostRunGoal(context);
                }
            } else if (workoutType == WorkoutType.Type.Interval) {
                // Interval and training-plan workouts ignore subType.
                return new IntervalTracker(context);
            } else if (workoutType == WorkoutType.Type.TrainingPlan) {
                return new ConstraintIntervalGoal(context);
            }
            return new GoalTracker(context);
        }
    }
}
