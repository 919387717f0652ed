package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.BaseEvent;

/**
 * Stops the current session; with discard set it is thrown away instead of saved.
 */
public class StopSessionEvent extends BaseEvent {
    private final boolean discard;

    public StopSessionEvent(boolean discard) {
        super(1);
        this.discard = discard;
    }

    public boolean isDiscard() {
        return discard;
    }
}
