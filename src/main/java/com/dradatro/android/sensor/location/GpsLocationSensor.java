/*
 * Binds LocationSensor to the "gps" provider using one listener created in the constructor.
 * getLocationListener returns that same instance each time, so disconnect's removeUpdates removes
 * exactly what connect registered.
 */
package com.dradatro.android.sensor.location;

import android.content.Context;
import android.location.LocationListener;

/**
 * The location sensor of the GPS provider: the session's main location source.
 */
public class GpsLocationSensor extends LocationSensor {
    private final GpsLocationListener gpsLocationListener;

    public GpsLocationSensor(Context context) {
        super(context, SourceType.LOCATION_GPS);
        // The listener keeps a reference to this sensor, so the provider's fixes reach this
        // instance.
        this.gpsLocationListener = new GpsLocationListener(this);
    }

    @Override
    public int getAutomaticReconnectInterval() {
        return 0;
    }

    @Override
    public boolean observeSensorStatus() {
        return true;
    }

    @Override
    protected String getLocationProvider() {
        return "gps";
    }

    @Override
    protected LocationListener getLocationListener() {
        return this.gpsLocationListener;
    }
}
