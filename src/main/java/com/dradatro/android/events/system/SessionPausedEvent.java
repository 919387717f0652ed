package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.BaseEvent;

/**
 * Carries whether the user (rather than auto pause) asked for it.
 */
public class SessionPausedEvent extends BaseEvent {
    private final boolean manualPause;

    public SessionPausedEvent(boolean manualPause) {
        super(1);
        this.manualPause = manualPause;
    }

    public boolean isManualPause() {
        return manualPause;
    }
}
