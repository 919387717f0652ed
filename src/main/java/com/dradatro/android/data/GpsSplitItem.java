package com.dradatro.android.data;

/**
 * A split of a trace: where it ends in the GPS trace, its distance, duration, elevation and slope,
 * and its gradient zone.
 */
public interface GpsSplitItem {

    /**
     * Index of the trace point where the split ends.
     */
    int getGpsTraceIndex();

    /**
     * Distance of the split itself in meters.
     */
    int getDistance();

    /**
     * Distance from the start up to the split's end in meters.
     */
    int getOverallDistance();

    int getDuration();

    float getElevationGain();

    float getElevationLoss();

    /**
     * Slope in percent.
     */
    float getSlope();

    /**
     * Slope as an angle in degrees.
     */
    float getSlopeDegree();

    GradientZoneData.GradientZone getGradientZone();

    void setGradientZone(GradientZoneData.GradientZone gradientZone);
}
