/*
 * Keeps distance, duration and gradient figures for the upward, flat and downward zones, copied
 * from a GradientData by update. Distances and durations are each turned into whole-number
 * percentage shares with largest remainder rounding. Average and maximum gradient are copied only
 * when that zone reports valid, and are divided by 100. The no-argument constructor leaves every
 * field at zero until update is called.
 */
package com.dradatro.android.viewmodel;

import com.dradatro.android.data.GradientData;

public class GradientZonesViewModel {
    private float averageDownPercentage;
    private float averageUpPercentage;
    private float downDistance;
    private int downDistancePercentage;
    private int downTime;
    private int downTimePercentage;
    private float flatDistance;
    private int flatDistancePercentage;
    private int flatTime;
    private int flatTimePercentage;
    private float maxDownPercentage;
    private float maxUpPercentage;
    private float upDistance;
    private int upDistancePercentage;
    private int upTime;
    private int upTimePercentage;

    public float getFlatDistance() {
        return this.flatDistance;
    }

    public float getUpDistance() {
        return this.upDistance;
    }

    public float getDownDistance() {
        return this.downDistance;
    }

    public int getFlatDistancePercentage() {
        return this.flatDistancePercentage;
    }

    public int getUpDistancePercentage() {
        return this.upDistancePercentage;
    }

    public int getDownDistancePercentage() {
        return this.downDistancePercentage;
    }

    public int getFlatTime() {
        return this.flatTime;
    }

    public int getUpTime() {
        return this.upTime;
    }

    public int getDownTime() {
        return this.downTime;
    }

    public int getFlatTimePercentage() {
        return this.flatTimePercentage;
    }

    public int getUpTimePercentage() {
        return this.upTimePercentage;
    }

    public int getDownTimePercentage() {
        return this.downTimePercentage;
    }

    public float getAverageUpPercentage() {
        return this.averageUpPercentage;
    }

    public float getMaxUpPercentage() {
        return this.maxUpPercentage;
    }

    public float getAverageDownPercentage() {
        return this.averageDownPercentage;
    }

    public float getMaxDownPercentage() {
        return this.maxDownPercentage;
    }

    public GradientZonesViewModel(GradientData gradientZones) {
        update(gradientZones);
    }

    public GradientZonesViewModel() {
    }

    public boolean update(GradientData spltZones) {
        if (spltZones != null) {
            this.flatDistance = spltZones.getFlatZone().getDistance();
            this.downDistance = spltZones.getDownwardZone().getDistance();
            this.upDistance = spltZones.getUpwardZone().getDistance();
            // The array order is up, flat, down, and the three assignments below read the shares
            // back by that same index.
            int[] distanceShares = calculateSharesUsingLargestRemainder(new float[]{this.upDistance, this.flatDistance, this.downDistance});
            this.upDistancePercentage = distanceShares[0];
            this.flatDistancePercentage = distanceShares[1];
            this.downDistancePercentage = distanceShares[2];
            this.flatTime = spltZones.getFlatZone().getDuration();
            this.downTime = spltZones.getDownwardZone().getDuration();
            this.upTime = spltZones.getUpwardZone().getDuration();
            // Durations are ints widened to float, so they go through the same rounding as the
            // distances.
            int[] timeShares = calculateSharesUsingLargestRemainder(new float[]{this.upTime, this.flatTime, this.downTime});
            this.upTimePercentage = timeShares[0];
            this.flatTimePercentage = timeShares[1];
            this.downTimePercentage = timeShares[2];
            // When a zone is not valid its two gradient fields are not touched, so on a reused
            // instance they keep the values from an earlier update.
            if (spltZones.getUpwardZone().isValid(true)) {
                // Only the division is applied: an average percent of 550 becomes 5.5.
                this.averageUpPercentage = ((float) spltZones.getUpwardZone().getAveragePercent()) / 100.0f;
                this.maxUpPercentage = ((float) spltZones.getUpwardZone().getMaxPercent()) / 100.0f;
            }
            if (spltZones.getDownwardZone().isValid(true)) {
                this.averageDownPercentage = ((float) spltZones.getDownwardZone().getAveragePercent()) / 100.0f;
                this.maxDownPercentage = ((float) spltZones.getDownwardZone().getMaxPercent()) / 100.0f;
            }
            return true;
        }
        // A null argument changes no field, and the caller gets false.
        return false;
    }

    /**
     * Largest remainder rounding, so the shares add up to 100. For 1, 1, 1 each share is 33.33;
     * truncation gives 99 in total, and the missing point goes to index 0 because ties keep the
     * first index. If the values sum to zero, every share is left at 0.
     */
    public int[] calculateSharesUsingLargestRemainder(float[] values) {
        int i;
        int[] shares = new int[values.length];
        float[] fractions = new float[shares.length];
        float sum = 0.0f;
        for (float f : values) {
            sum += f;
        }
        if (sum == 0.0f) {
            return shares;
        }
        int sharesSum = 0;
        for (i = 0; i < shares.length; i++) {
            // For 2, 1, 0 the sum is 3 and the raw shares are 66.67, 33.33 and 0. Truncation gives
            // 66, 33, 0, a total of 99, and fractions of 0.67, 0.33 and 0.
            float share = (values[i] / sum) * 100.0f;
            shares[i] = (int) share;
            fractions[i] = share - ((float) shares[i]);
            sharesSum += shares[i];
        }
        // Once an index has taken an extra point it is skipped, so each index gains at most one
        // point while the others are still free.
        boolean[] skip = new boolean[shares.length];
        // In the 2, 1, 0 example this is 1, so index 0, holding the largest fraction, ends at 67
        // and the result is 67, 33, 0.
        int remaining = 100 - sharesSum;
        for (i = 0; i < remaining; i++) {
            // Starting below zero lets an index whose fraction is exactly 0 still be picked.
            float maxRemainder = -1.0f;
            // If every index is already skipped, no candidate matches and the extra point falls to
            // index 0.
            int indexOfMax = 0;
            for (int j = 0; j < fractions.length; j++) {
                if (!skip[j] && fractions[j] > maxRemainder) {
                    maxRemainder = fractions[j];
                    indexOfMax = j;
                }
            }
            int[] iArr = shares;
            iArr[indexOfMax] = iArr[indexOfMax] + 1;
            skip[indexOfMax] = true;
        }
        return shares;
    }
}
