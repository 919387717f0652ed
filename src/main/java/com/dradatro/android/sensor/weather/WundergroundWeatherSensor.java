/*
 * Fetches current weather conditions for the last known location from a web service and publishes
 * them as WeatherEvents. Location updates arrive through onPropertyChanged into
 * onLocationReceived, which stores a copy and counts them. The framework then calls flush, which
 * either returns a Runnable or publishes cached values at once and returns null. The Runnable runs
 * the HTTP query, parses the JSON, maps it to WeatherData, publishes it and refreshes the
 * WeatherCache. currentLocation is shared between threads and is taken and cleared under the
 * instance lock before use.
 */
package com.dradatro.android.sensor.weather;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.data.WeatherData;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.WeatherEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.pro2.DradatroApplication;
import com.dradatro.android.sensor.DependentSensor;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.Sensor.SensorQuality.SourceQuality;
import com.dradatro.android.sensor.Sensor.SourceType;
import com.dradatro.android.sensor.weather.data.WundergroundDataResponse;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.sun.SunTimes;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.WeatherCache;
import com.dradatro.android.webservice.HttpRequestTypes.HttpMethod;
import com.dradatro.android.webservice.WebserviceRequest;
import com.dradatro.android.webservice.Webservice;

import gueei.binding.IObservable;
import gueei.binding.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class WundergroundWeatherSensor extends DependentSensor<WeatherEvent, ProcessedSensorEvent>
{

	/**
	 * Poll interval in milliseconds, used until at least two locations have arrived, so the first
	 * weather can appear 5 seconds after start.
	 */
	private static final int FIRST_UPDATE_INTERVAL = 5000;
	/**
	 * Regular poll interval once two or more locations have been received: 900000 ms, or 15
	 * minutes.
	 */
	private static final int UPDATE_INTERVAL = 900000;
	/**
	 * One regular interval plus one minute (960000 ms), so the timeout is always longer than the
	 * regular poll interval.
	 */
	private static final int SENSOR_TIMEOUT = UPDATE_INTERVAL + 60000;
	/**
	 * The {lang} placeholder is replaced on each request with the upper-cased language resource,
	 * and the location plus ".json" is appended.
	 */
	protected static final String WUNDERGROUND_WEATHER_BASEURL = "http://api.wunderground.com/api/YOUR_API_KEY/conditions/lang:{lang}/q/";
	/**
	 * Counts locations received since the last reset; getUpdateInterval reads it to choose between
	 * the two poll intervals.
	 */
	private Integer locationCount = Integer.valueOf( 0 );
	private Location currentLocation;
	/**
	 * Static, so it is shared by all instances, and incremented after each successful query; once
	 * it is above zero and a session is running, flush publishes cached values instead of
	 * querying.
	 */
	private static int requestCount = 0;
	private final ConnectivityManager connectivityManager;
	private final WeatherCache weatherCache;

	public WundergroundWeatherSensor( Context context, Observable<ProcessedSensorEvent> locationDataObservable )
	{
		super( Sensor.SourceCategory.WEATHER, Sensor.SourceType.GOOGLE_WEATHER_ONLINE, Sensor.SensorConnectMoment.APPLICATION_START, WeatherEvent.class, locationDataObservable );
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		weatherCache = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().getWeatherCache();
	}

	protected void onLocationReceived( ProcessedSensorEvent<LocationData> locationEvent )
	{
		// Null events and events without a location are ignored, and the previously stored
		// location stays in place.
		if (locationEvent != null && locationEvent.getSensorData().getLocation() != null)
		{
			synchronized (this)
			{
				// Copies the Location so that later changes to the event's object do not alter the
				// stored one.
				currentLocation = new Location( locationEvent.getSensorData().getLocation() );
				locationCount++;
			}
		}
	}

	protected WundergroundDataResponse kickOffWeatherQuery( String locationString )
	{
		// Stays null on a non-200 response code or on any exception, and the caller treats null as
		// no new data.
		WundergroundDataResponse dataResponse = null;
		try
		{
			LogFacade.info("dradatro", "wundergroundWeatherSensor::kickOffWeahterQuery");
			Context appContext = DradatroApplication.getInstance().getApplicationContext();
			String lang = appContext.getResources().getString( R.string.wunderground_language );
			// For example, a language resource of "de" yields lang:DE in the URL.
			String baseUrl = WUNDERGROUND_WEATHER_BASEURL.replace( "{lang}", lang.toUpperCase() );
			WebserviceRequest webserviceRequest = new WebserviceRequest( baseUrl + locationString + ".json" );
			Hashtable<String, String> headerFields = Webservice.getDefaultHeaders();
			// Adds the JSON content type to the default headers before every header is copied into
			// the request.
			headerFields.put( "content-type", "application/json" );

			Enumeration<String> keys = headerFields.keys();
			while (keys.hasMoreElements())
			{
				String key = keys.nextElement();
				webserviceRequest.addHeader( key, headerFields.get( key ) );
			}

			webserviceRequest.execute( HttpMethod.GET );
			int returnCode = webserviceRequest.getResponseCode();
			if (returnCode == 200)
			{
				// The response is cast to String; any other type throws a ClassCastException,
				// which is caught below and leaves the result null.
				String result = (String) webserviceRequest.getResponse();
				LogFacade.info("dradatro", result);
				Gson gson = new GsonBuilder().create();
				dataResponse = gson.fromJson( result, WundergroundDataResponse.class );
			}
		}
		catch (Exception e)
		{
			LogFacade.error("dradatro", null, e);
		}

		return dataResponse;
	}

	// 0 = no data, 1 = sunny, 2 = cloudy, 3 = rainy, 4 = snowy
	private int mapWundergroundWeatherCondition(String condition)
	{
		// Categories are tested in order and the first match wins. For example, "chancerain"
		// contains "rain" and maps to 3, while "partlycloudy" fails every earlier test and maps to
		// 1; any unmatched string stays 0.
		int result = 0;

		if (condition != null)
		{
			// Only the exact string "cloudy" matches here, while "fog" and "mostlycloudy" match as
			// substrings.
			if (condition.equals("cloudy") || condition.contains("fog") || condition.contains("mostlycloudy") )
			{
				result = 2;
			}
			else if (condition.contains("rain") || condition.contains("tstorms") || condition.contains("tstorm") )
			{
				result = 3;
			}
			else if (condition.contains("flurries") || condition.contains("sleet") || condition.contains("snow"))
			{
				result = 4;
			}
			else if (condition.contains("clear") || condition.contains("hazy") || condition.contains("mostlysunny") || condition.contains("partlysunny") || condition.contains("sunny") || condition.contains("partlycloudy"))
			{
				result = 1;
			}
		}

		return result;
	}

	@Override
	public List<Integer> getReconnectIntervals()
	{
		// A single reconnect interval of 120000 ms, which is 2 minutes.
		List<Integer> fList = new ArrayList<Integer>();
		fList.add( Integer.valueOf( 120000 ) );
		return fList;
	}

	@Override
	public int getAutomaticReconnectInterval()
	{
		return 0;
	}

	@Override
	public int getTimeout()
	{
		return SENSOR_TIMEOUT;
	}

	@Override
	public int getUpdateInterval()
	{
		// Example: after the first location, locationCount is 1, so polling stays at 5000 ms; from
		// the second location on it switches to 900000 ms.
		return locationCount < 2 ? FIRST_UPDATE_INTERVAL : UPDATE_INTERVAL;
	}

	@Override
	public boolean disconnectIfMoreImportantIsAvailable()
	{
		return true;
	}

	@Override
	public void reset()
	{
		super.reset();
		// Clearing the location and count returns the sensor to the short first interval, and
		// flush produces nothing until a new location arrives.
		currentLocation = null;
		locationCount = 0;
	}

	@Override
	public boolean isFlushable()
	{
		return true;
	}

	@Override
	public Runnable flush()
	{
		Runnable result;
		// No weather is produced while the weather feature is locked, whatever the location.
		if ( !( (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration() ).isWeatherFeatureUnlocked() )
		{
			result = null;
		}
		else if (currentLocation == null)
		{
			result = null;
		}
		else
		{


			// Captured when flush runs, before any query, so the published WeatherData and the
			// cache update share it even though the query runs later inside the Runnable.
			final long timestamp = System.currentTimeMillis();
			// Forced mode needs at least one successful query in this process and a running
			// session; in that mode flush publishes cached values instead of querying.
			final boolean performForcedUpdate = requestCount > 0 && ApplicationStatus.getInstance().getProjectConfiguration().isSessionRunning();

			// A query is prepared only when the cache is not valid for this location and forced
			// mode is off; otherwise the cached values are published directly.
			if ( !weatherCache.isCacheValid( currentLocation ) && !performForcedUpdate )
			{
				// Without connectivity no Runnable is returned and currentLocation is kept, so the
				// next flush can try again.
				if ( !DradatroUtils.isConnected( connectivityManager ) )
				{	LogFacade.info("dradatro", "WundergroundWeatherSensor:flush, network not available");
					return null;
				}

				result = new Runnable() {
					@Override
					public void run()
					{
						try
						{
							Location locationToQuery;
							// Takes and clears the location under the same lock that
							// onLocationReceived uses, so a location that arrives during the query
							// is kept for the next flush.
							synchronized ( WundergroundWeatherSensor.this )
							{
								locationToQuery = currentLocation;
								currentLocation = null;
							}

							if (locationToQuery != null)
							{
								String locationString = locationToQuery.getLatitude() + "," + locationToQuery.getLongitude();
								WundergroundDataResponse wundergroundDataResponse = kickOffWeatherQuery( locationString );
								if (wundergroundDataResponse != null)
								{
									int condition = mapWundergroundWeatherCondition( wundergroundDataResponse.getCurrentObservation().getCondition() );
									// Values are rounded to whole numbers. Relative humidity
									// arrives as text with a percent sign, so "65%" becomes 65.0.
									float temperature = Math.round( wundergroundDataResponse.getCurrentObservation().getTemperature() );
									int windSpeed = Math.round( wundergroundDataResponse.getCurrentObservation().getWindSpeed() );
									float relativeHumidity = Math.round( Float.parseFloat( wundergroundDataResponse.getCurrentObservation().getRelativeHumidity().replaceAll( "%", "" ) ) );
									int windDegree = wundergroundDataResponse.getCurrentObservation().getWindDegree();

									WeatherData weatherData = createWeatherData( locationToQuery, temperature, windSpeed, windDegree, condition, timestamp, relativeHumidity,  wundergroundDataResponse.getCurrentObservation().getWeather() );
									// Both current and overall quality are set to MODERATE for a
									// successful reading.
									sensorQuality.setCurrentQuality( SourceQuality.MODERATE );
									sensorQuality.setQuality( SourceQuality.MODERATE );
									set( new WeatherEvent( SourceType.WUNDERGROUND_WEATHER_ONLINE, weatherData ) );
									weatherCache.updateCache( locationToQuery.getLatitude(), locationToQuery.getLongitude(), condition, temperature, windSpeed, windDegree, timestamp, relativeHumidity, wundergroundDataResponse.getCurrentObservation().getWeather() );
									// Incremented only after publishing and caching succeed, so
									// forced mode can begin only after the first real result.
									requestCount++;
								}
							}
						}
						catch ( Throwable ex )
						{	LogFacade.error("dradatro", "undefined error for weather sensor", ex);
							// Any failure, such as a parse error or a missing observation, marks
							// the sensor INVALID instead of escaping from the Runnable.
							sensorQuality.setCurrentQuality( SourceQuality.INVALID );
							sensorQuality.setQuality( SourceQuality.INVALID );
						}
					}
				};
			}
			else
			{
				final Location locationToQuery;

				synchronized ( WundergroundWeatherSensor.this )
				{
					locationToQuery = currentLocation;
					currentLocation = null;
				}

				// Publishes the cached values with the current timestamp and with sun times
				// computed for the location that was taken.
				WeatherData weatherData = createWeatherData( locationToQuery, weatherCache.getTemerature(), weatherCache.getWindSpeed(), weatherCache.getWindDirectionDeg(), weatherCache.getCondition(), timestamp, weatherCache.getRelativeHumidity(), weatherCache.getWeather() );
				sensorQuality.setCurrentQuality( SourceQuality.MODERATE );
				sensorQuality.setQuality( SourceQuality.MODERATE );
				set( new WeatherEvent( SourceType.WUNDERGROUND_WEATHER_ONLINE, weatherData ) );

				if (performForcedUpdate)
				{
					// In forced mode only the cache timestamp is refreshed; its values are left as
					// they were.
					weatherCache.updateTimestamp( timestamp );
				}

				// Nothing remains to run asynchronously, because the event has already been
				// published.
				result = null;
			}
		}

		return result;
	}

	@Override
	public boolean isLocationDependent()
	{
		return true;
	}

	@Override
	public boolean observeSensorStatus()
	{
		return false;
	}

	@Override
	public void onPropertyChanged( IObservable<?> locationObservable, Collection<Object> initiators )
	{
		// The unchecked cast assumes that the observed value holds location data.
		onLocationReceived( (ProcessedSensorEvent<LocationData>) locationObservable.get() );
	}

	private WeatherData createWeatherData( Location locationToQuery, float temperature, float windSpeed, int windDirectionDegree, int condition, long timestamp, float relativeHumidity, String weather )
	{
		WeatherData weatherData;
		// Sunrise and sunset are computed for today at the given location, in the device's default
		// time zone.
		Calendar today = Calendar.getInstance();
		SunTimes sunTimes = new SunTimes(locationToQuery, today.getTimeZone());
		Calendar sunrise = sunTimes.sunrise(today);
		Calendar sunset = sunTimes.sunset(today);

		// Temperature is rounded once more, so a value such as 21.6 becomes 22.0 even when it
		// comes from the cache.
		weatherData = new WeatherData(timestamp, null, windDirectionDegree, Float.valueOf( Math.round(temperature) ), condition, sunrise, sunset, relativeHumidity, weather);
		weatherData.setWindSpeed(windSpeed);

		return weatherData;
	}
}
