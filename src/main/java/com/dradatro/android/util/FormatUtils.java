/*
 * Formats the split and pace table values. Distance, duration, pace and altitude are passed
 * straight to UnitFormatUtils, while speed and heart rate are formatted here. Speed reads the
 * metric setting from the shared ViewModel singleton on every call, so a change of units shows on
 * the next call.
 */
package com.dradatro.android.util;

import android.content.Context;

import com.dradatro.android.common.util.UnitFormatUtils;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.mountainbike.lite.R;

/**
 * Values of the split and pace tables in the user's units.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    public static String formatDistance(float distance, int maxDecimals) {
        return UnitFormatUtils.formatDistance(distance, maxDecimals);
    }

    public static String formatDuration(long duration, boolean hoursMinutesOnly) {
        return UnitFormatUtils.formatDuration(duration, hoursMinutesOnly);
    }

    public static String formatPace(float pace) {
        return UnitFormatUtils.formatPace(pace);
    }

    public static String formatSpeedWithUnit(float speedKph, Context context) {
        boolean metric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
        // Kilometres per hour divided by 1.609344 km per mile gives miles per hour. For example,
        // 32.19 kph becomes 20.0 mph, printed with one decimal in the default locale.
        float speed = metric ? speedKph : speedKph / 1.609344f;
        return String.format("%.1f", speed) + " " + context.getString(metric ? R.string.kph : R.string.mph);
    }

    public static String formatAltitudeWithUnit(float altitude, Context context) {
        return UnitFormatUtils.formatAltitudeWithUnit(altitude, context);
    }

    public static String formatHeartRate(int heartRate) {
        // Zero or negative heart rates show as a dash instead of a number.
        return heartRate > 0 ? String.valueOf(heartRate) : "-";
    }
}
