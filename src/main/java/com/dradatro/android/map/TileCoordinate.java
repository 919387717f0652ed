package com.dradatro.android.map;

/**
 * Position of one map tile: column x and row y at a zoom level.
 */
public final class TileCoordinate {

    private final int x;
    private final int y;
    private final int zoom;

    public TileCoordinate(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZoom() {
        return zoom;
    }

    @Override
    public String toString() {
        return zoom + "/" + x + "/" + y;
    }
}
