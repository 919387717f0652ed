package com.dradatro.android.events.voiceFeedback;

import com.dradatro.android.common.util.events.BaseEvent;

/**
 * A part of the current interval is done: completion id (1 to 3 quarters, or an id of
 * IntervalConstants), the interval base (1 distance, 2 duration) and what remains of it.
 */
public class WorkoutIntervalCompletionChangedEvent extends BaseEvent {
    private final int completionId;
    private final int base;
    private final int remainingDuration;
    private final float remainingDistance;

    public WorkoutIntervalCompletionChangedEvent(Integer eventType, int completionId, int base, int remainingDuration, float remainingDistance) {
        super(eventType);
        this.completionId = completionId;
        this.base = base;
        this.remainingDuration = remainingDuration;
        this.remainingDistance = remainingDistance;
    }

    public int getCompletionId() {
        return completionId;
    }

    public int getBase() {
        return base;
    }

    public int getRemainingDuration() {
        return remainingDuration;
    }

    public float getRemainingDistance() {
        return remainingDistance;
    }
}
