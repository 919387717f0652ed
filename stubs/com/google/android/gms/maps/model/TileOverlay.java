// Stand-in for Google Maps' TileOverlay: a tile layer on the map (made by the map stand-in from TileOverlayOptions).
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private float zIndex;
    private boolean visible;
    private boolean removed;

    public TileOverlay(TileOverlayOptions options) {
        tileProvider = options.getTileProvider();
        zIndex = options.getZIndex();
        visible = options.isVisible();
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getZIndex() {
        return zIndex;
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

    public void clearTileCache() {
    }
}
