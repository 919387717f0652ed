/*
 * Describes a change of the sensor chosen for a category, with a deactivation flag, the moment of
 * connection and an autoconnect flag. The two shorter constructors chain into the full one,
 * filling in false for deactivation and CONFIGURATION for the moment. Every instance is created
 * with event type 3.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.sensor.Sensor;

/**
 * The sensor chosen for a category changed: the sensor of sensorType is connected (the others of
 * the category that are exclusive are disconnected), or, when the category is deactivated, every
 * sensor of the category is disconnected.
 */
public class SensorConfigurationChangedEvent extends BaseEvent {
    private final Sensor.SourceType sensorType;
    private final Sensor.SourceCategory sensorCategory;
    private final boolean sensorCategoryDeactivated;
    private final Sensor.SensorConnectMoment sensorConnectMoment;
    /**
     * Starts as true and this class has no setter for it, so getAutoconnect() returns true for
     * every instance.
     */
    private boolean autoconnect = true;

    public SensorConfigurationChangedEvent(Sensor.SourceType sensorType, Sensor.SourceCategory sensorCategory) {
        // By default the sensor is being chosen and the category is not switched off.
        this(sensorType, sensorCategory, false);
    }

    public SensorConfigurationChangedEvent(Sensor.SourceType sensorType, Sensor.SourceCategory sensorCategory, boolean sensorCategoryDeactivated) {
        this(sensorType, sensorCategory, sensorCategoryDeactivated, Sensor.SensorConnectMoment.CONFIGURATION);
    }

    /**
     * None of the arguments are checked, so a null type, category or moment is kept as given.
     */
    public SensorConfigurationChangedEvent(Sensor.SourceType sensorType, Sensor.SourceCategory sensorCategory, boolean sensorCategoryDeactivated, Sensor.SensorConnectMoment sensorConnectMoment) {
        super(3);
        this.sensorType = sensorType;
        this.sensorCategory = sensorCategory;
        this.sensorCategoryDeactivated = sensorCategoryDeactivated;
        this.sensorConnectMoment = sensorConnectMoment;
    }

    public Sensor.SourceType getSensorType() {
        return sensorType;
    }

    public Sensor.SourceCategory getSensorCategory() {
        return sensorCategory;
    }

    public boolean isSensorCategoryDeactivated() {
        return sensorCategoryDeactivated;
    }

    public Sensor.SensorConnectMoment getSensorConnectMoment() {
        return sensorConnectMoment;
    }

    public boolean getAutoconnect() {
        return autoconnect;
    }
}
