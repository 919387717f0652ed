/*
 * Draws or extends a route line on a Google Map from a list of points. An empty list does nothing.
 * Otherwise a new styled polyline is added and recorded, unless useLastPointAsStart is set and one
 * already exists; then the newest polyline's points are replaced and the style arguments are
 * ignored.
 */
package com.dradatro.android.util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public abstract class PolylineUtils {
    public static void updatePolylines(GoogleMap googleMap, ArrayList<Polyline> polylines, ArrayList<LatLng> geoPoints, int color, int width, float zIndex, boolean useLastPointAsStart) {
        if (geoPoints.size() != 0) {
            int size = geoPoints.size();
            if (!useLastPointAsStart || polylines.size() == 0) {
                ArrayList<LatLng> newPoints = new ArrayList<>();
                if (size == 1) {
                    newPoints.add(geoPoints.get(0));
                } else {
                    newPoints = geoPoints;
                }
                polylines.add(googleMap.addPolyline(new PolylineOptions().addAll(newPoints).width((float) width).color(color).zIndex(zIndex)));
                return;
            }
            polylines.get(polylines.size() - 1).setPoints(geoPoints);
        }
    }
}
