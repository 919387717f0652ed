package com.dradatro.android.events.bolt;

import com.dradatro.android.data.WorkoutType;

/**
 * State of the workout goal: its type, whether it is reached, the current value (for pace and
 * speed goals the progress in percent) and the target value.
 */
public class GoalStateChangedEvent {
    private final WorkoutType.SubType goalType;
    private final boolean completed;
    private final long currentValue;
    private final long targetValue;
    private int progress;

    public GoalStateChangedEvent(WorkoutType.SubType goalType, boolean completed, long currentValue, long targetValue) {
        this.goalType = goalType;
        this.completed = completed;
        this.currentValue = currentValue;
        this.targetValue = targetValue;
        this.progress = (int) currentValue;
    }

    public WorkoutType.SubType getGoalType() {
        return goalType;
    }

    public boolean isCompleted() {
        return completed;
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public long getTargetValue() {
        return targetValue;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
