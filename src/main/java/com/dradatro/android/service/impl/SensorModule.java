/*
 * Owns a SensorManager between attach and detach and switches groups of sensors on and off as
 * sessions start and stop. Attach creates the manager and connects the application-start group. A
 * session start resets sensors and controllers and connects the session-start group, and a stop
 * disconnects both session groups. Session and availability events arrive through the service's
 * merged event queue, while configuration changes and remaining-value requests are registered
 * directly with EventManager by method name.
 */
package com.dradatro.android.service.impl;

import android.content.Context;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.sensor.ReceiveRemainingSensorValuesEvent;
import com.dradatro.android.events.sensor.SensorAvailableEvent;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.events.system.StopSessionEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorManager;
import com.dradatro.android.util.logging.GpsDataLogger;

/**
 * Service module, which connects the sensors when it is attached and connects and disconnects
 * the session sensors when a session starts or stops.
 */
public final class SensorModule implements ServiceItem {

	private Context context;
	private SensorManager sensorManager;
	private static boolean initialized = false;

	@Override
	public final synchronized void attach(DradatroService service) {
		Logger.debug("dradatro", "SensorMeasurementService::onCreate " + toString());

		// Kept past registration because unregister still needs it for the GPS data logger.
		this.context = service.getApplicationContext();

		this.sensorManager = new SensorManager(this.context);
		this.sensorManager.connectSensors(Sensor.SensorConnectMoment.APPLICATION_START);

		Logger.info("dradatro", "sensorMeasurementService::onCreate");
	}

	@Override
	public final synchronized void detach() {
		Logger.debug("dradatro", "SensorMeasurementService::onDestroy " + toString());
		this.sensorManager.destruct();
		this.context = null;
	}

	@Override
	public final synchronized void register(DradatroService service) {

		Logger.debug("dradatro", "SensorMeasurementService::registerEvent " + toString());

		service.registerEvent(this, SessionStartedEvent.class, EventMethod.SESSION_STARTED.getName(), true);
		service.registerEvent(this, StopSessionEvent.class, EventMethod.STOP_SESSION.getName(), true);
		service.registerEvent(this, SensorAvailableEvent.class, EventMethod.SENSOR_AVAILABLE.getName(), true);

		// These two bypass the merged service and its handler thread; EventManager calls the named
		// methods directly, and unregister removes them by class.
		EventManager.getInstance().register(this, EventMethod.SENSOR_CONFIGURATION_CHANGED.getName(), SensorConfigurationChangedEvent.class);

		EventManager.getInstance().register(this, EventMethod.RECEIVE_REMAINING_SENSOR_VALUES.getName(), ReceiveRemainingSensorValuesEvent.class);
	}

	@Override
	public final synchronized void unregister(DradatroService service) {

		Logger.debug("dradatro", "SensorMeasurementService::unregisterEvent " + toString());

		service.unregisterEvent(this, SessionStartedEvent.class, EventMethod.SESSION_STARTED.getName(), true);
		service.unregisterEvent(this, StopSessionEvent.class, EventMethod.STOP_SESSION.getName(), true);
		service.unregisterEvent(this, SensorAvailableEvent.class, EventMethod.SENSOR_AVAILABLE.getName(), true);
		EventManager.getInstance().unregister(this, SensorConfigurationChangedEvent.class);
		EventManager.getInstance().unregister(this, ReceiveRemainingSensorValuesEvent.class);

		// Uses the context kept from attach, which is why the service unregisters modules before
		// detaching them.
		GpsDataLogger.getInstance(this.context).close();
		this.sensorManager.unregisterObservers();
	}

	public final void onSessionStarted(SessionStartedEvent event) {
		Logger.info("dradatro", "SensorMeasurementService::onStartSession");
		// Resetting before connecting clears state left from a previous session.
		this.sensorManager.resetSensorsAndControllers();
		this.sensorManager.connectSensors(Sensor.SensorConnectMoment.SESSION_START);
	}

	public final void onStopSession(StopSessionEvent event) {
		Logger.info("dradatro", "SensorMeasurementService::onStopSession");

		// Both session groups are disconnected, including sensors tied to the first position; the
		// application-start group is not touched here.
		this.sensorManager.disconnectSensors(Sensor.SensorConnectMoment.SESSION_START);
		this.sensorManager.disconnectSensors(Sensor.SensorConnectMoment.SESSION_START_FIRST_POSITION);
	}

	public final void onSensorAvailable(SensorAvailableEvent event) {
		this.sensorManager.sensorAvailable(event);
	}

	public final void onSensorConfigurationChanged(SensorConfigurationChangedEvent event) {
		this.sensorManager.sensorConfigurationChanged(event);
	}

	public final void onReceiveRemainingSensorValues(ReceiveRemainingSensorValuesEvent event) {
		// The event's contents are not used; receiving it is enough to trigger the flush.
		this.sensorManager.flushRemainingSensorValues();
	}
}
