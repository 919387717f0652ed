/*
 * Publishes the GPS altitude of each location update as an altitude reading tagged ALTITUDE_GPS.
 * It observes the processed location stream and keeps only events tagged LOCATION_GPS. For each,
 * it maps location accuracy to sensor quality and emits an AltitudeEvent whose data copies the
 * location's timestamps and distance. Unlike the tile-based sensor, it connects at session start
 * and does no elevation lookup.
 */
package com.dradatro.android.sensor.altitude;

import android.location.Location;

import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.sensor.AltitudeEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.sensor.DependentSensor;
import com.dradatro.android.sensor.Sensor.SensorConnectMoment;
import com.dradatro.android.sensor.Sensor.SourceCategory;
import com.dradatro.android.sensor.Sensor.SourceType;
import com.dradatro.android.util.DradatroUtils;

import gueei.binding.IObservable;
import gueei.binding.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GpsAltitudeSensor extends DependentSensor<AltitudeEvent, ProcessedSensorEvent> {
	private static final int SENSOR_TIMEOUT = 60000;
	
	public GpsAltitudeSensor(Observable<ProcessedSensorEvent> locationObservable) {
		super(SourceCategory.ALTITUDE, SourceType.ALTITUDE_GPS, SensorConnectMoment.SESSION_START, AltitudeEvent.class, locationObservable);
	}

	protected void onLocationReceived(LocationData loc) {
		LogFacade.verbose("dradatro", "GpsAltitudeSensor::onLocationReceived");
		if (loc != null && loc.getLocation() != null) {
			Location location = loc.getLocation();
			sensorQuality.setCurrentQuality(DradatroUtils.toSourceQuality(location.getAccuracy()));
			// The location altitude fills both altitude arguments, because no elevation is looked
			// up here.
			AltitudeData data = new AltitudeData(loc.getTimestamp(), loc.getSensorTimestamp(), (float) location.getAltitude(), (float) location.getAltitude());
			// The travelled distance is copied so altitude readings stay paired with the location
			// they came from.
			data.setDistance(loc.getDistance());
			set(new AltitudeEvent(getSourceType(), data));
		}
	}

	@Override
	public List<Integer> getReconnectIntervals() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(0);
		return list;
	}

	@Override
	public int getAutomaticReconnectInterval() {
		return 0;
	}

	@Override
	public int getTimeout() {
		return SENSOR_TIMEOUT;
	}

	@Override
	public int getUpdateInterval() {
		return 0;
	}

	@Override
	public boolean disconnectIfMoreImportantIsAvailable() {
		return false;
	}

	@Override
	public boolean observeSensorStatus() {
		return false;
	}

	@Override
	public boolean isLocationDependent() {
		return true;
	}

	@Override
	public void onPropertyChanged(IObservable<?> observable, Collection<Object> collection) {
		ProcessedSensorEvent event = (ProcessedSensorEvent) observable.get();
		if (event != null) {
			// Null events and location events from other sources are ignored.
			if (((LocationData) event.getSensorData()).getSourceType() == SourceType.LOCATION_GPS) {
				onLocationReceived((LocationData)event.getSensorData());
			}
		}
	}
}
