// Stand-in for Google Maps' Polygon: an area on the map (made by the map stand-in from PolygonOptions).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final PolygonOptions options;
    private boolean visible;
    private boolean removed;

    public Polygon(PolygonOptions options) {
        this.options = options;
        this.visible = options.isVisible();
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public boolean isVisible() {
        return visible && !removed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        removed = true;
    }
}
