/*
 * Holds one stored heart-rate sample of a session, along with the timestamp, duration and distance
 * fields of SensorData. It exposes the heart rate as the generic value and the timestamp as the
 * time that TimeDistanceValueObject readers use.
 */
package com.dradatro.android.sensor.heartrate.data;

import com.dradatro.android.ble.internal.sensor.data.TimeDistanceValueObject;
import com.dradatro.android.data.SensorData;

/**
 * A stored heart-rate sample (beats per minute) of a session.
 */
public class HeartRateDataNew extends SensorData implements TimeDistanceValueObject {
    private int heartRate;
    private long internalSessionId;

    public HeartRateDataNew() {
    }

    public HeartRateDataNew(int heartRate, long timestamp, int duration, int distance, long internalSessionId) {
        this.heartRate = heartRate;
        this.timestamp = timestamp;
        // The sensor timestamp gets the same value as the timestamp, so both times of a sample
        // built here agree.
        this.sensorTimestamp = timestamp;
        this.duration = duration;
        this.distance = distance;
        this.internalSessionId = internalSessionId;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    /**
     * The heart rate, the value the split tables average.
     */
    @Override
    public float getValue() {
        // The int widens to float exactly for any heart-rate value.
        return heartRate;
    }

    public long getTime() {
        return timestamp;
    }

    public long getInternalSessionId() {
        return internalSessionId;
    }

    public void setInternalSessionId(long internalSessionId) {
        this.internalSessionId = internalSessionId;
    }
}
