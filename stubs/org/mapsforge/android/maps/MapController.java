// Stand-in for mapsforge's MapController: keeps the centre and the zoom level (0 to 22) it is given.
package org.mapsforge.android.maps;

import org.mapsforge.core.GeoPoint;

public class MapController {
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom;

    public void setCenter(GeoPoint center) {
        this.center = center;
    }

    public GeoPoint getCenter() {
        return center;
    }

    public int getZoom() {
        return zoom;
    }

    public int setZoom(int zoom) {
        this.zoom = Math.max(0, Math.min(22, zoom));
        return this.zoom;
    }

    public boolean zoomIn() {
        return zoom != setZoom(zoom + 1);
    }

    public boolean zoomOut() {
        return zoom != setZoom(zoom - 1);
    }
}
