/*
 * Names the sensor that lost its connection by source type and category. Both are fixed at
 * construction, and the event is created with event type 3.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.sensor.Sensor;

/**
 * A sensor lost its connection.
 */
public class SensorDisconnectedEvent extends BaseEvent {
    private final Sensor.SourceType sourceType;
    private final Sensor.SourceCategory sourceCategory;

    public SensorDisconnectedEvent(Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory) {
        super(3);
        this.sourceType = sourceType;
        this.sourceCategory = sourceCategory;
    }

    public Sensor.SourceType getSourceType() {
        return sourceType;
    }

    public Sensor.SourceCategory getSourceCategory() {
        return sourceCategory;
    }
}
