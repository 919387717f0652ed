package com.dradatro.android.data;

/**
 * Totals of one gradient zone (up, flat or down) of a session: distance and duration spent in it,
 * the smallest and largest slope seen (in degrees, downhill as positive) and the sum and count of
 * the split slopes that give its average.
 */
public class GradientZoneData {

    public enum GradientZone {
        TYPE_NA("na"), TYPE_DOWN("down"), TYPE_FLAT("flat"), TYPE_UP("up");

        private final String name;

        GradientZone(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final GradientZone zoneType;
    private float bottomLevel;
    private float topLevel;
    private float distance;
    private int duration;
    private float min = Float.MAX_VALUE;
    private float max;
    private float average = -1f;
    private int gradeSplitCount;
    private float gradeSplitSum;

    public GradientZoneData(GradientZone zoneType, float bottomLevel, float topLevel) {
        this.zoneType = zoneType;
        this.bottomLevel = bottomLevel;
        this.topLevel = topLevel;
    }

    public GradientZone getZoneType() {
        return zoneType;
    }

    public float getBottomLevel() {
        return bottomLevel;
    }

    public float getTopLevel() {
        return topLevel;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public int getGradeSplitCount() {
        return gradeSplitCount;
    }

    public void setGradeSplitCount(int gradeSplitCount) {
        this.gradeSplitCount = gradeSplitCount;
    }

    public float getGradeSplitSum() {
        return gradeSplitSum;
    }

    public void setGradeSplitSum(float gradeSplitSum) {
        this.gradeSplitSum = gradeSplitSum;
    }

    /**
     * The set average, or else the mean of the split slopes (degrees); -1 without splits.
     */
    public float getAverage() {
        if (average >= 0f) {
            return average;
        }
        return gradeSplitCount > 0 ? gradeSplitSum / gradeSplitCount : -1f;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    /**
     * Average slope as a percentage times 100 (8.5 % gives 850).
     */
    public int getAveragePercent() {
        return toPercentTimes100(getAverage());
    }

    /**
     * Largest slope as a percentage times 100.
     */
    public int getMaxPercent() {
        return toPercentTimes100(max);
    }

    /**
     * A zone counts when time was spent in it; with checkAverage, it needs an average slope too.
     */
    public boolean isValid(boolean checkAverage) {
        return duration > 0 && (!checkAverage || getAverage() >= 0f);
    }

    private static int toPercentTimes100(float degrees) {
        if (degrees < 0f) {
            return 0;
        }
        return Math.round((float) (100.0 * Math.tan(Math.toRadians(degrees))) * 100f);
    }
}
