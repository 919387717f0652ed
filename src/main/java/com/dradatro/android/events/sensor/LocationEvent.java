package com.dradatro.android.events.sensor;

import com.dradatro.android.data.LocationData;
import com.dradatro.android.sensor.Sensor;

/**
 * A LocationData sample sent by a sensor of the LOCATION category.
 */
public class LocationEvent extends SensorEvent<LocationData> {
    public LocationEvent(Sensor.SourceType sourceType, LocationData data) {
        super(sourceType, Sensor.SourceCategory.LOCATION, data, 3, true);
    }
}
