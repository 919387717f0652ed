package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.BaseEvent;

/**
 * Fired once a stopped session is saved; carries its internal session id.
 */
public class SessionCompletedEvent extends BaseEvent {
    private final int sessionId;

    public SessionCompletedEvent(int sessionId) {
        super(1);
        this.sessionId = sessionId;
    }

    public int getSessionId() {
        return sessionId;
    }
}
