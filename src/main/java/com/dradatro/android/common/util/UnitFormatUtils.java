/*
 * Turns raw measurements into display strings, such as durations, distances, paces, altitudes,
 * weights, temperatures, speeds, counts, percentages and times. Most methods read the user's
 * metric or Celsius setting on every call, so the same input can give different text after the
 * setting changes. Distances arrive in metres and paces in milliseconds per kilometre, and these
 * are converted with UNIT_CONV_FACTOR when imperial units are chosen. Decimal formatting goes
 * through per-thread NumberFormat instances built from the default locale. The ...WithUnit
 * variants append a space and a localized unit string to the plain formatter's result.
 */
package com.dradatro.android.common.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.SparseIntArray;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class UnitFormatUtils {
    // kilometres per mile
    private static final float UNIT_CONV_FACTOR = 1.609344F;

    /**
     * Constructor arguments are (maximum, minimum) fraction digits. So wholeFormat prints 0 to 1
     * decimals, percentFormat 0 to 2, twoDecimalFormat exactly 2, and the zero and
     * temperatureWhole formats none.
     */
    private static ThreadLocalNumberFormat twoDecimalFormat = new ThreadLocalNumberFormat(2, 2);
    private static ThreadLocalNumberFormat wholeFormat = new ThreadLocalNumberFormat(1, 0);
    private static ThreadLocalNumberFormat zeroFormat = new ThreadLocalNumberFormat(0, 0);
    private static ThreadLocalNumberFormat temperatureWholeFormat = new ThreadLocalNumberFormat(0, 0);
    private static ThreadLocalNumberFormat temperatureFormat = new ThreadLocalNumberFormat(1, 1);
    private static ThreadLocalNumberFormat speedFormat = new ThreadLocalNumberFormat(1, 1);
    private static ThreadLocalNumberFormat zeroDecimalFormat = new ThreadLocalNumberFormat(0, 0);
    private static ThreadLocalNumberFormat oneDecimalFormat = new ThreadLocalNumberFormat(1, 1);
    private static ThreadLocalNumberFormat percentFormat = new ThreadLocalNumberFormat(2, 0);
    /**
     * Maps a sport type to a drawable id found by name. The value 0 means not yet looked up.
     */
    private static SparseIntArray sportTypeIconCache = new SparseIntArray();

    public static String formatDuration(long durationInMsecs) {
        return formatDuration(durationInMsecs, false);
    }

    /**
     * Example: 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, giving "01:02:05". With the flag
     * set it gives "01:02", and a duration under an hour gives minutes and seconds, as in 125000
     * giving "02:05".
     */
    public static String formatDuration(long durationInMsecs, boolean forceHourMinuteNotationForHours) {
        long durationInSeconds = durationInMsecs / 1000;

        long hours = durationInSeconds / 3600;
        long minutes = (durationInSeconds / 60) % 60;
        long seconds = durationInSeconds % 60;

        if (forceHourMinuteNotationForHours) {
            if (hours != 0) {
                return String.format("%1$02d:%2$02d", hours, minutes);
            } else {
                return String.format("%1$02d:%2$02d", minutes, seconds);
            }
        } else {
            return String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds);
        }
    }

    public static String getDistanceUnit(Context context) {
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
            return context.getString(AppResources.StringResources.distanceUnitMetric);
        } else {
            return context.getString(AppResources.StringResources.distanceUnitImperial);
        }
    }

    public static String getUnitString1(Context context) {
        return context.getString(AppResources.StringResources.unitLabel);
    }

    public static String getUnitString(Context context) {
        return context.getString(AppResources.StringResources.alternateCountUnit);
    }

    /**
     * Example: 5000 m gives "5.00" in metric, or 5 / 1.609344 ≈ 3.107 giving "3.11" in imperial.
     * The separator follows the default locale.
     */
    public static String formatDistanceNumber(long distance) {
        float distanceInKmM = distance / 1000.0f;
        float userDistance;
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
            userDistance = distanceInKmM;
        } else {
            userDistance = distanceInKmM / UNIT_CONV_FACTOR;
        }

        return ((NumberFormat) twoDecimalFormat.get()).format(userDistance);
    }

    /**
     * The float is truncated to whole metres before formatting, so 999.9 is treated as 999.
     */
    public static String formatDistance(float distance) {
        return formatDistanceNumber((long) distance);
    }

    public static String formatDistance(float distance, int maxDecimals) {
        return formatDistanceWithPrecision((long) distance, maxDecimals);
    }

    public static String formatDistanceWithPrecision(long distance, int maxDecimals) {
        float distanceInKmM = distance / 1000.0f;
        float userDistance;
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
            userDistance = distanceInKmM;
        } else {
            userDistance = distanceInKmM / UNIT_CONV_FACTOR;
        }

        // Large values lose precision: metric 123456 m is 123.456, where 2 decimals drop to 1,
        // giving "123.5"; 1500000 m is 1500 and prints with no decimals.
        if (userDistance >= 100f && maxDecimals > 1) {
            maxDecimals = 1;
        }
        if (userDistance >= 1000f && maxDecimals > 0) {
            maxDecimals = 0;
        }

        // Any maxDecimals above 1, or below 0, uses the two-decimal format.
        NumberFormat nf;
        if (maxDecimals == 0) {
            nf = (NumberFormat) zeroFormat.get();
        } else if (maxDecimals == 1) {
            nf = (NumberFormat) wholeFormat.get();
        } else {
            nf = (NumberFormat) twoDecimalFormat.get();
        }

        return nf.format(userDistance);
    }

    public static String formatDistanceWithUnit(float distance, Context context) {
        return formatDistanceNumber((long) distance) + " " + getDistanceUnit(context);
    }

    public static String formatDistanceWithUnit(float distance, int maxDecimals, Context context) {
        return formatDistanceWithPrecision((long) distance, maxDecimals) + " " + getDistanceUnit(context);
    }

    public static String formatPaceWithUnit(float pace, Context context) {
        return formatPace((long) pace) + " " + (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric() ?
                context.getString(AppResources.StringResources.paceUnitMetric) :
                context.getString(AppResources.StringResources.paceUnitImperial));
    }

    /**
     * Pace is read as milliseconds per kilometre. In imperial mode the compound assignment
     * multiplies and then truncates back to long.
     */
    public static String formatPace(long pace) {
        if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
            // Pace is always handled as metric value.  If metric units are not selected,
            // the pace is multiplied by UNIT_CONV_FACTOR before it is formatted.
            pace *= UNIT_CONV_FACTOR;
        }

        // Example: 330000 gives 330 s, which prints "05:30".
        long paceInWholeSecs = pace / 1000;

        int hours = Math.abs((int) (paceInWholeSecs / 3600));
        int minutes = Math.abs((int) ((paceInWholeSecs / 60) % 60));
        int seconds = Math.abs((int) (paceInWholeSecs % 60));

        // Paces of an hour or more fold the hours into minutes, so 3900000 (3900 s) prints "65:00"
        // and the minutes are capped at 999.
        if (hours == 0) {
            return String.format("%1$02d:%2$02d", minutes, seconds);
        } else {
            //handle pace > 60min/km
            return String.format("%1$02d:%2$02d", Math.min(999, hours * 60 + minutes), seconds);
        }
    }

    public static String formatPace(float pace) {
        return formatPace((long) pace);
    }

    public static String formatBoundedDistanceWithUnit(float distance, Context context) {
        return formatBoundedDistance(distance, true) + " " + getShortDistanceUnit(context);
    }

    public static String formatBoundedDistance(float distance) {
        return formatBoundedDistance(distance, true);
    }

    /**
     * Unlike formatDistanceNumber, the input is not divided by 1000, so it must already be in
     * kilometres.
     */
    public static String formatBoundedDistance(float distance, boolean showOnlyOneDecimal) {
        // cap distance at 999
        float userDistance = Math.min(999, Float.isNaN(distance) || (distance < 0) ? 0 : distance);
        boolean isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
        userDistance = isMetric ? userDistance : userDistance / UNIT_CONV_FACTOR;

        // use one decimal after comma for distance < 100
        return (userDistance < 100 && showOnlyOneDecimal) ? ((NumberFormat) oneDecimalFormat.get()).format(userDistance) : ((NumberFormat) zeroDecimalFormat.get()).format(userDistance);
    }

    public static String getShortDistanceUnit(Context context) {
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
            return context.getString(AppResources.StringResources.shortDistanceUnitMetric);
        } else {
            return context.getString(AppResources.StringResources.shortDistanceUnitImperial);
        }
    }

    public static String getAltitudeUnit(Context context) {
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
            return context.getString(AppResources.StringResources.altitudeUnitMetric);
        } else {
            return context.getString(AppResources.StringResources.altitudeUnitImperial);
        }
    }

    public static String formatInt(int value) {
        return String.valueOf(value);
    }

    public static String formatAltitude(float altitude) {
        int intAltitude = (int) altitude;
        // Short.MIN_VALUE marks a missing altitude and prints "-".
        if (intAltitude == Short.MIN_VALUE) {
            return "-";
        }
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
            return String.valueOf(intAltitude);
        } else {
            // Truncation happens twice: once to whole metres and again after the factor 3.28084 is
            // applied.
            return String.valueOf((int) (intAltitude * 3.28084F));
        }
    }

    public static String formatAltitudeWithUnit(float altitude, Context context) {
        return formatAltitude(altitude) + " " + getAltitudeUnit(context);
    }

    public static String formatCount(int count) {
        // Zero and negative counts print "-", and formatCountRange applies this to both of its
        // ends.
        if (count <= 0) {
            return "-";
        } else {
            return String.valueOf(count);
        }
    }

    public static String getCountUnit(Context context) {
        return context.getString(AppResources.StringResources.countUnit);
    }

    public static String formatCountWithUnit(int count, Context context) {
        return formatCount(count) + " " + context.getString(AppResources.StringResources.countUnit);
    }

    public static String formatCountWithUnitFlag(int count, boolean appendPerMinute, Context context) {
        // The count is printed as is, even when it is zero or negative.
        return String.valueOf(count) + " " + context.getString(AppResources.StringResources.alternateCountUnit);
    }

    public static String formatCountRange(int minCount, int maxCount, Context context) {
        return formatCount(minCount) + " - " + formatCount(maxCount) + " " + context.getString(AppResources.StringResources.countUnit);
    }

    public static String formatWeight(int weightG) {
        // Negative weights are treated as 0. Metric shows whole grams; imperial multiplies by
        // 0.035195064 and shows up to two decimals.
        if (weightG < 0) {
            weightG = 0;
        }
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric() ? String.valueOf(weightG) : ((NumberFormat) percentFormat.get()).format((weightG * 0.035195064F));
    }

    public static String formatWeightWithUnit(int weightG, Context context) {
        return formatWeight(weightG) + " " + (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric() ? context.getString(AppResources.StringResources.weightUnitMetric) : context.getString(AppResources.StringResources.weightUnitImperial));
    }

    public static String formatRelativeTime(Context context, long timestamp) {
        long now = System.currentTimeMillis();
        long diff = (now - timestamp) / 1000;
        // A timestamp in the future gives a negative difference and also counts as just now.
        if (diff < 60) {
            return context.getString(AppResources.StringResources.justNow);
        } else {
            // Relative spans are rounded to whole minutes.
            return (String) DateUtils.getRelativeTimeSpanString(timestamp, now, DateUtils.MINUTE_IN_MILLIS);
        }
    }

    public static String formatClock(Context context, Calendar cal, boolean hoursMinutesOnly) {
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            // The 12-hour branch uses HOUR with 0 shown as 12, pads with a space and adds the AM/PM
            // marker. hoursMinutesOnly is ignored here, so 13:05 prints " 1:05 PM".
            return String.format("%1$2d:%2$02d %3$Tp", cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal);
        } else if (hoursMinutesOnly) {
            // Both 24-hour branches zero-pad the hour, so 9:05 prints "09:05".
            return String.format("%1$02d:%2$02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        } else {
            return String.format("%1$02d:%2$02d:%3$02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        }
    }

    /**
     * Unknown sport types return 0 instead of a resource id, and getSportTypeTitleId does the
     * same.
     */
    public static int getSportTypeLabelId(int sportType) {
        switch (sportType) {
            case 1:
                return AppResources.DrawableIds.sportType1Label;
            case 2:
                return AppResources.DrawableIds.sportType2Label;
            case 3:
                return AppResources.DrawableIds.sportType3Label;
            case 4:
                return AppResources.DrawableIds.sportType4Label;
            case 5:
                return AppResources.DrawableIds.sportType5Label;
            default:
                return 0;
        }
    }

    public static int getSportTypeTitleId(int sportType) {
        switch (sportType) {
            case 1:
                return AppResources.StringResources.sportType1Title;
            case 2:
                return AppResources.StringResources.sportType2Title;
            case 3:
                return AppResources.StringResources.sportType3Title;
            case 4:
                return AppResources.StringResources.sportType4Title;
            case 5:
                return AppResources.StringResources.sportType5Title;
            default:
                return 0;
        }
    }

    public static int getSportTypeIcon(int sportType, Context context) {
        int icon = sportTypeIconCache.get(sportType);
        if (icon == 0) {
            String fnName = "sporttype" + sportType;
            // Looks up a drawable named "sporttype" plus the number in the app's own package, so
            // sport type 3 searches "sporttype3".
            int fn = context.getResources().getIdentifier(fnName, "drawable", context.getPackageName());
            // Falls back to the "sporttype5" drawable when no drawable exists for the type.
            if (fn == 0) {
                fn = context.getResources().getIdentifier("sporttype5", "drawable", context.getPackageName());
            }

            // If even the fallback is missing, 0 is cached, so the lookup is repeated on the next
            // call.
            sportTypeIconCache.put(sportType, fn);
            icon = fn;
        }

        return icon;
    }

    /**
     * The input is in Celsius. Anything below absolute zero returns an empty string.
     */
    public static CharSequence formatTemperature(float temperature, int maxDecimals) {
        String formattedText = "";

        // below absolute zero
        if (temperature < -273.15F) {
            return formattedText;
        }

        // Only 0 selects whole degrees. Any other maxDecimals value prints exactly one decimal.
        if (maxDecimals == 0) {
            formattedText = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isCelsius() ? ((NumberFormat) temperatureWholeFormat.get()).format(temperature)
                    : ((NumberFormat) temperatureWholeFormat.get()).format(DradatroUtils.celsiusToFahrenheit(temperature));

        } else {
            formattedText = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isCelsius() ? ((NumberFormat) temperatureFormat.get()).format(temperature)
                    : ((NumberFormat) temperatureFormat.get()).format(DradatroUtils.celsiusToFahrenheit(temperature));
        }

        return formattedText;
    }

    public static CharSequence getTemperatureUnit(Context context) {
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings().isCelsius() ?
                context.getString(AppResources.StringResources.temperatureUnitCelsius) : context.getString(AppResources.StringResources.temperatureUnitFahrenheit);
    }

    public static CharSequence formatTemperatureWithUnit(float temperature, int decimals, Context context) {
        return formatTemperature(temperature, decimals) + " " + getTemperatureUnit(context);
    }

    public static String formatSpeed(final Float speedKph) {
        // A null speed prints "-".
        if (speedKph == null) {
            return "-";
        }
        Float speed;
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
            speed = speedKph * 60.0F;
        } else {
            speed = speedKph * 196.8504F;
        }
        // Precision drops as the value grows: metric 4.2 gives 252 and prints "252.00", 20 gives
        // 1200 and prints "1200.0", and 200 gives 12000 and prints "12000". String.format uses the
        // default locale for the separator.
        if (speed < 1000) {
            return String.format("%.2f", speed);
        } else if (speed < 10000) {
            return String.format("%.1f", speed);
        } else {
            return String.valueOf(Math.round(speed));
        }
    }

    public static CharSequence formatValueWithLabel(float value, Context context) {
        // The value is always printed with exactly one decimal.
        return context.getString(AppResources.StringResources.valueLabel) + " " + ((NumberFormat) speedFormat.get()).format(value);
    }

    public static CharSequence formatPercent(int percent) {
        int p = percent;
        // Any negative percent prints "-%". Zero and above print the number, as in "42%".
        if (percent < 0) {
            p = -1;
        }
        return (p >= 0 ? String.valueOf(percent) : "-") + "%";
    }

    public static String formatTime(Context context, long timestamp) {
        // Uses the system date-time formatter with only the time shown. formatTimeOfDay uses the
        // context's time format instead.
        return DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_TIME);
    }

    public static String formatTimeOfDay(Context context, long timestamp) {
        return DateFormat.getTimeFormat(context).format(new Date(timestamp)).toString();
    }

    public static String formatPaceRange(Context context, float fromPace, float toPace) {
        // Only the upper pace gets the unit appended; both ends are converted the same way by
        // formatPace.
        return context.getString(AppResources.StringResources.rangeLabel) + ": " + formatPace((long) fromPace) + "-" + formatPaceWithUnit(toPace, context);
    }

    public static String formatClamped999(float val) {
        // Clamps to the range 0 to 999 and then rounds, so 999.4 prints "999" and -3 prints "0".
        if (val < 0f) {
            val = 0f;
        } else if (val > 999f) {
            val = 999f;
        }
        return String.valueOf(Math.round(val));
    }

    public static String formatSignedPercent(float percent) {
        // Clamps to the range -100 to 100 before rounding; no percent sign is added.
        if (percent < -100f) {
            percent = -100f;
        } else if (percent > 100f) {
            percent = 100f;
        }
        return String.valueOf(Math.round(percent));
    }

    /**
     * Gives each thread its own NumberFormat, because NumberFormat instances are not safe to share
     * between threads.
     */
    static final class ThreadLocalNumberFormat extends ThreadLocal {
        private int maximumFractionDigits;
        private int minimumFractionDigits;

        public ThreadLocalNumberFormat(int maximumFractionDigits, int minimumFractionDigits) {
            this.maximumFractionDigits = maximumFractionDigits;
            this.minimumFractionDigits = minimumFractionDigits;
        }

        @Override
        protected final Object initialValue() {
            // The default locale is read once per thread, on that thread's first get() call.
            NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
            nf.setMaximumFractionDigits(this.maximumFractionDigits);
            nf.setMinimumFractionDigits(this.minimumFractionDigits);
            return nf;
        }
    }
}
