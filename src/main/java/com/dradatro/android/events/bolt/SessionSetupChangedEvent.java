package com.dradatro.android.events.bolt;

/**
 * Tells which part of the session setup changed: 2 sport type, 4 workout, 6 music, 8 route,
 * 1000 everything (a reset).
 */
public class SessionSetupChangedEvent {
    private final int whatChanged;

    public SessionSetupChangedEvent(int whatChanged) {
        this.whatChanged = whatChanged;
    }

    public int getWhatChanged() {
        return whatChanged;
    }
}
