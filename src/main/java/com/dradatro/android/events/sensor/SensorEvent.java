/*
 * Base for sensor events: it holds the source type and category, an importance flag, and either
 * one sample or a list of samples. The constructor that runs sets bulkEvent, and only the matching
 * data field is filled; the other stays null unless a setter fills it. Subclasses read these
 * protected fields directly.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.sensor.Sensor;

import java.util.List;

/**
 * A value sent by a sensor: one sample, or a list of samples (a bulk event).
 *
 * @param <T> the sample type
 */
public class SensorEvent<T extends SensorData> extends BaseEvent {
    protected Sensor.SourceType sensorType;
    protected Sensor.SourceCategory sourceCategory;
    protected T sensorData;
    protected List<T> bulkSensorData;
    /**
     * Set only by the constructors. The setters change the data but never this flag, so setting
     * bulk data on a single-sample event leaves isBulkEvent() false.
     */
    protected boolean bulkEvent;
    protected boolean important;

    public SensorEvent(Sensor.SourceType sensorType, Sensor.SourceCategory sourceCategory, T sensorData, Integer eventType, boolean important) {
        super(eventType);
        this.sensorType = sensorType;
        this.sourceCategory = sourceCategory;
        this.sensorData = sensorData;
        this.important = important;
        this.bulkEvent = false;
    }

    public SensorEvent(Sensor.SourceType sensorType, Sensor.SourceCategory sourceCategory, List<T> bulkSensorData, Integer eventType, boolean important) {
        super(eventType);
        this.sensorType = sensorType;
        this.sourceCategory = sourceCategory;
        this.bulkSensorData = bulkSensorData;
        this.important = important;
        this.bulkEvent = true;
    }

    public Sensor.SourceType getSensorType() {
        return sensorType;
    }

    public Sensor.SourceCategory getSourceCategory() {
        return sourceCategory;
    }

    public T getSensorData() {
        return sensorData;
    }

    /**
     * Replaces the sample in place, so every holder of this event sees the new value.
     */
    public void setSensorData(T sensorData) {
        this.sensorData = sensorData;
    }

    public List<T> getBulkSensorData() {
        return bulkSensorData;
    }

    public void setBulkSensorData(List<T> bulkSensorData) {
        this.bulkSensorData = bulkSensorData;
    }

    public boolean isBulkEvent() {
        return bulkEvent;
    }

    public boolean isImportant() {
        return important;
    }
}
