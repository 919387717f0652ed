/*
 * Holds one weather sample from the online weather source, which the constructor fixes as its
 * SensorData source type. Most values are set once at construction; only the condition code and
 * the wind speed can be changed later through setters. isNight decides day or night by comparing
 * the sample's own timestamp (or the current time when that is not positive) with the stored
 * sunrise and sunset.
 */
package com.dradatro.android.data;

import com.dradatro.android.sensor.Sensor;

import java.util.Calendar;

/**
 * Weather at the session's position: temperature (°C), condition code, wind, humidity and the
 * day's sunrise and sunset.
 */
public class WeatherData extends SensorData {
    private String windDirection;
    private int windDirectionDeg;
    private Float degreeCelsius;
    private int condition;
    private Calendar sunRise;
    private Calendar sunSet;
    /**
     * Boxed from the float constructor argument, so it is never null once the object exists.
     */
    private Float relativeHumidity;
    private String weather;
    /**
     * Not a constructor argument, so it stays null until setWindSpeed is called.
     */
    private Float windSpeed;

    public WeatherData(long timestamp, String windDirection, int windDirectionDeg, Float degreeCelsius, int condition, Calendar sunRise, Calendar sunSet, float relativeHumidity, String weather) {
        super(timestamp, Sensor.SourceType.WUNDERGROUND_WEATHER_ONLINE);
        this.windDirection = windDirection;
        this.windDirectionDeg = windDirectionDeg;
        this.degreeCelsius = degreeCelsius;
        this.condition = condition;
        this.sunRise = sunRise;
        this.sunSet = sunSet;
        this.relativeHumidity = relativeHumidity;
        this.weather = weather;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public int getWindDirectionDeg() {
        return windDirectionDeg;
    }

    public Float getDegreeCelsius() {
        return degreeCelsius;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public Calendar getSunRise() {
        return sunRise;
    }

    public Calendar getSunSet() {
        return sunSet;
    }

    public Float getRelativeHumidity() {
        return relativeHumidity;
    }

    public String getWeather() {
        return weather;
    }

    public Float getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(Float windSpeed) {
        this.windSpeed = windSpeed;
    }

    /**
     * Night is before sunrise or after sunset of the sample's time; without sun times it is day.
     */
    public boolean isNight() {
        if (sunRise == null || sunSet == null) {
            return false;
        }
        // Only the clock time in sunrise's time zone counts and seconds are dropped, so the date
        // carried by the sun times doesn't matter.
        Calendar time = Calendar.getInstance(sunRise.getTimeZone());
        time.setTimeInMillis(timestamp > 0 ? timestamp : System.currentTimeMillis());
        int minutes = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
        int rise = sunRise.get(Calendar.HOUR_OF_DAY) * 60 + sunRise.get(Calendar.MINUTE);
        int set = sunSet.get(Calendar.HOUR_OF_DAY) * 60 + sunSet.get(Calendar.MINUTE);
        // Example: sunrise 06:30 is 390, sunset 20:15 is 1215, and a sample at 05:10 (310) is
        // night; a sample at 20:15 is still day because the test is strictly greater than.
        return minutes < rise || minutes > set;
    }
}
