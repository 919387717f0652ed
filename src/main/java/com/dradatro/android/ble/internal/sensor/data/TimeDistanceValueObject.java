package com.dradatro.android.ble.internal.sensor.data;

/**
 * A sensor sample placed in a session by its duration and distance, carrying one value (heart
 * rate, cadence) that the split calculators average over a split.
 */
public interface TimeDistanceValueObject {
    int getDuration();

    float getDistance();

    float getValue();
}
