/*
 * Reports a session status as one of three enum values, together with a resumed flag that defaults
 * to false when it is not given.
 */
package com.dradatro.android.events.bolt;

/**
 * The session started or resumed (Running), paused, or stopped.
 */
public class SessionStatusChangedEvent {

    public enum SessionStatus {
        Running, Paused, Stopped
    }

    private final SessionStatus status;
    private final boolean resumed;

    /**
     * Chains to the two-argument constructor with resumed false, so wasResumed() returns false for
     * events built this way.
     */
    public SessionStatusChangedEvent(SessionStatus status) {
        this(status, false);
    }

    public SessionStatusChangedEvent(SessionStatus status, boolean resumed) {
        this.status = status;
        this.resumed = resumed;
    }

    public SessionStatus getStatus() {
        return status;
    }

    public boolean wasResumed() {
        return resumed;
    }
}
