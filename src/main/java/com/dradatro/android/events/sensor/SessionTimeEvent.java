package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.BaseEvent;

/**
 * A tick of the session timer: the wall clock time of the tick and the session duration (without
 * pauses), both in milliseconds.
 */
public class SessionTimeEvent extends BaseEvent {
    private final long timestamp;
    private final long duration;

    public SessionTimeEvent(long timestamp, long duration) {
        super(3);
        this.timestamp = timestamp;
        this.duration = duration;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getDuration() {
        return duration;
    }
}
