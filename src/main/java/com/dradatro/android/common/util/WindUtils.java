package com.dradatro.android.common.util;

/**
 * Wind helpers.
 */
public class WindUtils {

    protected WindUtils() {
    }

    /**
     * The eight compass directions a wind comes from, and NotSet while none is known.
     */
    public enum WindDirection {
        North, NorthEast, East, SouthEast, South, SouthWest, West, NorthWest, NotSet;

        /**
         * The direction of the 45 degree sector around the given degrees (0 is north, clockwise);
         * NotSet for a negative value (no reading).
         */
        public static WindDirection fromDegrees(int degrees) {
            if (degrees < 0) {
                return NotSet;
            }
            int sector = Math.round((degrees % 360) / 45.0f) % 8;
            return values()[sector];
        }
    }
}
