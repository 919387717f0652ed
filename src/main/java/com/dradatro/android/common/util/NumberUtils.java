package com.dradatro.android.common.util;

import java.math.BigDecimal;

/**
 * Rounding of numbers.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * The value rounded to scale decimals with the given BigDecimal rounding mode (e.g. 4:
     * ROUND_HALF_UP).
     */
    public static float round(double value, int scale, int roundingMode) {
        return new BigDecimal(Double.toString(value)).setScale(scale, roundingMode).floatValue();
    }
}
