package com.dradatro.android.events.sensor;

import com.dradatro.android.data.LifeFitnessData;
import com.dradatro.android.sensor.Sensor;

/**
 * A sample of Life Fitness equipment that its sensor hands to its controller.
 */
public class LifeFitnessEvent extends SensorEvent<LifeFitnessData> {

    public LifeFitnessEvent(Sensor.SourceType sourceType, LifeFitnessData data) {
        super(sourceType, Sensor.SourceCategory.LIFE_FITNESS, data, 3, true);
    }

    @Override
    public String toString() {
        return "LifeFitnessEvent [" + sensorData + "]";
    }
}
