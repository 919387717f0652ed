/*
 * Turns each GPS location update into an altitude reading based on elevation tiles.
 * onPropertyChanged filters the observed location stream. onLocationReceived has
 * RTElevationTileManager prepare tiles and look up the elevation for the coordinates, then
 * publishes an AltitudeEvent carrying the elevation, the GPS altitude and their difference. The
 * tile manager runs between connect and disconnect. The sensor connects at application start
 * rather than session start.
 */
package com.dradatro.android.sensor.altitude;

import android.content.Context;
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
import com.dradatro.android.sensor.altitude.canyon20.RTElevationTileManager;
import com.dradatro.android.util.DradatroUtils;

import gueei.binding.IObservable;
import gueei.binding.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CachedTileElevationSensor extends DependentSensor<AltitudeEvent, ProcessedSensorEvent> {
	private static final int SENSOR_TIMEOUT = 60000;

	private final RTElevationTileManager tileManager;
	
	public CachedTileElevationSensor(Observable<ProcessedSensorEvent> locationObservable, Context context) {
		super(SourceCategory.ALTITUDE, SourceType.ALTITUDE_CANYON20, SensorConnectMoment.APPLICATION_START, AltitudeEvent.class, locationObservable);
		
		tileManager = new RTElevationTileManager(context);
	}

	@Override
	public void connect() {
		super.connect();
		// The tile manager is started only after the base connect has run.
		tileManager.start();
	}

	@Override
	public void disconnect() {
		super.disconnect();
		// The tile manager is stopped after the base disconnect.
		tileManager.stop();
	}

	protected void onLocationReceived(LocationData loc) {
		if (loc != null && loc.getLocation() != null) {

			Location location = loc.getLocation();
			// Location accuracy is mapped to the sensor quality before any altitude is computed.
			sensorQuality.setCurrentQuality(DradatroUtils.toSourceQuality(location.getAccuracy()));
			// The tile check runs before the lookup, using the same coordinates.
			tileManager.ensureTilesAreAvailableForLocation(location.getLatitude(), location.getLongitude());
			double elevation = tileManager.getElevationForLocation(location.getLatitude(), location.getLongitude());
			SourceType sourceType = SourceType.ALTITUDE_CANYON20;
			LogFacade.debug("elevationTest", "elevation: " + elevation);
			
			// fallback to the location altitude when no tile elevation is available
			if (elevation == -32768.f) {
				elevation = (float)location.getAltitude();
				// Fallback readings are tagged ALTITUDE_GPS, so AltitudeController treats them as
				// GPS altitude and subtracts the learned delta instead of buffering a new one.
				sourceType = SourceType.ALTITUDE_GPS;
				LogFacade.error("dradatro", "using gps elevation");
			}
			
			// Passes the elevation, the GPS altitude minus the elevation, and the raw GPS
			// altitude. GPS 530 over elevation 500 gives 500, 30 and 530, and AltitudeController
			// later sums 500 and 30 back to 530.
			AltitudeData data = new AltitudeData(loc.getTimestamp(), loc.getSensorTimestamp(), (float)elevation, (float) (location.getAltitude()-elevation), (float) location.getAltitude(), sourceType);
			data.setDistance(loc.getDistance());
			set(new AltitudeEvent(sourceType, data));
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
			// Only events whose location data is tagged LOCATION_GPS are used. The cast expects
			// every event on this stream to carry LocationData.
			if (((LocationData) event.getSensorData()).getSourceType() == SourceType.LOCATION_GPS) {
				onLocationReceived((LocationData)event.getSensorData());
			}
		}
	}
}
