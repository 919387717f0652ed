/*
 * Carries one GPS signal quality level, fixed at construction; a change of quality needs a new
 * event object.
 */
package com.dradatro.android.data.bolt;

import com.dradatro.android.sensor.Sensor;

/**
 * The quality of the GPS signal changed.
 */
public class GpsQualityEvent {
    private final Sensor.SensorQuality.SourceQuality quality;

    public GpsQualityEvent(Sensor.SensorQuality.SourceQuality quality) {
        this.quality = quality;
    }

    public Sensor.SensorQuality.SourceQuality getQuality() {
        return quality;
    }
}
