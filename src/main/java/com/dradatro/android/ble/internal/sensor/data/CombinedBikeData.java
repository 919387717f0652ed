package com.dradatro.android.ble.internal.sensor.data;

import com.dradatro.android.data.SensorInfo;
import com.dradatro.android.sensor.Sensor;

/**
 * A sample of a combined speed and cadence sensor: speed, cadence (-1 when the sample has none),
 * the revolution counters and the distance ridden since the previous sample (m).
 */
public class CombinedBikeData extends BikeDataNew {
    private final int totalWheelRevolutions;
    private final float distanceDelta;
    private SensorInfo sensorInfo;

    public CombinedBikeData(long timestamp, float speed, int cadence, int totalCrankRevolutions, int totalWheelRevolutions, float distanceDelta) {
        setTimestamp(timestamp);
        setSensorTimestamp(timestamp);
        setSpeed(speed);
        setCadence(cadence);
        setTotalCrankRevolutions(totalCrankRevolutions);
        setSourceType(Sensor.SourceType.SPEED_CADENCE_SENSOR);
        this.totalWheelRevolutions = totalWheelRevolutions;
        this.distanceDelta = distanceDelta;
    }

    public int getTotalWheelRevolutions() {
        return totalWheelRevolutions;
    }

    public int getTotalCrankRevoultions() {
        return getTotalCrankRevolutions();
    }

    public float getDistanceDelta() {
        return distanceDelta;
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
}
