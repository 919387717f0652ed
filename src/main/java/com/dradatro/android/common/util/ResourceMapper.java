/*
 * Formats session values for display, and many of its methods are aliases of formatters inherited
 * from UnitFormatUtils. Speeds, split labels and dehydration are converted here with the class's
 * own factors. The unit setting is read from the ViewModel singleton on every call, and numbers go
 * through a fresh NumberFormat of the default locale. Feeling codes 1 to 5 map to icon and name
 * resources, any other code to 0.
 */
package com.dradatro.android.common.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.mountainbike.lite.R;

import java.text.NumberFormat;
import java.util.Calendar;

/**
 * Formats session values in the user's units (metric or imperial, read on every call) and maps
 * codes to resources. Values come in metres, milliseconds, km/h, ms per km, metres of elevation,
 * degrees Celsius and millilitres. A "with unit" variant takes a context for the unit label.
 */
public abstract class ResourceMapper extends UnitFormatUtils {
    /**
     * Dividing km/h by this gives mph, e.g. 32.19 km/h becomes about 20.0 mph.
     */
    private static final float KM_PER_MILE = 1.609344f;
    /**
     * For example, 1000 ml times this is about 33.8 oz.
     */
    private static final float OUNCES_PER_MILLILITRE = 0.033814f;

    /**
     * No caching, so a changed unit setting shows in the very next formatted value.
     */
    private static boolean isMetric() {
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
    }

