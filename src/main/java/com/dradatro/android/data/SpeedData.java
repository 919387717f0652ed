/*
 * A speed sample that also sets the inherited distance, so one object carries both the speed and
 * the distance reached at that time.
 */
package com.dradatro.android.data;

import com.dradatro.android.sensor.Sensor;

/**
 * One speed sample (km/h) with the distance covered so far.
 */
public class SpeedData extends SensorData {
    private float speed;

    public SpeedData() {
    }

    public SpeedData(long timestamp, long sensorTimestamp, float speed, float distance, Sensor.SourceType sourceType) {
        super(timestamp, sourceType);
        // Replaces the copy of timestamp the super constructor stored, so the two times can
        // differ.
        this.sensorTimestamp = sensorTimestamp;
        this.speed = speed;
        this.distance = distance;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
