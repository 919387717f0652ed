// Stand-in for mapsforge's Projection: Web Mercator pixels of a map at its controller's centre and zoom.
package org.mapsforge.android.maps;

import android.graphics.Point;

import org.mapsforge.core.GeoPoint;

public class Projection {
    private final MapController controller;
    private final int width;
    private final int height;

    public Projection(MapController controller, int width, int height) {
        this.controller = controller;
        this.width = width;
        this.height = height;
    }

    public Point toPixels(GeoPoint in, Point out) {
        Point result = out == null ? new Point() : out;
        double[] c = world(controller.getCenter());
        double[] p = world(in);
        result.x = (int) Math.round(p[0] - c[0] + width / 2.0);
        result.y = (int) Math.round(p[1] - c[1] + height / 2.0);
        return result;
    }

    public GeoPoint fromPixels(int x, int y) {
        double size = size();
        double[] c = world(controller.getCenter());
        double wx = (c[0] + x - width / 2.0) / size;
        double wy = (c[1] + y - height / 2.0) / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round((wx * 360.0 - 180.0) * 1e6));
    }

    private double size() {
        return 256.0 * Math.pow(2, controller.getZoom());
    }

    private double[] world(GeoPoint point) {
        double size = size();
        double sin = Math.sin(Math.toRadians(point.latitudeE6 / 1e6));
        // Here the y value is not clipped, so latitudes near the poles give pixels far outside the
        // map (infinite at ±90 degrees); mapsforge's Mercator projection clips y to between 0 and
        // the map's pixel size.
        return new double[]{(point.longitudeE6 / 1e6 + 180.0) / 360.0 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }
}