    /**
     * A new instance on each call, so no NumberFormat state is shared between callers. The default
     * locale picks the separators, and the rounding is half-even.
     */
    private static NumberFormat numberFormat(int maxDecimals, int minDecimals) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(maxDecimals);
        nf.setMinimumFractionDigits(minDecimals);
        return nf;
    }

    /** "-" for no value (zero or below), the whole number otherwise. */
    public static String toDisplayString(int value) {
        // Heart rate and cadence go through this, so a reading of 0 shows as "-".
        return value > 0 ? String.valueOf(value) : "-";
    }

    public static String formatNumber(float value) {
        // At most two decimals with trailing zeros dropped, e.g. 12.5 gives "12.5" and 12.0 gives
        // "12".
        return numberFormat(2, 0).format(value);
    }

    public static String formatDecimal(float value) {
        // Exactly one decimal, e.g. 12 gives "12.0" and 12.46 gives "12.5".
        return numberFormat(1, 1).format(value);
    }

    // elevation (metres)

    public static String formatElevation(float elevation) {
        // Elevation and altitude share the inherited altitude formatting.
        return formatAltitude(elevation);
    }

    public static String formatElevation(float elevation, Context context) {
        return formatAltitudeWithUnit(elevation, context);
    }

    public static String formatElevationWithUnit(float elevation, Context context) {
        return formatAltitudeWithUnit(elevation, context);
    }

    public static String formatAltitude(float altitude, Context context) {
        return formatAltitudeWithUnit(altitude, context);
    }

    public static String getElevationUnit(Context context) {
        return getAltitudeUnit(context);
    }

    public static String formatGradient(int gradient) {
        return String.valueOf(gradient);
    }

    // distance (metres)

    public static String formatDistance(float distance, Context context) {
        // The distance variants below all end in the inherited formatDistanceWithUnit.
        return formatDistanceWithUnit(distance, context);
    }

    public static String formatDistance(float distance, int maxDecimals, Context context) {
        return formatDistanceWithUnit(distance, maxDecimals, context);
    }

    public static String formatDistanceWithPrecision(float distance, int maxDecimals, Context context) {
        return formatDistanceWithUnit(distance, maxDecimals, context);
    }

    /** The unit label that follows a distance, e.g. "km" or "mi". */
    public static String getDistanceFormat(Context context) {
        return getDistanceUnit(context);
    }

    // speed (km/h)

    public static String formatSpeed(float speedKph) {
        return formatSpeed(speedKph, false);
    }

    /** One decimal, or a whole number when wholeNumber is set. */
    public static String formatSpeed(float speedKph, boolean wholeNumber) {
        // The speed is converted first and then clamped, so NaN, infinite and negative speeds all
        // show as zero, never as "NaN" or a minus sign.
        float speed = isMetric() ? speedKph : speedKph / KM_PER_MILE;
        if (Float.isNaN(speed) || Float.isInfinite(speed) || speed < 0) {
            speed = 0;
        }
        // The whole-number form rounds, e.g. 19.6 gives "20"; otherwise it gives one decimal, e.g.
        // 20.0.
        return wholeNumber ? numberFormat(0, 0).format(speed) : numberFormat(1, 1).format(speed);
    }

    public static String formatSpeedValue(float speedKph, boolean wholeNumber) {
        return formatSpeed(speedKph, wholeNumber);
    }

    public static String formatSpeed(float speedKph, Context context) {
        return formatSpeedWithUnit(speedKph, context);
    }

    public static String formatSpeedWithUnit(float speedKph, Context context) {
        // The label comes from the same isMetric check as the number, so the two agree.
        return formatSpeed(speedKph) + " " + getSpeedUnit(context);
    }

    public static String getSpeedUnit(Context context) {
        return context.getString(isMetric() ? R.string.kph : R.string.mph);
    }

    public static String getWindSpeedText(float windKph, Context context) {
        return formatSpeedWithUnit(windKph, context);
    }

    // pace (ms per km)

    public static String formatPace(float pace, Context context) {
        return formatPaceWithUnit(pace, context);
    }

    // time

    /** A distance graph's split label: metres in the user's unit (km or mi) with the given decimals. */
    public static String formatTimeLabel(float distance, int decimals) {
        // For example, 2500 m with 1 decimal gives "2.5" in metric, and 2.5 / 1.609344 ≈ 1.553,
        // shown as "1.6", in imperial.
        return numberFormat(decimals, decimals).format(distance / 1000f / (isMetric() ? 1f : KM_PER_MILE));
    }

    public static String formatTime(long durationMs) {
        return formatDuration(durationMs, true);
    }

    public static String formatClockTime(Context context, Calendar calendar, boolean hoursMinutesOnly) {
        return formatClock(context, calendar, hoursMinutesOnly);
    }

    public static String formatDateTime(Context context, long timestamp) {
        // Date and time in the device's locale format.
        return DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    public static String formatStartTime(Context context, long timestamp) {
        return formatDateTime(context, timestamp);
    }

    public static String formatActionBarDate(Context context, long timestamp) {
        // FORMAT_ABBREV_ALL shortens the weekday and month names for the narrow action bar.
        return DateUtils.formatDateTime(context, timestamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL);
    }

    // heart rate and cadence

    public static String formatHeartRate(int heartRate) {
        return toDisplayString(heartRate);
    }

    public static String formatHeartrate(int heartRate) {
        return toDisplayString(heartRate);
    }

    public static String formatHeartRate(int heartRate, Context context) {
        return formatHeartRateWithUnit(heartRate, context);
    }

    public static String formatHeartRateWithUnit(int heartRate, Context context) {
        // A missing reading still gets the unit label after its "-".
        return toDisplayString(heartRate) + " " + getHeartrateUnit(context);
    }

    public static String formatHeartRateRange(int from, int to, Context context) {
        // Each end turns into "-" on its own when it is zero or below.
        return toDisplayString(from) + " - " + toDisplayString(to) + " " + getHeartrateUnit(context);
    }

    public static String getHeartrateUnit(Context context) {
        return context.getString(R.string.bpm);
    }

    public static String formatCadence(int cadence) {
        return toDisplayString(cadence);
    }

    // calories, dehydration, weather

    public static String formatCalories(int calories) {
        // Negative calories show as 0, not as "-" as heart rate does.
        return String.valueOf(Math.max(0, calories));
    }

    public static String formatCalories(int calories, boolean withUnit, Context context) {
        return withUnit ? formatCalories(calories) + " " + getCaloriesUnit(context) : formatCalories(calories);
    }

    public static String getCaloriesUnit(Context context) {
        return context.getString(R.string.calories_short);
    }

    public static String formatDehydration(int millilitres, Context context) {
        if (isMetric()) {
            // Whole millilitres, with negatives shown as 0.
            return Math.max(0, millilitres) + " " + context.getString(R.string.milli_litre_short);
        }
        // For example, 500 ml gives 16.907 oz, shown as "16.9"; with no minimum decimals, 0 gives
        // "0".
        return numberFormat(1, 0).format(Math.max(0, millilitres) * OUNCES_PER_MILLILITRE) + " " + context.getString(R.string.ounce_short);
    }

    /** Empty below absolute zero (no temperature). */
    public static String getTemperatureText(float temperature, int maxDecimals) {
        return formatTemperature(temperature, maxDecimals).toString();
    }

    public static String getHumidityText(int humidity) {
        return humidity + "%";
    }

    public static int getFeelingIcon(int feeling) {
        // From 1 (awesome) to 5 (injured); 0 is not a valid resource id, so callers must check for
        // it before using the result.
        switch (feeling) {
            case 1:
                return R.drawable.ic_feeling_1_multi;
            case 2:
                return R.drawable.ic_feeling_2_multi;
            case 3:
                return R.drawable.ic_feeling_3_multi;
            case 4:
                return R.drawable.ic_feeling_4_multi;
            case 5:
                return R.drawable.ic_feeling_5_multi;
            default:
                return 0;
        }
    }

    public static int getFeelingName(int feeling) {
        // Same code order as getFeelingIcon, so an icon and its name line up.
        switch (feeling) {
            case 1:
                return R.string.feeling_awesome;
            case 2:
                return R.string.feeling_good;
            case 3:
                return R.string.feeling_so_so;
            case 4:
                return R.string.feeling_sluggish;
            case 5:
                return R.string.feeling_injured;
            default:
                return 0;
        }
    }

    // sport type icons

    public static int getSportTypeIconResId(int sportType, Context context) {
        // These four methods are aliases of the inherited getSportTypeIcon.
        return getSportTypeIcon(sportType, context);
    }

    public static int getSportIcon(int sportType, Context context) {
        return getSportTypeIcon(sportType, context);
    }

    public static int getIconResId(int sportType, Context context) {
        return getSportTypeIcon(sportType, context);
    }

    public static int getIconResource(int sportType, Context context) {
        return getSportTypeIcon(sportType, context);
    }
}
