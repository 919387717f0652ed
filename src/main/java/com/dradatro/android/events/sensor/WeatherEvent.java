package com.dradatro.android.events.sensor;

import com.dradatro.android.data.WeatherData;
import com.dradatro.android.sensor.Sensor;

/**
 * A WeatherData sample sent by a sensor of the WEATHER category.
 */
public class WeatherEvent extends SensorEvent<WeatherData> {
    public WeatherEvent(Sensor.SourceType sourceType, WeatherData data) {
        super(sourceType, Sensor.SourceCategory.WEATHER, data, 3, true);
    }
}
