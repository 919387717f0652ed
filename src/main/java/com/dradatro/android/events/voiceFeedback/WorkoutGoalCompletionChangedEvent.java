package com.dradatro.android.events.voiceFeedback;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.data.WorkoutType;

/**
 * A quarter (1 to 3) of the workout goal is done, or the goal is reached (4). Distance-time goals
 * add how far ahead (negative) or behind the user is, in seconds.
 */
public class WorkoutGoalCompletionChangedEvent extends BaseEvent {
    private final int quarter;
    private WorkoutType.SubType subType;
    private int timeDifference;

    public WorkoutGoalCompletionChangedEvent(Integer eventType, int quarter) {
        super(eventType);
        this.quarter = quarter;
    }

    public int getQuarter() {
        return quarter;
    }

    public WorkoutType.SubType getSubType() {
        return subType;
    }

    public void setSubType(WorkoutType.SubType subType) {
        this.subType = subType;
    }

    public int getTimeDifference() {
        return timeDifference;
    }

    public void setTimeDifference(int timeDifference) {
        this.timeDifference = timeDifference;
    }
}
