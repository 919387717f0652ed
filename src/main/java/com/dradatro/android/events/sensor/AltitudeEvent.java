package com.dradatro.android.events.sensor;

import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.sensor.Sensor;

/**
 * A AltitudeData sample sent by a sensor of the ALTITUDE category.
 */
public class AltitudeEvent extends SensorEvent<AltitudeData> {
    public AltitudeEvent(Sensor.SourceType sourceType, AltitudeData data) {
        super(sourceType, Sensor.SourceCategory.ALTITUDE, data, 3, true);
    }
}
