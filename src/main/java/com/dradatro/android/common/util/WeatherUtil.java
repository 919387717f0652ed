package com.dradatro.android.common.util;

/**
 * Weather helpers; the wind direction is WindUtils' (WeatherUtil.WindDirection).
 */
public final class WeatherUtil extends WindUtils {

    private WeatherUtil() {
    }
}
