/*
 * Wraps an Android Location as a sensor sample. Speed is read and written in km/h while the
 * Location keeps m/s. getClone gives a copy with its own Location object.
 */
package com.dradatro.android.data;

import android.location.Location;

import com.dradatro.android.sensor.Sensor;

/**
 * One location fix of a location source, with where in the session it lies.
 */
public class LocationData extends SensorData {
    private Location location;

    public LocationData() {
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /** Speed in km/h. */
    public void setSpeed(float speed) {
        if (location != null) {
            // 18 km/h is stored as 18 / 3.6 = 5 m/s on the fix. Without a location the call does
            // nothing.
            location.setSpeed(speed / 3.6f);
        }
    }

    public LocationData(long sensorTimestamp, Location location, Sensor.SourceType sourceType) {
        // The sample's timestamp is the fix time when there is a fix, else the given time.
        // sensorTimestamp is then reset to the given time, because the super constructor copied
        // the fix time into it.
        super(location != null ? location.getTime() : sensorTimestamp, sourceType);
        this.sensorTimestamp = sensorTimestamp;
        this.location = location;
    }

    public LocationData(Location location, Sensor.SourceType sourceType) {
        // location must be non-null here, since its time is read before delegating.
        this(location.getTime(), location, sourceType);
    }

    public Location getLocation() {
        return location;
    }

    /** Speed in km/h (the fix's m/s). */
    public float getSpeed() {
        return location != null ? location.getSpeed() * 3.6f : 0f;
    }

    public LocationData getClone() {
        LocationData clone = new LocationData(sensorTimestamp, location != null ? new Location(location) : null, sourceType);
        // Copied after construction because the constructor may have set timestamp from the fix
        // time instead.
        clone.timestamp = timestamp;
        clone.duration = duration;
        clone.distance = distance;
        return clone;
    }
}
