/*
 * Adds no state of its own to SensorEvent. Its three constructors pick single-sample or bulk mode.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.data.SensorData;
import com.dradatro.android.sensor.Sensor;

import java.util.List;

/**
 * A sensor value after its controller has filtered it, as the session receives it.
 */
public class ProcessedSensorEvent<T extends SensorData> extends SensorEvent<T> {

    public ProcessedSensorEvent(Sensor.SourceType sensorType, Sensor.SourceCategory sourceCategory, T sensorData, Integer eventType, boolean important) {
        super(sensorType, sourceCategory, sensorData, eventType, important);
    }

    /**
     * Copies the sensor type and category from the raw event but takes new data and importance.
     * The event type is always 3, whatever the source used.
     */
    public ProcessedSensorEvent(SensorEvent<T> source, T sensorData, boolean important) {
        super(source.getSensorType(), source.getSourceCategory(), sensorData, 3, important);
    }

    /**
     * In the bulk form, getSensorData() stays null and isBulkEvent() is true.
     */
    public ProcessedSensorEvent(Sensor.SourceType sensorType, Sensor.SourceCategory sourceCategory, List<T> bulkSensorData, Integer eventType, boolean important) {
        super(sensorType, sourceCategory, bulkSensorData, eventType, important);
    }
}
