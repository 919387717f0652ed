/*
 * Adds a time limit and a three-way state to the distance goal. The run stays RUNNING until the
 * distance target is passed (FINISHED) or the target duration is exceeded (FAILED). Session time
 * ticks drive that change and fire a completion event with the offset from an even pace. Once the
 * state leaves RUNNING, distance updates no longer change currentDistance. State is published as a
 * sticky EventBus event.
 */
package com.dradatro.android.goals;

import android.content.Context;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.bolt.DistanceTimeGoalStateChangedEvent;
import com.dradatro.android.events.sensor.SessionTimeEvent;
import com.dradatro.android.events.voiceFeedback.SessionDataEvent;
import com.dradatro.android.events.voiceFeedback.WorkoutGoalCompletionChangedEvent;

import de.greenrobot.event.EventBus;

/**
 * Implements "Distance & Time" workout.
 */
public final class DistanceTimeGoal extends DistanceGoal {
    public enum GoalState { RUNNING, FAILED, FINISHED }

    private long targetDuration;
    private float currentDuration;
    GoalState state;

    public DistanceTimeGoal(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // The parent sets goalValue, the marks and the distance observer; subType is then
        // overwritten with the combined type.
        super.init();
        state = GoalState.RUNNING;
        targetDuration = sessionViewModel.workoutSubTypeData2.get();
        subType = WorkoutType.SubType.distanceTime;

        postGoalState();
    }

    @Override
    public void onSessionTimeChanged(SessionTimeEvent event) {
        currentDuration = event.getDuration();

        setWorkoutId((long)currentDuration);

        if (state == GoalState.RUNNING) {
            // Distance is checked first, so a tick that passes both limits counts as FINISHED.
            if (currentDistance > goalValue) {
                state = GoalState.FINISHED;
                WorkoutGoalCompletionChangedEvent e = createCompletionEvent(4);
                EventManager.getInstance().fireAsync(e);
            } else if (currentDuration > targetDuration) {
                state = GoalState.FAILED;
                WorkoutGoalCompletionChangedEvent e = createCompletionEvent(4);
                EventManager.getInstance().fireAsync(e);
            }
        }

        super.onSessionTimeChanged(event);
    }

    /**
     * Empty override: the inherited goal-reached handling is skipped, and completion comes only
     * from onSessionTimeChanged.
     */
    @Override
    protected void onGoalReached() {
    }

    @Override
    protected WorkoutGoalCompletionChangedEvent createCompletionEvent(int type) {
        WorkoutGoalCompletionChangedEvent e = super.createCompletionEvent(type);
        e.setSubType(WorkoutType.SubType.distanceTime);
        e.setTimeDifference(calculateTimeDifference());
        return e;
    }

    private int calculateTimeDifference() {
        // Expected duration at the current distance if the target pace were held. Goal 10000,
        // target 3600, distance 5000 and duration 2000 give 1800 expected, so 200 is returned;
        // positive means behind that pace.
        float expectedDuration = (currentDistance / (float)goalValue) * (float)targetDuration;
        int diff = (int)(currentDuration - expectedDuration);
        return diff;
    }

    @Override
    public SessionDataEvent onSessionData(SessionDataEvent event) {
        boolean atSpecialGoal = false;
        // Within 250 of any quarter mark the event is returned unchanged. With marks 1000, 2000
        // and 3000, a distance of 2100 leaves it untouched.
        if ((Math.abs(quarterMark - currentDistance) < 250) || (Math.abs(halfMark - currentDistance) < 250)
                || Math.abs(threeQuarterMark - currentDistance) < 250) {
            atSpecialGoal = true;
        }

        if (!atSpecialGoal) {
            event.setSubType(WorkoutType.SubType.distanceTime);
            event.setTimeDifference(calculateTimeDifference());
        }

        return event;
    }

    @Override
    protected void postGoalState() {
        long remainingDistance = Math.max(goalValue - currentDistance, 0);
        // Progress is the fraction of elapsed time. Remaining distance is clamped at zero, but
        // remaining time can go negative.
        float progress = currentDuration / targetDuration;
        long remaining = targetDuration - Math.round(currentDuration);

        DistanceTimeGoalStateChangedEvent event = new DistanceTimeGoalStateChangedEvent(remainingDistance, goalValue, progress, remaining, this.state, targetDuration);
        EventBus.getDefault().postSticky(event);
    }

    @Override
    protected void onDistanceChanged() {
        if (state == GoalState.RUNNING) {
            super.onDistanceChanged();
        }
    }
}
