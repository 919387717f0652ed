package com.dradatro.android.data;

/**
 * A Street View position of a session, with the nearest point of interest found there (if any).
 */
public class StreetViewCacheItem {
    public double panoramaLat;
    public double panoramaLng;
    public Double poiLat;
    public Double poiLng;
    public String poiName;

    public StreetViewCacheItem(double panoramaLat, double panoramaLng) {
        this.panoramaLat = panoramaLat;
        this.panoramaLng = panoramaLng;
    }
}
