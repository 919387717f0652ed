/*
 * Turns raw location events into ProcessedSensorEvents for the location category. GPS values
 * received during a running, unpaused session pass through the filter chain built in the
 * constructor. A filtered value is published unless it is null, or repeats the last published
 * value without a lower speed; outside a session the value is published unfiltered. lastEventData
 * keeps the latest published filtered value so flushRemainingValues can publish it once more when
 * it is newer than the last delivered one. afterPropertiesSet seeds the controller with the best
 * last known fix from the platform LocationManager, and indoor sessions fire configuration change
 * events at start and completion.
 */
package com.dradatro.android.sensor.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.sensor.LocationEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.RemainingSensorValuesReceivedEvent;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorController;
import com.dradatro.android.sensor.location.filter.CDFFilter;
import com.dradatro.android.sensor.location.filter.GeneralLocationFilter;
import com.dradatro.android.sensor.speed.DynamicAverageFilter;
import com.dradatro.android.sensor.speed.MedianSpeedFilter;
import com.dradatro.android.util.ExpertMode;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.List;

public class LocationController extends SensorController<LocationEvent, ProcessedSensorEvent, LocationData> {
	public static final int FIRST_LOCATION_MAX_TIME = 15000;
	private boolean isIndoorSession = false;
	private Context context;
	/**
	 * Copy of the previous GPS fix, used only for the debug speed log and updated only while debug
	 * logging is enabled.
	 */
	private Location lastLocation;
	/**
	 * Last filtered value published during a running session; each new filtered value is compared
	 * with it to drop repeats, and it is cleared whenever a value arrives outside a session or
	 * while paused.
	 */
	private LocationData lastEventData;
	private LocationData lastFilteredLocation;

	public LocationController(Context context) {
		super(Sensor.SourceCategory.LOCATION, ProcessedSensorEvent.class);
		if (context != null) {
			this.context = context;
			// Filters are added in this order: general checks, median speed with 3000, the dynamic
			// average configured below, then CDFFilter; none are added when context is null.
			addFilter(new GeneralLocationFilter());
			addFilter(new MedianSpeedFilter(3000));
			DynamicAverageFilter dynamicAverageFilter = new DynamicAverageFilter();
			dynamicAverageFilter.setAveragingTimeWindowLarge(12000);
			dynamicAverageFilter.setAveragingTimeWindowDefault(7000);
			dynamicAverageFilter.setAveragingTimeWindowSmall(4000);
			dynamicAverageFilter.setTimeWindowReference(3000);
			dynamicAverageFilter.setAveragingHighDifferencePercentage(10.0f);
			dynamicAverageFilter.setAveragingVeryHighDifferencePercentage(40.0f);
			dynamicAverageFilter.setMinimumSpeedKmh(1.0f);
			addFilter(dynamicAverageFilter);
			addFilter(new CDFFilter());
			this.lastFilteredLocation = null;
		}
	}

	private Location getLastBestLocation() {
		Location location = null;
		// "location" is the value of Context.LOCATION_SERVICE.
		LocationManager locationManager = (LocationManager) this.context.getSystemService("location");
		if (locationManager != null) {
			float bestAccuracy = Float.MAX_VALUE;
			long bestTime = Long.MIN_VALUE;
			for (String provider : locationManager.getAllProviders()) {
				try {
					Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
					if (lastKnownLocation != null) {
						float accuracy = lastKnownLocation.getAccuracy();
						long time = lastKnownLocation.getTime();
						// Example: a GPS fix with accuracy 30 at time 100, then a network fix with
						// 35 at time 200. 35 is not below 30, but 30 is above 20, 35 is below 40
						// and 200 is newer, so the network fix is taken while bestAccuracy stays
						// 30 for later providers.
						if (accuracy < bestAccuracy) {
							bestAccuracy = accuracy;
							location = lastKnownLocation;
							bestTime = time;
						} else if (bestAccuracy > 20.0f && accuracy < 10.0f + bestAccuracy && time > bestTime) {
							// a newer, only slightly less accurate location is preferred when the best one is poor
							location = lastKnownLocation;
							bestTime = time;
						}
					}
				} catch (SecurityException e) {
					// A provider that throws SecurityException is skipped after a warning, and the
					// remaining providers are still checked.
					LogFacade.warn("dradatro", "Failed to retrieve last location from " + provider, e);
				}
			}
		}
		return location;
	}

