/*
 * A cloneable speed-and-cadence sample built on SensorData, whose inherited timestamp, duration
 * and distance fields the full constructor fills. It serves as a TimeDistanceValueObject by
 * returning cadence from getValue. getSampleTime and getElapsedTime are plain reads of the
 * inherited timestamp and duration.
 */
package com.dradatro.android.ble.internal.sensor.data;

import com.dradatro.android.data.SensorData;

/**
 * A stored speed-and-cadence sample: cadence (rpm), speed, the crank revolutions so far, and the
 * distance of this sample (totalDistance: the session's distance when it was taken).
 */
public class BikeDataNew extends SensorData implements Cloneable, TimeDistanceValueObject {
    private int cadence;
    private float speed;
    private int totalCrankRevolutions;
    private float totalDistance;
    private long internalSessionId;

    /**
     * Leaves every number at 0 for the setters, as CombinedBikeData does.
     */
    public BikeDataNew() {
    }

    public BikeDataNew(int cadence, float speed, long timestamp, int duration, float distance, long internalSessionId, int totalCrankRevolutions) {
        this.cadence = cadence;
        this.speed = speed;
        this.timestamp = timestamp;
        // There is only one time parameter, so the sensor timestamp always equals the stored
        // timestamp.
        this.sensorTimestamp = timestamp;
        this.duration = duration;
        this.distance = distance;
        this.internalSessionId = internalSessionId;
        this.totalCrankRevolutions = totalCrankRevolutions;
    }

    public int getCadence() {
        return cadence;
    }

    /**
     * The cadence, the value the split tables average.
     */
    @Override
    public float getValue() {
        // The int cadence is widened to float, so 87 rpm becomes 87.0.
        return cadence;
    }

    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getTotalCrankRevolutions() {
        return totalCrankRevolutions;
    }

    public int getCrankRevolutions() {
        return totalCrankRevolutions;
    }

    public void setTotalCrankRevolutions(int totalCrankRevolutions) {
        this.totalCrankRevolutions = totalCrankRevolutions;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public long getInternalSessionId() {
        return internalSessionId;
    }

    public void setInternalSessionId(long internalSessionId) {
        this.internalSessionId = internalSessionId;
    }

    public long getSampleTime() {
        return timestamp;
    }

    /**
     * The int duration is widened to long; no unit conversion happens.
     */
    public long getElapsedTime() {
        return duration;
    }

    @Override
    public BikeDataNew clone() {
        try {
            // Object.clone copies each field value, and this class's own fields are all
            // primitives. The class implements Cloneable, and the catch exists only for the
            // checked exception, turning any such failure into an AssertionError.
            return (BikeDataNew) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public BikeDataNew copy() {
        // Returns the same copy as clone, under a name that needs no cast or exception handling at
        // the call site.
        return clone();
    }
}
