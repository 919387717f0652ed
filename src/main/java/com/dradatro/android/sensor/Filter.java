package com.dradatro.android.sensor;

/**
 * A step of a controller's filter chain: takes a sample and returns the sample to pass on.
 *
 * @param <T> the sensor data type
 */
public interface Filter<T> {

    T applyFilter(T data);

    void resetFilter(boolean sessionRunning, boolean sessionPaused);

    void configureFilter(int sportTypeId);
}
