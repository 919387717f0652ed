/*
 * Maps the weather service's JSON answer with Gson. The top-level current_observation object
 * becomes a CurrentObservation, whose private fields are filled from the keys named in the
 * SerializedName annotations and exposed by getters only.
 */
package com.dradatro.android.sensor.weather.data;

import com.google.gson.annotations.SerializedName;

/**
 * The current conditions answer of the weather service (the fields the weather sensor reads).
 */
public class WundergroundDataResponse {

    /**
     * Gson sets these private fields by reflection; a key missing from the JSON leaves a String
     * null and a number 0.
     */
    public static class CurrentObservation {
        @SerializedName("icon")
        private String condition;
        @SerializedName("weather")
        private String weather;
        @SerializedName("temp_c")
        private float temperature;
        @SerializedName("wind_kph")
        private float windSpeed;
        @SerializedName("wind_degrees")
        private int windDegree;
        @SerializedName("relative_humidity")
        private String relativeHumidity;

        public String getCondition() {
            return condition;
        }

        public String getWeather() {
            return weather;
        }

        public float getTemperature() {
            return temperature;
        }

        public float getWindSpeed() {
            return windSpeed;
        }

        public int getWindDegree() {
            return windDegree;
        }

        public String getRelativeHumidity() {
            return relativeHumidity;
        }
    }

    /**
     * Null when the answer has no current_observation, so callers must check getCurrentObservation
     * before reading fields.
     */
    @SerializedName("current_observation")
    private CurrentObservation currentObservation;

    public CurrentObservation getCurrentObservation() {
        return currentObservation;
    }
}
