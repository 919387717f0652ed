/*
 * Keeps four stored times under the keys "iv_zone0" to "iv_zone3", with defaults chosen by unit
 * system. Neighbouring times form the borders of the three interval zones, and each default table
 * falls from index 0 to 3. getZone places a time between two neighbouring borders.
 * getAsTimeFactors turns each neighbouring pair into 3600000 divided by their mean.
 * setDefaultValues restores all four stored values.
 */
package com.dradatro.android.viewmodel;

import android.util.SparseArray;

import com.dradatro.android.common.util.settings.Setting;

public class IntervalSettings {
    private static final float[] DEFAULT_ZONE_TIMES_IMPERIAL = new float[]{479000.0f, 361000.0f, 274000.0f, 214500.0f};
    private static final float[] DEFAULT_ZONE_TIMES_METRIC = new float[]{486000.0f, 360000.0f, 275000.0f, 216000.0f};
    private static final float PACE_SPEED_FACTOR = 3600000.0f;
    public static final int ZONES = 3;
    /**
     * There are four times because three zones each need an upper and a lower border.
     */
    public final Setting<Float>[] zoneTime;

    public IntervalSettings(boolean isMetric) {
        this.zoneTime = new Setting[4];
        float[] defaultTimes = isMetric ? DEFAULT_ZONE_TIMES_METRIC : DEFAULT_ZONE_TIMES_IMPERIAL;
        for (int i = 0; i < this.zoneTime.length; i++) {
            this.zoneTime[i] = new Setting(Float.class, "iv_zone" + i, Float.valueOf(defaultTimes[i]));
        }
    }

    public final float[] getZoneTimes() {
        float[] defaultTimes = new float[this.zoneTime.length];
        for (int i = 0; i < defaultTimes.length; i++) {
            defaultTimes[i] = this.zoneTime[i].get().floatValue();
        }
        return defaultTimes;
    }

    public float[] getIntervalZoneBorders(int zonesAboveIndex) {
        float[] zoneBorders;
        float[] zoneTimes = getZoneTimes();
        // Only indices 0 to 2 have a following time; any higher index gets a pair of zeros, which
        // no time can fall strictly between.
        if (zonesAboveIndex + 1 < zoneTimes.length) {
            zoneBorders = new float[]{zoneTimes[zonesAboveIndex], zoneTimes[zonesAboveIndex + 1]};
        } else {
            zoneBorders = new float[]{0.0f, 0.0f};
        }
        return zoneBorders;
    }

    public int getZone(float time, boolean compareToMedian) {
        // With the metric defaults, 400000 lies between 486000 and 360000 at index 0 and gives
        // zone 2. Larger times go on to zones 1 and 0, and anything above 486000 gives 3.
        for (int zoneIndex = 0; zoneIndex < this.zoneTime.length - 1; zoneIndex++) {
            float[] zoneBorders = getIntervalZoneBorders(zoneIndex);
            // Both comparisons are strict, so a time equal to a border, or below the last time,
            // ends at -1.
            if (time < zoneBorders[0] && time > zoneBorders[1]) {
                return (3 - zoneIndex) - 1;
            }
            if (zoneIndex == 0 && time > zoneBorders[0]) {
                return 3;
            }
            // Index 2 is the last pair, so the method gives up here instead of running on.
            if (zoneIndex == 2) {
                return -1;
            }
        }
        return -1;
    }

    public SparseArray<Float> getAsTimeFactors(int[] targetZones) {
        float[] zoneTimes = getZoneTimes();
        SparseArray<Float> factors = new SparseArray(3);
        for (int i = 0; i < targetZones.length; i++) {
            // Times i and i+1 are taken by position, not by target zone value, so targetZones may
            // hold at most three entries. The factor is divided by the average of the two times:
            // metric zone 0 gives 3600000 / 423000, about 8.51.
            factors.put(targetZones[i], Float.valueOf(PACE_SPEED_FACTOR / ((zoneTimes[i] + zoneTimes[i + 1]) / 2.0f)));
        }
        return factors;
    }

    public void setDefaultValues() {
        for (int i = 0; i < this.zoneTime.length; i++) {
            this.zoneTime[i].restoreDefaultValue();
        }
    }
}
