package com.dradatro.android.util.sun;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset of a place for a day, by the almanac algorithm (accurate to about a
 * minute). Returns null when the sun does not rise or set that day (polar day or night).
 */
public final class SunCalculator {
    private final double latitude;
    private final double longitude;
    private final TimeZone timeZone;

    public SunCalculator(double latitude, double longitude, TimeZone timeZone) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeZone = timeZone;
    }

    public Calendar getSunrise(SunZenith zenith, Calendar date) {
        return compute(zenith, date, true);
    }

    public Calendar getSunset(SunZenith zenith, Calendar date) {
        return compute(zenith, date, false);
    }

    private Calendar compute(SunZenith zenith, Calendar date, boolean sunrise) {
        int dayOfYear = date.get(Calendar.DAY_OF_YEAR);
        double lngHour = longitude / 15.0;
        double approxTime = dayOfYear + ((sunrise ? 6.0 : 18.0) - lngHour) / 24.0;
        // sun's mean anomaly and true longitude
        double meanAnomaly = 0.9856 * approxTime - 3.289;
        double trueLongitude = normalize(meanAnomaly + 1.916 * sin(meanAnomaly) + 0.020 * sin(2 * meanAnomaly) + 282.634, 360.0);
        // right ascension, in the same quadrant as the true longitude, in hours
        double rightAscension = normalize(Math.toDegrees(Math.atan(0.91764 * tan(trueLongitude))), 360.0);
        rightAscension += Math.floor(trueLongitude / 90.0) * 90.0 - Math.floor(rightAscension / 90.0) * 90.0;
        rightAscension /= 15.0;
        // declination and local hour angle
        double sinDec = 0.39782 * sin(trueLongitude);
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosHourAngle = (cos(zenith.getZenith().doubleValue()) - sinDec * sin(latitude)) / (cosDec * cos(latitude));
        if (cosHourAngle > 1 || cosHourAngle < -1) {
            return null;
        }
        double hourAngle = Math.toDegrees(Math.acos(cosHourAngle));
        if (sunrise) {
            hourAngle = 360.0 - hourAngle;
        }
        hourAngle /= 15.0;
        double localMeanTime = hourAngle + rightAscension - 0.06571 * approxTime - 6.622;
        double utcHours = normalize(localMeanTime - lngHour, 24.0);

        Calendar result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        result.clear();
        result.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        result.add(Calendar.SECOND, (int) Math.round(utcHours * 3600));
        Calendar local = Calendar.getInstance(timeZone);
        local.setTimeInMillis(result.getTimeInMillis());
        // the UTC time may fall on the day before or after in the local zone
        int dayShift = date.get(Calendar.DAY_OF_YEAR) - local.get(Calendar.DAY_OF_YEAR);
        if (dayShift == 1 || dayShift < -1) {
            local.add(Calendar.DAY_OF_MONTH, 1);
        } else if (dayShift == -1 || dayShift > 1) {
            local.add(Calendar.DAY_OF_MONTH, -1);
        }
        return local;
    }

    private static double normalize(double value, double range) {
        double result = value % range;
        return result < 0 ? result + range : result;
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    private static double tan(double degrees) {
        return Math.tan(Math.toRadians(degrees));
    }
}
