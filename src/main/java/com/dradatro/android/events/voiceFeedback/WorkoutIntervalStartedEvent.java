/*
 * Starts empty and is filled through setters. getInterval returns null and isFirstInterval returns
 * false unless setInterval and setFirstInterval were called before the event is read.
 */
package com.dradatro.android.events.voiceFeedback;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.data.WorkoutInterval;

/**
 * An interval of an interval workout began.
 */
public class WorkoutIntervalStartedEvent extends BaseEvent {
    private WorkoutInterval interval;
    private boolean firstInterval;

    public WorkoutIntervalStartedEvent() {
        super(4);
    }

    public WorkoutInterval getInterval() {
        return interval;
    }

    public void setInterval(WorkoutInterval interval) {
        this.interval = interval;
    }

    public boolean isFirstInterval() {
        return firstInterval;
    }

    public void setFirstInterval(boolean firstInterval) {
        this.firstInterval = firstInterval;
    }
}
