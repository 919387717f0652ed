/*
 * Base class for location sensors that each wrap one LocationManager provider; subclasses only
 * supply the provider name and a listener. connect registers that listener for fixes every 1000 ms
 * on the main looper, and disconnect removes it. The listener calls back onLocationChanged and
 * onProviderDisabled. Each fix updates the sensor status from its accuracy, is published as a
 * LocationEvent and is reported to the status listener.
 */
package com.dradatro.android.sensor.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.sensor.LocationEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.util.DradatroUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A location sensor backed by a provider of the system's LocationManager. Connecting requests
 * updates of the provider once a second; each fix becomes a LocationEvent of this sensor.
 */
public abstract class LocationSensor extends Sensor<LocationEvent> {
    private static final int UPDATE_INTERVAL = 1000;

    protected final LocationManager locationManager;

    protected LocationSensor(Context context, SourceType sourceType) {
        super(SourceCategory.LOCATION, sourceType, SensorConnectMoment.APPLICATION_START, LocationEvent.class);
        // Taking the service from the application context ties it to no shorter-lived context
        // passed in, such as an activity.
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    protected abstract String getLocationProvider();

    protected abstract LocationListener getLocationListener();

    @Override
    public void connect() {
        try {
            // A minimum distance of 0 delivers fixes however little the position changed, and the
            // main looper runs the callbacks on the main thread.
            this.locationManager.requestLocationUpdates(getLocationProvider(), UPDATE_INTERVAL, 0f, getLocationListener(), Looper.getMainLooper());
            this.connected = true;
        } catch (RuntimeException e) {
            // no such provider, or no location permission
            LogFacade.error("LocationSensor", "cannot connect " + getLocationProvider(), e);
            this.connected = false;
        }
    }

    @Override
    public void disconnect() {
        // getLocationListener must return the instance connect registered, otherwise the updates
        // stay registered.
        this.locationManager.removeUpdates(getLocationListener());
        this.connected = false;
    }

    /**
     * Publishes a fix of the provider.
     */
    void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        // One wall-clock time is used for both the LocationData and the status listener, so they
        // record the same moment. The fix's own time is not used here.
        long now = System.currentTimeMillis();
        // The accuracy in meters is both mapped to a source quality and passed on as the raw
        // value, and the status is updated before the event is set.
        updateSensorStatus(DradatroUtils.toSourceQuality(Float.valueOf(location.getAccuracy())), location.getAccuracy());
        set(new LocationEvent(this.sourceType, new LocationData(now, location, this.sourceType)));
        if (this.sensorStatusListener != null) {
            this.sensorStatusListener.sensorValueReceived(this, now);
        }
    }

    /**
     * The provider was switched off: no more fixes.
     */
    void onProviderDisabled() {
        // An accuracy of -1 marks that no accuracy is known.
        updateSensorStatus(SensorQuality.SourceQuality.INVALID, -1f);
    }

    @Override
    public List<Integer> getReconnectIntervals() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(0);
        return list;
    }

    @Override
    public int getTimeout() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getUpdateInterval() {
        return UPDATE_INTERVAL;
    }
}
