/*
 * Carries no data, so its type alone is the signal. It passes 3 to BaseEvent.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.BaseEvent;

public class ScheduleSensorObservationEvent extends BaseEvent {
    public ScheduleSensorObservationEvent() {
        super(3);
    }
}
