package com.dradatro.android.sensor;

/**
 * Told by a sensor when its quality changes and when it delivers a value.
 */
public interface SensorStatusListener {

    void updateSensorStatus(Sensor<?> sensor);

    void sensorValueReceived(Sensor<?> sensor, long sensorManagerReferenceTime);
}
