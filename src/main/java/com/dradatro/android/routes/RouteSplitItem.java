package com.dradatro.android.routes;

import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.data.GpsSplitItem;
import com.dradatro.android.data.GradientZoneData;

/**
 * One piece of a route cut by RouteSplitter: its length, its elevation gain and loss, the point
 * where it ends and the index of the trace sample it ends at. close() works out its slope.
 */
public final class RouteSplitItem implements GpsSplitItem {

    /**
     * Length of the piece in meters.
     */
    public float length;
    /**
     * Distance from the route's start to the end of the piece in meters.
     */
    public int distance;
    public int elevationGain;
    public int elevationLoss;
    /**
     * Point where the piece ends.
     */
    public GpsCoordinate coordinate;
    /**
     * Index of the trace sample the piece ends at.
     */
    public int index;
    /**
     * Slope in percent, set by close().
     */
    public float slope;

    private GradientZoneData.GradientZone gradientZone;

    public RouteSplitItem(int length, int elevationGain, int elevationLoss, int distance, float longitude, float latitude, float altitude, int index) {
        this(length, elevationGain, elevationLoss, new GpsCoordinate(longitude, latitude, altitude), index);
        this.distance = distance;
    }

    public RouteSplitItem(int length, int elevationGain, int elevationLoss, GpsCoordinate coordinate, int index) {
        this.length = length;
        this.elevationGain = elevationGain;
        this.elevationLoss = elevationLoss;
        this.coordinate = coordinate;
        this.index = index;
    }

    /**
     * Ends the piece: the slope is the net climb over the length, e.g. 30 m up and 10 m down over
     * 1000 m give 2 %. A piece of no length keeps slope 0.
     */
    public void close() {
        slope = length > 0 ? (elevationGain - elevationLoss) * 100f / length : 0f;
    }

    @Override
    public int getGpsTraceIndex() {
        return index;
    }

    @Override
    public int getDistance() {
        return (int) length;
    }

    @Override
    public int getOverallDistance() {
        return distance;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public float getElevationGain() {
        return elevationGain;
    }

    @Override
    public float getElevationLoss() {
        return elevationLoss;
    }

    @Override
    public float getSlope() {
        return slope;
    }

    @Override
    public float getSlopeDegree() {
        return (float) (Math.atan(slope / 100.0f) * (180.0f / Math.PI));
    }

    @Override
    public GradientZoneData.GradientZone getGradientZone() {
        return gradientZone;
    }

    @Override
    public void setGradientZone(GradientZoneData.GradientZone gradientZone) {
        this.gradientZone = gradientZone;
    }
}
