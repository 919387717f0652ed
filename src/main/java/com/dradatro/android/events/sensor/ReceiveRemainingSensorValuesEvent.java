package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.BaseEvent;

/**
 * Sent before a session stops: sensors hand over the values they still hold.
 */
public class ReceiveRemainingSensorValuesEvent extends BaseEvent {
    public ReceiveRemainingSensorValuesEvent() {
        super(3);
    }
}
