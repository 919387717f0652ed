package com.dradatro.android.util;

/**
 * Number helpers of the session detail pages.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Whole percentages of each value that add up to 100.
     */
    public static int[] toPercentages(float[] values) {
        return DradatroUtils.toPercentages(values);
    }
}
