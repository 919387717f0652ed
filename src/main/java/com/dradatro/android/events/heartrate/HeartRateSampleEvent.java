/*
 * Wraps one raw heart-rate reading as a single-sample sensor event of the HEART_RATE category,
 * created with event type 3 and marked important.
 */
package com.dradatro.android.events.heartrate;

import com.dradatro.android.events.sensor.SensorEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;

/**
 * A heart-rate reading a heart-rate sensor hands to its controller.
 */
public class HeartRateSampleEvent extends SensorEvent<RawHeartRateData> {

    public HeartRateSampleEvent(Sensor.SourceType sourceType, RawHeartRateData data) {
        super(sourceType, Sensor.SourceCategory.HEART_RATE, data, 3, true);
    }

    @Override
    public String toString() {
        // Reads the protected fields directly, so the reading's own toString decides how the data
        // appears.
        return "HeartRateSampleEvent [" + sensorType + ", " + sensorData + "]";
    }
}
