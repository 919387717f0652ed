/*
 * Thin static wrappers that turn raw numbers (calories, distance, timestamps, durations, sport,
 * weather and workout types) into display text or drawable ids, mostly by handing them to
 * UnitFormatUtils and WorkoutResourceMapper. No method keeps state, so calls can come in any
 * order.
 */
package com.dradatro.android.util;

import android.content.Context;

import com.dradatro.android.common.util.UnitFormatUtils;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.mountainbike.lite.R;

/**
 * Values of one history row in the user's units.
 */
public final class DisplayUtils {

    /**
     * The private constructor keeps the class static-only.
     */
    private DisplayUtils() {
    }

    public static String formatCalories(int calories, boolean withUnit, Context context) {
        // With the unit, a space separates the number from the localized short calories label, so
        // 250 becomes "250 " followed by that label; without it the bare number is returned.
        return withUnit ? calories + " " + context.getString(R.string.calories_short) : String.valueOf(calories);
    }

    public static String formatDistance(long distance, int maxDecimals, Context context) {
        return UnitFormatUtils.formatDistanceWithUnit(distance, maxDecimals, context);
    }

    public static String formatTotalDistance(long distance, Context context) {
        // Same as formatDistance with maxDecimals fixed at 1.
        return UnitFormatUtils.formatDistanceWithUnit(distance, 1, context);
    }

    public static String formatTimestamp(Context context, long timestamp) {
        return UnitFormatUtils.formatRelativeTime(context, timestamp);
    }

    public static String formatDuration(long duration) {
        return UnitFormatUtils.formatDuration(duration);
    }

    public static int getSportTypeIcon(int sportType, Context context) {
        return UnitFormatUtils.getSportTypeIcon(sportType, context);
    }

    public static int getWeatherIcon(int weatherId) {
        return WorkoutResourceMapper.getWeatherIcon(weatherId);
    }

    public static int getWorkoutTypeIcon(WorkoutType.Type type, WorkoutType.SubType subType) {
        // A null type returns 0 without calling the mapper; subType is passed through as given.
        return type == null ? 0 : WorkoutResourceMapper.getWorkoutIcon(type, subType);
    }
}
