package com.dradatro.android.data;

/**
 * A point of the session: distance (m) reached at a duration (ms).
 */
public class DistanceTime {
    private final int distance;
    private final int duration;

    public DistanceTime(int distance, int duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
