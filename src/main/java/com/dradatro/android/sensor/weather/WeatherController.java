/*
 * Routes weather readings into the sensor pipeline by wrapping each received WeatherEvent in a
 * ProcessedSensorEvent that carries the same WeatherData, and firing it asynchronously through the
 * EventManager. A single source type is configured, both as the initial current source and as the
 * sole entry of the source order.
 */
package com.dradatro.android.sensor.weather;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.WeatherData;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.WeatherEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.Sensor.SourceCategory;
import com.dradatro.android.sensor.Sensor.SourceType;
import com.dradatro.android.sensor.SensorController;

import java.util.ArrayList;
import java.util.List;

public class WeatherController extends SensorController<WeatherEvent, ProcessedSensorEvent, WeatherData>
{

	public WeatherController()
	{
		super( Sensor.SourceCategory.WEATHER, ProcessedSensorEvent.class );
		currentSource = SourceType.WUNDERGROUND_WEATHER_ONLINE;
	}

	@Override
	public void afterPropertiesSet() {

	}

	@Override
	protected long onSensorValueReceivedInternally( WeatherEvent sensorEvent, SourceType sourceType, SourceCategory sourceCategory )
	{
		// Reuses the incoming WeatherData as the payload rather than deriving a new value from it.
		ProcessedSensorEvent<WeatherData> event = new ProcessedSensorEvent<WeatherData>(sensorEvent, sensorEvent.getSensorData(), true);
		EventManager.getInstance().fireAsync( event );

		// The returned value is the reading's own timestamp, not the time it was received here.
		return sensorEvent.getSensorData().getTimestamp();
	}

	@Override
	public void invalidateSensorValue()
	{
		//nothing to invalidate
	}

	@Override
	public List<SourceType> getSourceOrder()
	{
		// A new list is built on each call, so a caller that changes it does not affect later
		// results.
		ArrayList<SourceType> arrayList = new ArrayList<SourceType>();
		arrayList.add( SourceType.WUNDERGROUND_WEATHER_ONLINE );
		return arrayList;
	}
}
