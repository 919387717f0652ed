/*
 * Carries one flag, whether a wearable is now connected, set once at construction and read back
 * through isConnected.
 */
package com.dradatro.android.events.bolt;

/**
 * A wearable connected or disconnected.
 */
public class OrbitConnectionStatusChangedEvent {
    private final boolean connected;

    public OrbitConnectionStatusChangedEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
