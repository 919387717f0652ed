// Stand-in for Google Maps' Projection: the part of the world the camera shows, by Web Mercator.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Tilt and bearing are ignored and only getVisibleRegion exists; the library's Projection also
 * converts between screen points and coordinates.
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double world = 256.0 * Math.pow(2, camera.zoom);
        LatLng target = camera.target == null ? new LatLng(0, 0) : camera.target;
        double cx = GoogleMap.toWorldX(target.longitude) * world;
        double cy = GoogleMap.toWorldY(target.latitude) * world;
        LatLng northeast = new LatLng(GoogleMap.fromWorldY((cy - height / 2.0) / world), GoogleMap.fromWorldX((cx + width / 2.0) / world));
        LatLng southwest = new LatLng(GoogleMap.fromWorldY((cy + height / 2.0) / world), GoogleMap.fromWorldX((cx - width / 2.0) / world));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
