package com.dradatro.android.common.util;

import android.content.Context;

import com.dradatro.android.common.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Unit conversions and the texts of weights, heights, distances and calories, on top of
 * UnitFormatUtils.
 */
public abstract class UnitFormatter extends UnitFormatUtils {
    // length units of convert, by their codes
    private static final int METER = 4;
    private static final int FOOT = 10;

    /**
     * Converts a length between units given by code (4: metres, 10: feet).
     */
    public static double convert(double value, int fromUnit, int toUnit) {
        return value * metersPerUnit(fromUnit) / metersPerUnit(toUnit);
    }

    private static double metersPerUnit(int unit) {
        switch (unit) {
            case METER:
                return 1.0;
            case FOOT:
                return 0.3048;
            default:
                throw new IllegalArgumentException("unknown unit " + unit);
        }
    }

    /**
     * The value scaled by numerator / denominator (e.g. 8 / 5 for kilometres to about a mile).
     */
    public static float applyRatio(float value, int numerator, int denominator) {
        return value * numerator / denominator;
    }

    /**
     * A weight already in the user's unit, with at most one decimal: "70 kg", "154.3 lb".
     */
    public static String formatWeight(Context context, float weight, boolean metric) {
        return formatNumber(weight, 1) + " " + context.getString(metric ? R.string.weightUnitMetric : R.string.weightUnitImperial);
    }

    /**
     * Same as formatWeight.
     */
    public static String format(Context context, float weight, boolean metric) {
        return formatWeight(context, weight, metric);
    }

    /**
     * A height in centimetres ("180 cm") or, for imperial, in feet, shown as feet and whole
     * inches ("5' 10''").
     */
    public static String formatHeight(Context context, float height, boolean metric) {
        if (metric) {
            return formatNumber(height, 0) + " " + context.getString(R.string.unit_centimeter);
        }
        int feet = (int) height;
        int inches = (int) ((height - feet) * 12.0f);
        return feet + "' " + inches + "''";
    }

    /**
     * A distance in metres, in the user's unit with its label.
     */
    public static String formatDistance(float distance, Context context) {
        return formatDistanceWithUnit(distance, context);
    }

    public static String formatCalories(int calories) {
        Context context = DradatroBaseApplication.getInstance().getApplicationContext();
        return calories + " " + context.getString(R.string.calories_short);
    }

    private static String formatNumber(float value, int maxDecimals) {
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        format.setMaximumFractionDigits(maxDecimals);
        format.setMinimumFractionDigits(0);
        return format.format(value);
    }
}
