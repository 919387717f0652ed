/*
 * Holds a longitude, latitude and altitude as floats with plain getters and setters. Nothing
 * checks their ranges, so the unknown-altitude markers pass through unchanged.
 */
package com.dradatro.android.data;

import java.io.Serializable;

/**
 * A position in degrees with its altitude in metres (Short.MIN_VALUE or -1 when unknown).
 */
public class GpsCoordinate implements Serializable {
    private float longitude;
    private float latitude;
    private float altitude;

    /**
     * Leaves all three values at 0, the same as a real position at 0, 0 with altitude 0.
     */
    public GpsCoordinate() {
    }

    public GpsCoordinate(float longitude, float latitude, float altitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }
}
