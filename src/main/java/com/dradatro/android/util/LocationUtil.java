/*
 * Converts session and route trace points into android Location objects; both overloads pass the
 * point to DradatroUtils.
 */
package com.dradatro.android.util;

import android.location.Location;

import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.routes.RouteGpsData;

/**
 * Turns trace points into Locations.
 */
public final class LocationUtil {

    private LocationUtil() {
    }

    public static Location toLocation(SessionGpsData gpsData) {
        return DradatroUtils.toLocation(gpsData);
    }

    public static Location toLocation(RouteGpsData gpsData) {
        return DradatroUtils.toLocation(gpsData);
    }
}
