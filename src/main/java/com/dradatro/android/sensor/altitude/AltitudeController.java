/*
 * Receives altitude events from the GPS and online elevation sources, corrects and filters them,
 * and republishes each one through EventManager as a ProcessedSensorEvent. Online readings fill a
 * small buffer of altitude deltas. The average of that buffer is subtracted from later GPS
 * readings. Both paths then pass through the AltitudeFilter added in the constructor.
 */
package com.dradatro.android.sensor.altitude;

import android.content.Context;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.events.sensor.AltitudeEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.sensor.Sensor.SourceCategory;
import com.dradatro.android.sensor.Sensor.SourceType;
import com.dradatro.android.sensor.SensorController;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.List;

public class AltitudeController extends SensorController<AltitudeEvent, ProcessedSensorEvent, AltitudeData> {
	private static final int DELTA_BUFFER_SIZE = 3;

	/**
	 * Ring buffer of the latest three deltas, where 0 marks an empty slot that averaging skips.
	 * pos is the next slot to overwrite.
	 */
	private final float[] deltabuffer = new float[DELTA_BUFFER_SIZE];
	private int pos;

	public AltitudeController(Context context) {
		super(SourceCategory.ALTITUDE, ProcessedSensorEvent.class);
		this.addFilter(new AltitudeFilter());
	}

	@Override
	protected long onSensorValueReceivedInternally(AltitudeEvent sensorEvent, SourceType currentSensor, SourceCategory category) {
		long ret = -1;
		SourceType source = sensorEvent.getSensorType();
		// Any other source type returns -1 as the timestamp.
		switch (source) {
			case ALTITUDE_GPS:
				ret = onGpsAltitudeReceived(sensorEvent, source, category);
				break;
			case ALTITUDE_CANYON20:
				ret = onOnlineAltitudeReceived(sensorEvent, source, category);
				break;
		}

		return ret;
	}

	private long onGpsAltitudeReceived(AltitudeEvent sensorEvent, SourceType source, SourceCategory category) {
		AltitudeData sensorData = sensorEvent.getSensorData();
		float val = sensorData.getAltitude();
		
		// Example: GPS reads 520 and the average delta is 20, so 500 goes on to the filter. With
		// an empty buffer the average is 0 and the value passes unchanged.
		sensorData.setAltitude(val-getAvgAltitudeDelta());
		LogFacade.verbose("altitude", "original gps value: " + val + " corrected value: " + sensorData.getAltitude() + " delta: " + getAvgAltitudeDelta());

		sensorData = applyFilter(sensorData);

		ProcessedSensorEvent processedSensorEvent = new ProcessedSensorEvent<AltitudeData>(source, category, sensorData, 3, true);
		EventManager.getInstance().fireAsync(processedSensorEvent);

		return sensorData.getTimestamp();
	}

	private long onOnlineAltitudeReceived(AltitudeEvent sensorEvent, SourceType source, SourceCategory category) {
		LogFacade.info("dradatro", "onOnlineAltitudeReceived, currentSource: " + currentSource);
		AltitudeData altitudeData = processOnlineAltitudeData(sensorEvent.getSensorData());
		long ts = altitudeData.getTimestamp();

		ProcessedSensorEvent<AltitudeData> processedSensorEvent = new ProcessedSensorEvent<AltitudeData>(source, category, altitudeData, 3, true);
		EventManager.getInstance().fireAsync(processedSensorEvent);
		return ts;
	}

	private AltitudeData processOnlineAltitudeData(AltitudeData altitudeData) {
		// Adding the delta back to the elevation gives the raw GPS altitude: elevation 500 with
		// delta 30 gives 530. A zero or negative sum leaves the buffer untouched.
		float gpsAltitude = altitudeData.getAltitudeDelta() + altitudeData.getAltitude();
		if (gpsAltitude > 0) addAltitudeDeltaToBuffer(altitudeData.getAltitudeDelta());

		LogFacade.verbose("altitude", "gps altitude: " + gpsAltitude + " corrected altitude: " + altitudeData.getAltitude() + " avgDelta: " + getAvgAltitudeDelta());
		AltitudeData filteredAltitude = applyFilter(altitudeData);

		return filteredAltitude;
	}

	private int getAvgAltitudeDelta() {
		int u = 0;
		int avg = 0;

		for (int i=0; i<DELTA_BUFFER_SIZE; i++) {
			// Zero slots count as empty, so a true delta of 0 is never averaged. Because avg is an
			// int, each += truncates: deltas 2.5 and 3.5 give 2, then 5, and 5 divided by 2 gives
			// 2.
			if (deltabuffer[i] != 0) {
				avg+=deltabuffer[i];
				u++;
			}
		}
		if (u > 0) {
			avg /= u;
		}

		return avg;
	}

	private void addAltitudeDeltaToBuffer(float altitudeDelta) {
		deltabuffer[pos] = altitudeDelta;
		// Wraps after the last index, so slots are overwritten oldest first.
		if (pos == (DELTA_BUFFER_SIZE-1)) pos = 0;
		else pos++;
	}

	@Override
	public void resetSensorController() {
		super.resetSensorController();
		// While a session runs, the learned deltas survive the reset. Outside a session they are
		// cleared.
		if (!isSessionRunning) {
			reset();
		}
	}
	
	public void reset() {
		for (int i=0; i<deltabuffer.length; i++) {
			deltabuffer[i] = 0f;
		}
		pos = 0;
	}

	@Override
	public List<SourceType> getSourceOrder() {
		List<SourceType> sourceOrder = new ArrayList<SourceType>();
		// Only one source is ever listed: online elevation when the setting is on, otherwise GPS.
		boolean onlineHeightCalculation = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().useDradatroElevationService.get();
		if (!onlineHeightCalculation) {
			sourceOrder.add(SourceType.ALTITUDE_GPS);
		}
		else {
			sourceOrder.add(SourceType.ALTITUDE_CANYON20);
		}
		return sourceOrder;
	}

	@Override
	public void invalidateSensorValue() {

	}

	@Override
	public void flushRemainingValues() {

	}

	@Override
	public void afterPropertiesSet() {

	}
}
