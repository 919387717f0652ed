/*
 * Forwards LocationManager callbacks to a LocationSensor: each new fix goes to its
 * onLocationChanged and a disabled provider goes to its onProviderDisabled. Status changes and
 * re-enabling are ignored.
 */
package com.dradatro.android.sensor.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands the fixes of a LocationManager provider to its location sensor.
 */
public class GpsLocationListener implements LocationListener {
    private final LocationSensor sensor;

    public GpsLocationListener(LocationSensor sensor) {
        this.sensor = sensor;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.sensor.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only disabling is passed on; the sensor then shows an invalid quality until the next fix
        // updates it.
        this.sensor.onProviderDisabled();
    }
}
