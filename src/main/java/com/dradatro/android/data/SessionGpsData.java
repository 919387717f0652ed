/*
 * Records one trace point of a session with both a system time and the fix time. It declares its
 * own longitude, latitude and altitude fields, which hide those of GpsCoordinate. Its getters and
 * setters override the parent's and use these fields, so code holding it as a GpsCoordinate still
 * sees the point's values. The Location-based and full-value constructors delegate to the
 * seven-argument one, then fill in position, accuracy and speed.
 */
package com.dradatro.android.data;

import android.location.Location;

/**
 * One point of a session's gps trace: position, accuracy, speed, and where in the session it lies
 * (run time, distance, elevation gain and loss so far).
 */
public class SessionGpsData extends GpsCoordinate {
    /**
     * Set only through the seven-argument chain or setInternalSessionId. The eleven-argument
     * constructor leaves it 0.
     */
    private long internalSessionId;
    private long systemTimestamp;
    private long locationTimestamp;
    private float longitude;
    private float latitude;
    private float altitude;
    private int accuracy;
    private float speed;
    private int runTime;
    private float distance;
    private float elevationGain;
    private float elevationLoss;

    public SessionGpsData() {
    }

    /**
     * A record of a stored trace; the timestamps are the system and the location time.
     */
    public SessionGpsData(long systemTimestamp, long locationTimestamp, float longitude, float latitude, float altitude, short accuracy, float speed, int runTime, int distance, short elevationGain, short elevationLoss) {
        // Accuracy and both elevation values arrive as short and distance as int, widened into the
        // int and float fields. internalSessionId is not among the arguments.
        this.systemTimestamp = systemTimestamp;
        this.locationTimestamp = locationTimestamp;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.speed = speed;
        this.runTime = runTime;
        this.distance = distance;
        this.elevationGain = elevationGain;
        this.elevationLoss = elevationLoss;
    }

    /**
     * A point taken from a location fix; systemTimestamp is when it was recorded.
     */
    public SessionGpsData(Location location, int runTime, float distance, long systemTimestamp, float elevationGain, float elevationLoss, long internalSessionId) {
        // location must be non-null, and its fix time becomes locationTimestamp. Delegating first
        // lets the lines below overwrite the position fields the base constructor left at 0.
        this(runTime, distance, systemTimestamp, location.getTime(), elevationGain, elevationLoss, internalSessionId);
        // The fix's double coordinates are narrowed to float.
        this.longitude = (float) location.getLongitude();
        this.latitude = (float) location.getLatitude();
        this.altitude = (float) location.getAltitude();
        // Casting the float accuracy to int drops the fraction, so 4.7 m is stored as 4.
        this.accuracy = (int) location.getAccuracy();
        // The fix's speed is kept as given, in m/s, without conversion.
        this.speed = location.getSpeed();
    }

    /**
     * A point with every value given, e.g. one made from a heart rate sample (at 0, 0) where a
     * session has no gps trace.
     */
    public SessionGpsData(float longitude, float latitude, float altitude, float speed, int runTime, float distance, long systemTimestamp, long locationTimestamp,
                          int accuracy, float elevationGain, float elevationLoss, long internalSessionId) {
        // Base values are set first, then position, speed and accuracy exactly as passed.
        this(runTime, distance, systemTimestamp, locationTimestamp, elevationGain, elevationLoss, internalSessionId);
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.speed = speed;
        this.accuracy = accuracy;
    }

    public SessionGpsData(int runTime, float distance, long systemTimestamp, long locationTimestamp, float elevationGain, float elevationLoss, long internalSessionId) {
        // Longitude, latitude, altitude, accuracy and speed stay 0 when this constructor is used
        // alone.
        this.runTime = runTime;
        this.distance = distance;
        this.systemTimestamp = systemTimestamp;
        this.locationTimestamp = locationTimestamp;
        this.elevationGain = elevationGain;
        this.elevationLoss = elevationLoss;
        this.internalSessionId = internalSessionId;
    }

    public GpsCoordinate getGpsCoordinate() {
        // Each call builds a new GpsCoordinate from this class's own fields, so changing it leaves
        // this point unchanged.
        return new GpsCoordinate(longitude, latitude, altitude);
    }

    public long getInternalSessionId() {
        return internalSessionId;
    }

    public void setInternalSessionId(long internalSessionId) {
        this.internalSessionId = internalSessionId;
    }

    public long getSystemTimestamp() {
        return systemTimestamp;
    }

    public void setSystemTimestamp(long systemTimestamp) {
        this.systemTimestamp = systemTimestamp;
    }

    public long getLocationTimestamp() {
        return locationTimestamp;
    }

    public void setLocationTimestamp(long locationTimestamp) {
        this.locationTimestamp = locationTimestamp;
    }

    /**
     * Overrides GpsCoordinate's getter and returns the field declared here, not the parent's.
     */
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

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getRunTime() {
        return runTime;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getElevationGain() {
        return elevationGain;
    }

    public void setElevationGain(float elevationGain) {
        this.elevationGain = elevationGain;
    }

    public float getElevationLoss() {
        return elevationLoss;
    }

    public void setElevationLoss(float elevationLoss) {
        this.elevationLoss = elevationLoss;
    }
}
