package com.dradatro.android.util.poi.data;

/**
 * One place of a nearby search: where it is and its short address.
 */
public class Result {
    public Geometry geometry;
    public String name;
    public String vicinity;

    public static class Geometry {
        public Location location;
    }

    public static class Location {
        public Double lat;
        public Double lng;
    }
}
