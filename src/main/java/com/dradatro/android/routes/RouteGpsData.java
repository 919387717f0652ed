package com.dradatro.android.routes;

/**
 * One point of a route's trace: position, altitude, and the distance, elevation gain and loss
 * from the route's start.
 */
public class RouteGpsData {
    private float longitude;
    private float latitude;
    private float altitude;
    private int distance;
    private short elevationGain;
    private short elevationLoss;

    public RouteGpsData() {
    }

    public RouteGpsData(float longitude, float latitude, float altitude, int distance, int elevationGain, int elevationLoss) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.distance = distance;
        this.elevationGain = (short) elevationGain;
        this.elevationLoss = (short) elevationLoss;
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

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public short getElevationGain() {
        return elevationGain;
    }

    public void setElevationGain(short elevationGain) {
        this.elevationGain = elevationGain;
    }

    public short getElevationLoss() {
        return elevationLoss;
    }

    public void setElevationLoss(short elevationLoss) {
        this.elevationLoss = elevationLoss;
    }
}
