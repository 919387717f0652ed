/*
 * Holds one altitude reading and the running elevation totals, with the source type and timestamps
 * kept by SensorData. The short constructor describes a plain GPS reading with no delta.
 * setSourceType(short) turns a stored code back into an altitude source type, and clone gives a
 * field-by-field copy.
 */
package com.dradatro.android.data;

import com.dradatro.android.sensor.Sensor;

/**
 * One altitude sample: the (corrected) altitude, the gps-minus-tile delta of online sources, the
 * raw value before filtering, and the elevation gain and loss so far.
 */
public class AltitudeData extends SensorData implements Cloneable {
    private float altitude;
    private float altitudeDelta;
    private float uncorrectedValue;
    private float elevationGain;
    private float elevationLoss;

    public AltitudeData() {
    }

    /**
     * Fixes the delta at 0 and the source at ALTITUDE_GPS.
     */
    public AltitudeData(long timestamp, long sensorTimestamp, float altitude, float uncorrectedValue) {
        this(timestamp, sensorTimestamp, altitude, 0f, uncorrectedValue, Sensor.SourceType.ALTITUDE_GPS);
    }

    public AltitudeData(long timestamp, long sensorTimestamp, float altitude, float altitudeDelta, float uncorrectedValue, Sensor.SourceType sourceType) {
        super(timestamp, sourceType);
        // sensorTimestamp is an inherited field set directly, because the super constructor takes
        // only the timestamp and the source.
        this.sensorTimestamp = sensorTimestamp;
        this.altitude = altitude;
        this.altitudeDelta = altitudeDelta;
        this.uncorrectedValue = uncorrectedValue;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getAltitudeDelta() {
        return altitudeDelta;
    }

    public void setAltitudeDelta(float altitudeDelta) {
        this.altitudeDelta = altitudeDelta;
    }

    public float getUncorrectedValue() {
        return uncorrectedValue;
    }

    public void setUncorrectedValue(float uncorrectedValue) {
        this.uncorrectedValue = uncorrectedValue;
    }

    public float getElevationGain() {
        return elevationGain;
    }

    public void setElevationGain(float elevationGain) {
        this.elevationGain = elevationGain;
    }

    public float getElevationLoss() {
        return elevationLoss;
    }

    public void setElevationLoss(float elevationLoss) {
        this.elevationLoss = elevationLoss;
    }

    /**
     * Sets the source from its stored code (the altitude sources' codes).
     */
    public void setSourceType(short code) {
        // Codes that match neither the online nor the CANYON20 source, including unknown ones,
        // fall back to ALTITUDE_GPS.
        Sensor.SourceType type = Sensor.SourceType.ALTITUDE_GPS;
        if (code == Sensor.SourceType.ALTITUDE_ONLINE.getCode()) {
            type = Sensor.SourceType.ALTITUDE_ONLINE;
        } else if (code == Sensor.SourceType.ALTITUDE_CANYON20.getCode()) {
            type = Sensor.SourceType.ALTITUDE_CANYON20;
        }
        setSourceType(type);
    }

    @Override
    public Object clone() {
        try {
            // The copy is field by field; all fields here are primitives, so changing the copy's
            // values leaves this object unchanged.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here, and reaching
            // this line is treated as an assertion failure.
            throw new AssertionError(e);
        }
    }
}
