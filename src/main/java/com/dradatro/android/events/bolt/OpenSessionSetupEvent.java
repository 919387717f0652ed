package com.dradatro.android.events.bolt;

/**
 * Opens the session setup with the item of the given change code highlighted (see
 * SessionSetupChangedEvent).
 */
public class OpenSessionSetupEvent {
    private final int change;

    public OpenSessionSetupEvent(int change) {
        this.change = change;
    }

    public int getChange() {
        return change;
    }
}
