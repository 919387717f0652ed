/*
 * Rewraps each speed-and-cadence sample as a cadence event and fires it asynchronously through the
 * shared event manager. Invalidation instead fires a placeholder sample with zero speed and a
 * cadence of -1. The receive hook returns the sample's timestamp, or -1 when its cadence is -1.
 */
package com.dradatro.android.sensor.cadence;

import com.dradatro.android.ble.internal.sensor.data.CombinedBikeData;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SpeedAndCadenceSampleEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorController;

import java.util.ArrayList;
import java.util.List;

public class SpeedAndCadenceController extends
		SensorController<SpeedAndCadenceSampleEvent, ProcessedSensorEvent, CombinedBikeData> {

	public SpeedAndCadenceController() {
		super(Sensor.SourceCategory.CADENCE, ProcessedSensorEvent.class);
	}

	@Override
	public List<Sensor.SourceType> getSourceOrder() {
		// A fresh empty list each call, so this controller ranks no source type above another.
		return new ArrayList<Sensor.SourceType>();
	}

	@Override
	public void invalidateSensorValue() {
		LogFacade.verbose("dradatro", "SpeedAndCadenceController::allSensorsInvalid");
		// Placeholder values in the same order the sensor uses: timestamp, speed 0, cadence -1,
		// crank total 0, wheel total 0, distance 0.
		CombinedBikeData data = new CombinedBikeData(System.currentTimeMillis(), 0, -1, 0, 0,
				0);
		ProcessedSensorEvent sensorEvent = new ProcessedSensorEvent(getCurrentSource(),
				Sensor.SourceCategory.CADENCE, data, 3, true);
		EventManager.getInstance().fireAsync(sensorEvent);
	}

	@Override
	public void afterPropertiesSet() {
	}

	@Override
	protected long onSensorValueReceivedInternally(
			SpeedAndCadenceSampleEvent newSensorData, Sensor.SourceType sourceType,
			Sensor.SourceCategory sourceCategory) {
		
		LogFacade.info("dradatro", "SpeedAndCadenceController::onSensorValueReceived: "+newSensorData);
		
		ProcessedSensorEvent sensorEvent = new ProcessedSensorEvent(sourceType, sourceCategory,
				newSensorData.getSensorData(), 3, true);

		EventManager.getInstance().fireAsync(sensorEvent);
		// -1 is the marker the sensor writes when it rejects a crank delta, so such samples are
		// still fired but report -1 instead of their timestamp.
		if (-1 == newSensorData.getSensorData().getCadence())
			return -1;
		else
			return newSensorData.getSensorData().getTimestamp();
	}

}
