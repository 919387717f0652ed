package com.dradatro.android.events.bolt.remoteControl;

/**
 * A remote control asks to save the stopped session with this sport type and segment.
 */
public class RCSaveSessionEvent {
    private final int sportType;
    private final int segment;

    public RCSaveSessionEvent(int sportType, int segment) {
        this.sportType = sportType;
        this.segment = segment;
    }

    public int getSportType() {
        return sportType;
    }

    public int getSegment() {
        return segment;
    }
}
