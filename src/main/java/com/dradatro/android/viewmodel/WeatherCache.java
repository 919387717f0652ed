/*
 * Keeps the most recent weather reading, together with the coordinates and timestamp it was taken
 * for, in one Setting per value. updateCache writes a whole reading and derives the stored compass
 * direction from the degree value, while updateTimestamp moves only the time forward. isCacheValid
 * rebuilds a Location from the stored coordinates and accepts the cache only while both the age of
 * the reading and its distance from the caller's location stay within limits. The getters read the
 * stored values back.
 */
package com.dradatro.android.viewmodel;

import android.location.Location;

import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.common.util.WeatherUtil;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.util.settings.Setting;

/**
 * Holds the last weather reading plus the position and time it belongs to, each in its own
 * Setting under the keys below; getters return the defaults until updateCache runs.
 */
public class WeatherCache
{
    private static final String TAG = WeatherCache.class.getSimpleName();

    private static final String KEY_LONGITUDE = "weather_lon";
    private static final String KEY_LATITUDE = "weather_lat";
    private static final String KEY_CONDITION = "weather_condition";
    private static final String KEY_TEMPERATURE = "weather_temperature";
    private static final String KEY_TIMESTAMP = "weather_timestamp";
    private static final String KEY_WIND_SPEED = "weather_wind_speed";
    private static final String KEY_WIND_DIRECTION = "weather_wind_direciton";
    private static final String KEY_RELATIVE_HUMIDITY = "weather_relative_humitidy";
    private static final String KEY_WIND_DIRECTION_DEGREE = "weather_wind_direction_deg";
    private static final String KEY_WEATHER = "weather_weather";
    /**
     * Largest distance, as returned by LocationDistanceUtil.distanceBetween, between the stored
     * position and the current one at which the cached reading is still accepted.
     */
    private static final int MAX_DIFFERENCE = 25000;

    /**
     * Default values: coordinates 0.0, temperature -300, -1 for condition, timestamp, wind speed,
     * humidity and degrees, North for the direction name and an empty weather string.
     */
    private final Setting<Double> longitude = new Setting<Double>(Double.class, KEY_LONGITUDE, 0.0d, Setting.mapperDouble);
    private final Setting<Double> latitude = new Setting<Double>(Double.class, KEY_LATITUDE, 0.0d, Setting.mapperDouble);
    private final Setting<Integer> condition = new Setting<Integer>(Integer.class, KEY_CONDITION, -1);
    private final Setting<Float> temperature = new Setting<Float>(Float.class, KEY_TEMPERATURE, -300.0f);
    /**
     * With the -1 default, the age computed in isCacheValid is the current time plus one
     * millisecond, so a never-written cache fails the age check for any timeout shorter than the
     * time since the epoch.
     */
    private final Setting<Long> timestamp = new Setting<Long>(Long.class, KEY_TIMESTAMP, -1l);
    private final Setting<Float> windSpeed = new Setting<Float>(Float.class, KEY_WIND_SPEED, -1f);
    /**
     * Stores the enum constant's name rather than the degrees; getWindDirection parses it back.
     */
    private final Setting<String> windDirection = new Setting<String>(String.class, KEY_WIND_DIRECTION, WeatherUtil.WindDirection.North.name());
    private final Setting<Float> relativeHumidity = new Setting<Float>(Float.class, KEY_RELATIVE_HUMIDITY, -1f);
    private final Setting<Integer> windDirectionDeg = new Setting<Integer>(Integer.class, KEY_WIND_DIRECTION_DEGREE, -1);
    private final Setting<String> weather = new Setting<String>(String.class, KEY_WEATHER, "");

    /**
     * Returns false for a null location without reading any setting. Otherwise the age is the
     * current time minus the stored timestamp, and the limit is the app's weatherTimeOut setting
     * times 1000, so that setting is read as seconds. For example, a timeout of 600 allows an age
     * up to 600000 ms, and a reading stored 300000 ms ago passes if the distance is at most 25000.
     */
    public boolean isCacheValid(Location currentLocation)
    {
        boolean isValid = false;
        if (currentLocation != null)
        {
            long currentTimestamp = System.currentTimeMillis();
            // Temporary Location carrying only the cached coordinates, so the distance helper can
            // compare it with the current one.
            Location lastValidLocation = new Location("tmp");
            lastValidLocation.setLongitude(this.longitude.get());
            lastValidLocation.setLatitude(this.latitude.get());

            long time = currentTimestamp - this.timestamp.get();
            float distance = LocationDistanceUtil.distanceBetween(lastValidLocation, currentLocation);
            // The negated form counts a NaN distance as within range. A stored timestamp in the
            // future gives a negative age, which also passes.
            isValid = time <= DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().weatherTimeOut.get() * 1000 && !(distance > MAX_DIFFERENCE);
            LogFacade.info(TAG, "check cache, valid: " + isValid);
        }
        return isValid;
    }

    public float getTemerature()
    {
        return this.temperature.get();
    }

    public int getCondition()
    {
        return this.condition.get();
    }

    public double getLatitude()
    {
        return this.latitude.get();
    }

    public double getLongitude()
    {
        return this.longitude.get();
    }

    public float getWindSpeed()
    {
        return this.windSpeed.get();
    }

    public WeatherUtil.WindDirection getWindDirection()
    {
        WeatherUtil.WindDirection dir;
        try
        {
            // valueOf throws for a name that matches no constant. The catch then falls back to
            // North, the same value as the setting's default.
            dir = WeatherUtil.WindDirection.valueOf(this.windDirection.get());
        }
        catch (Exception e)
        {
            dir = WeatherUtil.WindDirection.North;
        }
        return dir;
    }

    public float getRelativeHumidity()
    {
        return this.relativeHumidity.get();
    }

    /**
     * Writes every field of one reading, each through its own Setting. The compass direction is
     * not taken from the caller but computed from winddirectionDeg with WindDirection.fromDegrees,
     * so after this call the stored name matches the stored degrees.
     */
    public void updateCache(double latitude, double longitude, int condition, float temperature, float windspeed, int winddirectionDeg, long timestamp, float relativehumidity, String weather)
    {
        LogFacade.info(TAG, "update cache");
        this.latitude.set(latitude);
        this.longitude.set(longitude);
        this.condition.set(condition);
        this.temperature.set(temperature);
        this.windSpeed.set(windspeed);
        this.timestamp.set(timestamp);
        this.relativeHumidity.set(relativehumidity);
        this.windDirectionDeg.set(winddirectionDeg);
        WeatherUtil.WindDirection dir = WeatherUtil.WindDirection.fromDegrees(winddirectionDeg);
        this.windDirection.set(dir.name());
        this.weather.set(weather);
    }

    /**
     * Refreshes only the time, so the existing reading passes the age check in isCacheValid again
     * for another timeout period while its position and values stay unchanged.
     */
    public void updateTimestamp(long timestamp)
    {
        this.timestamp.set(timestamp);
    }

    public int getWindDirectionDeg()
    {
        return windDirectionDeg.get();
    }

    public String getWeather()
    {
        return weather.get();
    }
}
