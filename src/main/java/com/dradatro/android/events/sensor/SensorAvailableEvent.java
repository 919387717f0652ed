package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.sensor.Sensor;

/**
 * A sensor of a category has sent a value while it is not the category's source.
 */
public class SensorAvailableEvent extends BaseEvent {
    private final Sensor.SourceType sensorType;
    private final Sensor.SourceCategory sensorCategory;

    public SensorAvailableEvent(Sensor.SourceType sensorType, Sensor.SourceCategory sensorCategory) {
        super(3);
        this.sensorType = sensorType;
        this.sensorCategory = sensorCategory;
    }

    public Sensor.SourceType getSensorType() {
        return sensorType;
    }

    public Sensor.SourceCategory getSensorCategory() {
        return sensorCategory;
    }
}
