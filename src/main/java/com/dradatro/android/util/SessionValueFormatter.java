package com.dradatro.android.util;

import java.util.Locale;

/**
 * Short texts of session values for watches: duration (ms) as h:mm:ss, distance (m) in km or
 * miles with two decimals, pace (ms per km) per km or per mile as m:ss.
 */
public final class SessionValueFormatter {
    private static final float METERS_PER_MILE = 1609.344f;

    private SessionValueFormatter() {
    }

    public static String formatDuration(long durationMillis) {
        long seconds = Math.max(0, durationMillis) / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public static String formatDistance(float meters, boolean metric) {
        float value = metric ? meters / 1000f : meters / METERS_PER_MILE;
        return String.format(Locale.US, "%.2f", Math.max(0f, value));
    }

    public static String formatPace(float millisPerKm, boolean metric) {
        float millis = metric ? millisPerKm : millisPerKm * METERS_PER_MILE / 1000f;
        long seconds = (long) Math.max(0f, millis) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
