/*
 * Location sensor for the platform "network" provider: it tags its values as LOCATION_NETWORK,
 * hands a GpsLocationListener bound to this sensor to its LocationSensor base, and reads the last
 * known fix from that provider alone.
 */
package com.dradatro.android.sensor.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.sensor.LocationEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.util.DradatroUtils;

import java.util.Arrays;

public class NetworkLocationSensor extends LocationSensor {
	/**
	 * Returned by getAutomaticReconnectInterval, where FusedLocationProvider returns 0.
	 */
	private static final int RECONNECT_INTERVAL = 60000;
	private Context context;
	private final GpsLocationListener gpsLocationListener;

	public NetworkLocationSensor(Context context) {
		super(context, SourceType.LOCATION_NETWORK);
		this.context = context.getApplicationContext();
		this.gpsLocationListener = new GpsLocationListener(this);
	}

	public int getAutomaticReconnectInterval() {
		return RECONNECT_INTERVAL;
	}

	/**
	 * Unlike FusedLocationProvider, sensor status is not observed for this source.
	 */
	public boolean observeSensorStatus() {
		return false;
	}

	protected LocationEvent getLastKnownLocation() {
		// Only the network provider is queried, and the result is tagged as a network location with
		// the fix time as its timestamp.
		Location bestLastKnownLocation = DradatroUtils.getBestLastKnownLocation(this.context, this.locationManager, Arrays.asList(new String[] { "network" }));
		return new LocationEvent(SourceType.LOCATION_NETWORK, new LocationData(bestLastKnownLocation.getTime(), bestLastKnownLocation, SourceType.LOCATION_NETWORK));
	}

	protected String getLocationProvider() {
		return "network";
	}

	protected LocationListener getLocationListener() {
		// The listener is created once in the constructor and the same instance is returned on
		// every call.
		return this.gpsLocationListener;
	}
}
