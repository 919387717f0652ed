package com.dradatro.android.events.bolt;

/**
 * Asks the main screen to show the session screen, for example after a session setup choice.
 * closeSetup tells whether an open session setup is closed too; origin is the number of the
 * setup step that asked (4: workout or sport, 6: music or story run).
 */
public class OpenSessionScreenEvent {
    private final boolean closeSetup;
    private final int origin;

    public OpenSessionScreenEvent(boolean closeSetup, int origin) {
        this.closeSetup = closeSetup;
        this.origin = origin;
    }

    public boolean isCloseSetup() {
        return closeSetup;
    }

    public int getOrigin() {
        return origin;
    }
}
