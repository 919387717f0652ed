/*
 * Carries one heart-rate reading from a sensor parser to its consumers. The constructors set the
 * SensorData timestamp and source type plus the reading's own fields. Belt details and sensor info
 * can be attached as options, and clone gives a field-by-field copy.
 */
package com.dradatro.android.sensor.heartrate.data;

import com.dradatro.android.data.SensorData;
import com.dradatro.android.data.SensorInfo;
import com.dradatro.android.sensor.Sensor;

import java.util.Arrays;

/**
 * A heart-rate reading as a sensor delivers it: beats per minute (-1 invalid, 0 no reading),
 * battery level, RR interval, and the sensor's info when it is known.
 */
public class RawHeartRateData extends SensorData implements Cloneable {
    private int batteryStatus;
    private int heartRate;
    private int rr;
    /**
     * Null unless the six-argument constructor set it; getHeadsetStatus returns this same array.
     */
    private String[] additionalInfo;
    /**
     * Null until setSensorInfo is called, which is exactly what hasSensorInfo tests.
     */
    private SensorInfo sensorInfo;

    public RawHeartRateData() {
    }

    /**
     * The Polar and Zephyr parsers both call this with an rr of 0, and the Polar parser also
     * passes a battery status of 0.
     */
    public RawHeartRateData(int batteryStatus, int heartRate, int rr, long timestamp, Sensor.SourceType sourceType) {
        super(timestamp, sourceType);
        this.batteryStatus = batteryStatus;
        this.heartRate = heartRate;
        this.rr = rr;
    }

    /**
     * @param additionalInfo sensor details, e.g. the id of a headset belt
     */
    public RawHeartRateData(int batteryStatus, int heartRate, int rr, long timestamp, Sensor.SourceType sourceType, String[] additionalInfo) {
        this(batteryStatus, heartRate, rr, timestamp, sourceType);
        this.additionalInfo = additionalInfo;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getRR() {
        return rr;
    }

    public void setRR(int rr) {
        this.rr = rr;
    }

    public String[] getHeadsetStatus() {
        return additionalInfo;
    }

    public SensorInfo getSensorInfo() {
        return sensorInfo;
    }

    public void setSensorInfo(SensorInfo sensorInfo) {
        this.sensorInfo = sensorInfo;
    }

    public boolean hasSensorInfo() {
        return sensorInfo != null;
    }

    @Override
    public RawHeartRateData clone() {
        try {
            // The class implements Cloneable, so Object.clone raises no
            // CloneNotSupportedException. The catch turns that case into an AssertionError, so
            // callers need not handle a checked exception.
            return (RawHeartRateData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Arrays.toString prints a null additionalInfo as null, so this works for readings without
        // belt details. sensorInfo is not included.
        return "RawHeartRateData [heartRate=" + heartRate + ", batteryStatus=" + batteryStatus + ", rr=" + rr + ", timestamp=" + timestamp
                + ", sourceType=" + sourceType + ", additionalInfo=" + Arrays.toString(additionalInfo) + "]";
    }
}
