package com.dradatro.android.common.util;

/**
 * Wind of a session's weather.
 */
public final class Wind {

    private Wind() {
    }

    public enum Direction {
        North, NorthEast, East, SouthEast, South, SouthWest, West, NorthWest, NotSet
    }
}
