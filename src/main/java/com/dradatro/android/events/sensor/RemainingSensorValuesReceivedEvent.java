package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.BaseEvent;

/**
 * Carries a value a controller held back and flushed on request.
 */
public class RemainingSensorValuesReceivedEvent extends BaseEvent {
    private final ProcessedSensorEvent<?> processedSensorEvent;

    public RemainingSensorValuesReceivedEvent(ProcessedSensorEvent<?> processedSensorEvent) {
        super(3);
        this.processedSensorEvent = processedSensorEvent;
    }

    public ProcessedSensorEvent<?> getProcessedSensorEvent() {
        return processedSensorEvent;
    }
}
