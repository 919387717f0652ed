package com.dradatro.android.util;

import com.dradatro.android.data.AltitudeData;

/**
 * Adds up the elevation gain and loss of a session from its altitude samples.
 */
public interface ElevationCalculator {
    float getElevationGain();

    float getElevationLoss();

    void reset();

    /**
     * Continues from totals already reached (e.g. a restored session).
     */
    void setTotals(float totalGain, float totalLoss);

    void addElevation(AltitudeData altitudeData);

    default float getTotalGain() {
        return getElevationGain();
    }

    default float getTotalLoss() {
        return getElevationLoss();
    }
}
