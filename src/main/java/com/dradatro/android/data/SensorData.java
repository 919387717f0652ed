/*
 * Base of sensor samples, holding two times: timestamp, which orders samples, and sensorTimestamp,
 * the source's own time, which subclasses may set apart. Duration and distance place the sample in
 * the session. The fields are protected, so subclasses such as LocationData and SpeedData write
 * them directly.
 */
package com.dradatro.android.data;

import com.dradatro.android.sensor.Sensor;

/**
 * One sample of a sensor: when it was taken, where in the session it lies (duration, distance)
 * and which source sent it. Samples sort by timestamp.
 */
public class SensorData implements Comparable<SensorData> {
    protected long timestamp;
    protected long sensorTimestamp;
    protected int duration;
    protected float distance;
    protected Sensor.SourceType sourceType;

    /**
     * Leaves both times, duration and distance at 0 and sourceType null.
     */
    public SensorData() {
    }

    public SensorData(long timestamp, Sensor.SourceType sourceType) {
        this.timestamp = timestamp;
        // Both times start equal, and a subclass that knows a separate source time overwrites
        // sensorTimestamp afterwards.
        this.sensorTimestamp = timestamp;
        this.sourceType = sourceType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getSensorTimestamp() {
        return sensorTimestamp;
    }

    public void setSensorTimestamp(long sensorTimestamp) {
        this.sensorTimestamp = sensorTimestamp;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public Sensor.SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(Sensor.SourceType sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public int compareTo(SensorData other) {
        // Compares the values instead of subtracting them, since a long difference cast to int
        // could lose its sign. 5 against 9 gives -1, and equal times give 0.
        return timestamp < other.timestamp ? -1 : (timestamp == other.timestamp ? 0 : 1);
    }
}
