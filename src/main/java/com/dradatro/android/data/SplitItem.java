/*
 * Holds the measurements of one split of a recorded track and derives speed, pace, slope, gradient
 * zone and a duration scaled to the standard split length from them, once, at construction. The
 * constructor stores the raw distance, duration and elevation values and then calls
 * calculateValues, which also reads the unit setting from the shared ViewModel. The derived values
 * are plain public fields afterwards and are not recomputed if the raw fields change. The
 * GpsSplitItem accessors expose stored and derived values, and the slope can be read as percent or
 * as degrees.
 */
package com.dradatro.android.data;

import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.util.GradientCalculator;

public class SplitItem implements GpsSplitItem {

    /**
     * Product of 3600 and 1000; dividing it by speed gives the duration per 1000 distance units,
     * and twice it is the upper cap for pace.
     */
    private static final float PACE_SPEED_FACTOR = 3600f * 1000f;

    public int splitdistance;
    public int generalSplitDistance;

    public int overallDistance;
    public int overallDuration;

    public float elevationGain;
    public float elevationLoss;

    public long duration;
    public float generalizedDuration;

    /**
     * Not set by the constructor, so it stays 0 until a caller assigns it.
     */
    public int gpsTraceIndex;

    // min and max
    public boolean isFastestLap = false;
    public boolean isSlowestLap = false;

    public float elevation;
    public int heartRate = 0;
    public int heartRateZone = HeartRateZoneStatistics.HrZone.Invalid.getCode();

    public float pace;
    public float speed;

    public float cadence;

    public boolean isMinMaxValid;

    // slope/gradient
    public float slope;
    public boolean metric;
    private GradientZoneData.GradientZone gradientZone;

    private DradatroGeoPoint referenceLocation;


    public SplitItem(final int splitdistance, final int generalSplitDistance, final int overallDistance, final int overallDuration, final long duration, final float elevationGain, final float elevationLoss, DradatroGeoPoint referenceLocation) {

        this.splitdistance = splitdistance;

        this.generalSplitDistance = generalSplitDistance;

        this.overallDistance = overallDistance;
        this.overallDuration = overallDuration;
        this.duration = duration;
        this.elevationGain = elevationGain;
        this.elevationLoss = elevationLoss;

        this.setReferenceLocation(referenceLocation);
        this.isMinMaxValid = true;

        // Runs last because every derived value depends on the fields assigned above.
        calculateValues();
    }

    private void calculateValues() {
        this.metric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();

        // Float division: a distance of 1000 over a duration of 300000 gives 3600*1000/300000 =
        // 12.0, and a zero duration gives infinity instead of an exception.
        this.speed = 3600f * splitdistance / duration;
        // Works out to 1000*duration/splitdistance, so the example gives 3600000/12 = 300000; the
        // cap on the next line turns the infinite pace of a zero-speed split into 7200000.
        this.pace = PACE_SPEED_FACTOR / speed;
        this.pace = Math.min(pace, PACE_SPEED_FACTOR * 2);

        // Net climb as a percent of the split distance: a gain of 20 and a loss of 5 over 500
        // gives 100*15/500 = 3.0.
        this.slope = 100f * (elevationGain - elevationLoss) / (float) splitdistance;
        this.gradientZone = GradientCalculator.zoneForSlope(slope);

        // Scales the duration to the general split length, so a duration of 300000 over a 950-long
        // split with a general length of 1000 gives about 315789.
        this.generalizedDuration = 1f * duration * generalSplitDistance / splitdistance;
    }

    public DradatroGeoPoint getReferenceLocation() {
        return referenceLocation;
    }

    public void setReferenceLocation(final DradatroGeoPoint referenceLocation) {
        this.referenceLocation = referenceLocation;
    }

    @Override
    public int getGpsTraceIndex() {
        return gpsTraceIndex;
    }

    @Override
    public int getDistance() {
        return splitdistance;
    }

    @Override
    public String toString() {
        return "SplitItem{" +
                "splitdistance=" + splitdistance +
                ", generalSplitDistance=" + generalSplitDistance +
                ", overallDistance=" + overallDistance +
                ", overallDuration=" + overallDuration +
                ", elevationGain=" + elevationGain +
                ", elevationLoss=" + elevationLoss +
                ", duration=" + duration +
                ", generalizedDuration=" + generalizedDuration +
                ", gpsTraceIndex=" + gpsTraceIndex +
                ", isFastestLap=" + isFastestLap +
                ", isSlowestLap=" + isSlowestLap +
                ", elevation=" + elevation +
                ", heartRate=" + heartRate +
                ", heartRateZone=" + heartRateZone +
                ", pace=" + pace +
                ", speed=" + speed +
                ", isMinMaxValid=" + isMinMaxValid +
                ", slope=" + slope +
                ", metric=" + metric +
                ", gradientZone=" + gradientZone +
                ", referenceLocation=" + referenceLocation +
                '}';
    }

    @Override
    public int getOverallDistance() {
        return overallDistance;
    }

    @Override
    public void setGradientZone(final GradientZoneData.GradientZone gradientZone) {
        this.gradientZone = gradientZone;
    }

    @Override
    public GradientZoneData.GradientZone getGradientZone() {
        return gradientZone;
    }

    @Override
    public float getSlopeDegree() {
        // Converts the percent slope to an angle, so 3.0 percent gives atan(0.03) in degrees,
        // about 1.72.
        return (float) (Math.atan(slope / 100.0f) * (180.0f / Math.PI));
    }

    @Override
    public int getDuration() {
        // Narrows the long duration to int, keeping only its low 32 bits.
        return Long.valueOf(duration).intValue();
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

}
