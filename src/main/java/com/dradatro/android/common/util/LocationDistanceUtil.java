package com.dradatro.android.common.util;

import android.location.Location;

import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.viewmodel.ViewModel;

/**
 * Distances between fixes (great circle on a sphere of the earth's mean radius, in metres),
 * speeds, calories and durations of a session.
 */
public final class LocationDistanceUtil {
    private static final double EARTH_RADIUS_M = 6371008.8;
    // kilometres per mile
    private static final float KM_PER_MILE = 1.609344f;

    private LocationDistanceUtil() {
    }

    /**
     * Distance in metres between two fixes.
     */
    public static float distanceBetween(Location from, Location to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (float) (2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a))));
    }

    /**
     * Same as distanceBetween.
     */
    public static float calculateDistance(Location from, Location to) {
        return distanceBetween(from, to);
    }

    /**
     * Same as distanceBetween.
     */
    public static float getDistance(Location from, Location to) {
        return distanceBetween(from, to);
    }

    /**
     * Speed in km/h of a distance in metres covered in a time in milliseconds; 0 for no time.
     */
    public static float calculateSpeed(float distance, long duration) {
        if (duration <= 0) {
            return 0f;
        }
        return distance / duration * 3600f;
    }

    public static float calculateSpeed(long distance, long duration) {
        return calculateSpeed((float) distance, duration);
    }

    /**
     * Average speed in km/h over a session's distance in metres and duration in milliseconds.
     */
    public static Float calculateAverageSpeed(long distance, long duration) {
        return calculateSpeed((float) distance, duration);
    }

    /**
     * A speed in km/h in the user's unit (km/h or mph).
     */
    public static float convertSpeed(float speedKmh) {
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
            return speedKmh;
        }
        return speedKmh / KM_PER_MILE;
    }

    /**
     * Calories burnt: the sport type's coefficient at the average speed (km/h, which the
     * coefficients take in mph), times the weight (kg), times the minutes of the duration (ms).
     */
    public static int calculateCalories(Float avgSpeed, Long duration, float weight, Integer sportType, boolean male) {
        double speed = avgSpeed == null ? 0.0 : avgSpeed.doubleValue() / KM_PER_MILE;
        double minutes = duration == null ? 0.0 : duration.longValue() / 60000.0;
        return (int) (SportTypes.getCoefficient(sportType, speed, false) * weight * minutes);
    }

    /**
     * A duration in seconds as hours, minutes and seconds with the given pattern (e.g.
     * "%02d:%02d:%02d").
     */
    public static String formatDuration(long seconds, String pattern) {
        return String.format(pattern, seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Whether the platform's Location.distanceTo agrees (within 1 %) with distanceBetween over a
     * known stretch of about 1.3 km.
     */
    public static boolean isDistanceToCorrect() {
        Location from = new Location("check");
        from.setLatitude(48.2082);
        from.setLongitude(16.3738);
        Location to = new Location("check");
        to.setLatitude(48.2172);
        to.setLongitude(16.3858);
        float expected = distanceBetween(from, to);
        return Math.abs(from.distanceTo(to) - expected) <= expected * 0.01f;
    }
}
