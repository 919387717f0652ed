/*
 * Stores a fixed position as whole micro degrees; e.g. latitude 48.2 degrees is 48200000.
 */
package com.dradatro.android.data;

import java.io.Serializable;

/**
 * A position in micro degrees (degrees * 1,000,000).
 */
public class DradatroGeoPoint implements Serializable {
    private final int latitudeE6;
    private final int longitudeE6;

    public DradatroGeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
