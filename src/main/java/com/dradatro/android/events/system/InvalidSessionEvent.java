package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.BaseEvent;

/**
 * Tells that the recorded session became invalid, with a reason code.
 */
public class InvalidSessionEvent extends BaseEvent {
    private final int reason;

    public InvalidSessionEvent(int reason) {
        super(1);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