	protected long onSensorValueReceivedInternally(LocationEvent sensorEvent, Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory) {
		// Starts from the last delivered timestamp, which is returned unchanged when a GPS value
		// is dropped or the source is not GPS.
		long timestamp = this.timestampOfLastDeliveredValue;
		// The filters work on this getClone result, while a dropped value's lastFilteredLocation
		// is taken from the event's own data.
		LocationData locationData = sensorEvent.getSensorData().getClone();
		switch (sourceType) {
			case LOCATION_GPS:
				String distanceTimeSpeed = "null";
				ExpertMode expertMode = DradatroViewModel.getInstance().getSettingsViewModel().getExpertMode();
				if (expertMode.isDebugLoggingEnabled()) {
					if (this.lastLocation != null) {
						// Debug-only estimate: distance times 1000 divided by the absolute time
						// gap, e.g. a distance of 0.02 over a gap of 4000 gives 0.005.
						distanceTimeSpeed = String.valueOf((LocationDistanceUtil.calculateDistance(locationData.getLocation(), this.lastLocation) * 1000.0f) / Math.abs(locationData.getLocation().getTime() - this.lastLocation.getTime()));
					}
					LogFacade.info("dradatro", "LocationController:onSensorValueReceived, GPS: " + locationData + ", s/t speed: " + distanceTimeSpeed);
					this.lastLocation = new Location(locationData.getLocation());
				}
				// Outside a running, unpaused session the value is published as received, and
				// lastEventData is cleared so the first value of the next session is never treated
				// as a repeat.
				if (!this.isSessionRunning || this.isSessionPaused) {
					this.lastEventData = null;
				} else {
					locationData = applyFilter(locationData);
					// Dropped when the filters return null, or when the value equals the last
					// published one and its speed is not lower; an equal value with a lower speed
					// is published again.
					if (locationData == null || (locationData.equals(this.lastEventData) && locationData.getSpeed() >= this.lastEventData.getSpeed())) {
						if (expertMode.isDebugLoggingEnabled()) {
							LogFacade.info("dradatro", "LocationController:onSensorValueReceived::filtered, GPS: " + locationData + ", s/t speed: " + distanceTimeSpeed);
						}
						this.lastFilteredLocation = sensorEvent.getSensorData();
						break;
					}
					this.lastEventData = locationData;
				}
				// Falls through into default without a break, so GPS values that get here are
				// fired and set, and the returned timestamp becomes this value's own.
				timestamp = locationData.getTimestamp();
				this.lastFilteredLocation = null;
			// Non-GPS sources are published unfiltered, returning the last delivered timestamp.
			default:
				ProcessedSensorEvent processedSensorEvent = new ProcessedSensorEvent(sourceType, sourceCategory, locationData, Integer.valueOf(3), true);
				EventManager.getInstance().fire(processedSensorEvent);
				set(processedSensorEvent);
				break;
		}
		return timestamp;
	}

	public List<Sensor.SourceType> getSourceOrder() {
		List<Sensor.SourceType> arrayList = new ArrayList();
		// GPS is the only source listed.
		arrayList.add(Sensor.SourceType.LOCATION_GPS);
		return arrayList;
	}

	public void invalidateSensorValue() {
	}

	public void afterPropertiesSet() {
		// The best last known platform fix is set with timestamp 0 and tagged as a network
		// location; it is only set, not fired through EventManager.
		Location lastBestLocation = getLastBestLocation();
		if (lastBestLocation != null) {
			set(new ProcessedSensorEvent(Sensor.SourceType.LOCATION_NETWORK, Sensor.SourceCategory.LOCATION, new LocationData(0, lastBestLocation, Sensor.SourceType.LOCATION_NETWORK), Integer.valueOf(3), false));
		}
	}

	public void resetSensorController() {
		// During a running session the filtered state is kept, so a reset does not break the
		// repeat check.
		if (!this.isSessionRunning) {
			this.lastFilteredLocation = null;
			this.lastEventData = null;
		}
		super.resetSensorController();
	}

	public void flushRemainingValues() {
		// The last filtered value is published again only if it is newer than the last delivered
		// value and its accuracy does not exceed the maxValidGpsAccuracy setting; with a limit of
		// 15, accuracy 12 passes and 20 does not. It is fired wrapped in a
		// RemainingSensorValuesReceivedEvent and also set directly.
		if (this.lastEventData != null && this.lastEventData.getTimestamp() > getTimestampOfLastDeliveredValue() && this.lastEventData.getLocation().getAccuracy() <= DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().maxValidGpsAccuracy.get().intValue()) {
			ProcessedSensorEvent processedSensorEvent = new ProcessedSensorEvent(Sensor.SourceType.LOCATION_GPS, Sensor.SourceCategory.LOCATION, this.lastEventData, Integer.valueOf(3), true);
			EventManager.getInstance().fire(new RemainingSensorValuesReceivedEvent(processedSensorEvent));
			set(processedSensorEvent);
			if (DradatroViewModel.getInstance().getSettingsViewModel().getExpertMode().isDebugLoggingEnabled()) {
				LogFacade.info("dradatro", "LocationController::RemainingValuesAreFlushed");
			}
		}
	}

	public synchronized void onSessionStarted(SessionStartedEvent startedEvent) {
		super.onSessionStarted(startedEvent);
		// The indoor flag is kept because onSessionCompleted needs it; for an indoor session a
		// location-category configuration change with source NOT_SET and flag true is fired.
		this.isIndoorSession = startedEvent.isIndoorSession();
		if (this.isIndoorSession) {
			EventManager.getInstance().fire(new SensorConfigurationChangedEvent(Sensor.SourceType.NOT_SET, Sensor.SourceCategory.LOCATION, true, Sensor.SensorConnectMoment.APPLICATION_START));
		}
	}

	public synchronized void onSessionCompleted(SessionCompletedEvent completedEvent) {
		super.onSessionCompleted(completedEvent);
		// After an indoor session, configuration changes with flag false are fired for GPS and for
		// network, and the indoor flag is reset.
		if (this.isIndoorSession) {
			EventManager.getInstance().fire(new SensorConfigurationChangedEvent(Sensor.SourceType.LOCATION_GPS, Sensor.SourceCategory.LOCATION, false, Sensor.SensorConnectMoment.APPLICATION_START));
			EventManager.getInstance().fire(new SensorConfigurationChangedEvent(Sensor.SourceType.LOCATION_NETWORK, Sensor.SourceCategory.LOCATION, false, Sensor.SensorConnectMoment.APPLICATION_START));
			this.isIndoorSession = false;
		}
	}
}
