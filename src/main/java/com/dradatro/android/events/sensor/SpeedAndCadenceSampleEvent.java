package com.dradatro.android.events.sensor;

import com.dradatro.android.ble.internal.sensor.data.CombinedBikeData;
import com.dradatro.android.sensor.Sensor;

/**
 * A speed and cadence reading the speed and cadence sensor hands to its controller.
 */
public class SpeedAndCadenceSampleEvent extends SensorEvent<CombinedBikeData> {

    public SpeedAndCadenceSampleEvent(Sensor.SourceType sourceType, CombinedBikeData data) {
        super(sourceType, Sensor.SourceCategory.CADENCE, data, 3, true);
    }

    @Override
    public String toString() {
        return "SpeedAndCadenceSampleEvent [" + sensorType + ", speed=" + sensorData.getSpeed() + ", cadence=" + sensorData.getCadence() + "]";
    }
}
