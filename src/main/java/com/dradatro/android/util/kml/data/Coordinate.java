package com.dradatro.android.util.kml.data;

/**
 * A point: x is the longitude, y the latitude, z the altitude.
 */
public class Coordinate {
    private double x;
    private double y;
    private double z;

    public Coordinate() {
    }

    public Coordinate(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }
}
