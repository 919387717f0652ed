package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.BaseEvent;

/**
 * The session distance in meters, fired when it grows.
 */
public class SessionDistanceEvent extends BaseEvent {
    private final int distance;

    public SessionDistanceEvent(int distance) {
        super(3);
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }
}
