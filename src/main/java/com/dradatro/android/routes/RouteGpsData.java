/*
 * One sample of a route's trace, which extends GpsCoordinate with the distance and the elevation
 * gain and loss counted from the route's start. The full constructor takes the elevations as int
 * but stores them as short.
 */
package com.dradatro.android.routes;

import com.dradatro.android.data.GpsCoordinate;

/**
 * One point of a route's trace: position, altitude, and the distance, elevation gain and loss
 * from the route's start.
 */
public class RouteGpsData extends GpsCoordinate {
    private int distance;
    private short elevationGain;
    private short elevationLoss;

    public RouteGpsData() {
    }

    public RouteGpsData(float longitude, float latitude, float altitude, int distance, int elevationGain, int elevationLoss) {
        super(longitude, latitude, altitude);
        this.distance = distance;
        // The casts keep only the low 16 bits, so values above 32767 wrap; for example, 40000
        // becomes -25536.
        this.elevationGain = (short) elevationGain;
        this.elevationLoss = (short) elevationLoss;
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
