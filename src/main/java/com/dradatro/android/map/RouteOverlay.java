/*
 * Draws one route on a GoogleMap as a single polyline with start and end markers, and records the
 * route's latitude/longitude extent. setRoute always calls reset first, so each call replaces the
 * previous polyline, markers, points and bounds rather than adding to them. Marker appearance
 * comes from MarkerOptions built in the constructor, and setStartLabel can adjust the start
 * options. setColor and setZIndex act on the polyline already drawn.
 */
package com.dradatro.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.routes.RouteGpsData;
import com.dradatro.android.util.DradatroUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Map overlay to represent a route.
 * 
 */
public final class RouteOverlay implements MapOverlay {

	/**
	 * After setRoute this holds the one polyline drawn for the route; reset removes it from the
	 * map and empties the list.
	 */
	private ArrayList<Polyline> polylines = new ArrayList<Polyline>();
	/**
	 * Staging list filled by setRoute and cleared once the points are handed to the polyline.
	 */
	private ArrayList<LatLng> points = new ArrayList<LatLng>();
	/**
	 * clear removes each of these from the map and empties the list.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	private GoogleMap map;

	private int color;
	private int width;
	private int startMarkerSize = 10;
	private int endMarkerSize = 8;
	private int labelTextSize = 12;

	private Marker startMarker;
	private Marker endMarker;
	/**
	 * Reset values: min -1 and max 0 until setRoute sets them from the first point.
	 */
	private float minLatitude = -1;
	private float maxLatitude = 0;
	private float minLongitude = -1;
	private float maxLongitude = 0;

	private boolean startMarkerVisible = true;
	private boolean endMarkerVisible = true;
	private boolean mapVisible = true;
	/**
	 * False after setRoute has drawn a route, true again after reset.
	 */
	private boolean needsReset = true;
	
	private float zIndex;

	private Paint labelPaint;
	private Bitmap locationBitmap;
	private Bitmap routeMarkerBitmap;
	
	private MarkerOptions startOptions;
	private MarkerOptions endOptions;
	private MarkerOptions plainMarkerOptions;


	/**
	 * Creates a new route overlay object.
	 * 
	 * @param context
	 *            context used to load resources and convert dimensions
	 * @param map
	 *            Google Map instance to add overlay to
	 */
	public RouteOverlay(Context context, GoogleMap map, int startMarkerSize, int endMarkerSize, float startZIndex,
			boolean setCameraOps, boolean useRoundColors) {
		this.map = map;

		// Opaque gray in ARGB, drawn 6 pixels wide.
		this.color = 0xFF6B6E71;
		this.width = 6;
		this.startMarkerVisible = true;
		// The end marker is still added by setRoute but stays hidden.
		this.endMarkerVisible = false;

		this.zIndex = startZIndex;

		startOptions = new MarkerOptions();
		startOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start));
		// Centering the anchor puts the icon's middle on the coordinate. Flat markers lie on the
		// map surface.
		startOptions.anchor(0.5f, 0.5f);
		startOptions.flat(true);

		endOptions = new MarkerOptions();
		endOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_end));
		endOptions.anchor(0.5f, 0.5f);
		endOptions.flat(true);

		plainMarkerOptions = new MarkerOptions();
		plainMarkerOptions.anchor(0.5f, 0.5f);
		plainMarkerOptions.flat(true);

		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(0xFFFFFFFF);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		
		// convert dimensions to pixel values
		this.startMarkerSize = DradatroUtils.dpToPx(context, this.startMarkerSize);
		// Sizes are given in dp and converted to pixels once here.
		this.endMarkerSize = DradatroUtils.dpToPx(context, this.endMarkerSize);

		this.locationBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_mylocation);
		this.routeMarkerBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.routes_marker_normal);
		// Label text size is kept in pixels for labelPaint, which setStartLabel uses.
		this.labelTextSize = DradatroUtils.dpToPx(context, this.labelTextSize);

	}

	/**
	 * Only affects start markers created afterwards, since setRoute reads startOptions when it
	 * adds the marker.
	 */
	public void setStartLabel(String label, String title, String description) {
		startOptions.title(title);
		startOptions.snippet(description);

		// Bitmaps decoded from resources are immutable, so a mutable ARGB_8888 copy is needed
		// before a Canvas can draw on it.
		Bitmap bmp = routeMarkerBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c = new Canvas(bmp);
		labelPaint.setTextSize(this.labelTextSize);
		// The text is centered horizontally and its baseline sits at half the bitmap height.
		c.drawText(label, bmp.getWidth() >> 1, bmp.getHeight() >> 1, labelPaint);
		startOptions.icon(BitmapDescriptorFactory.fromBitmap(bmp));
		// Anchoring at bottom center puts the tip of the pin-shaped icon on the start point.
		startOptions.anchor(0.5f, 1.0f);
	}

	/**
	 * Sets the route overlay data.
	 * 
	 * @param routePoints
	 *            route
	 */
	public void setRoute(List<RouteGpsData> routePoints) {
		// Clears the previous polyline, markers and bounds, so repeated calls do not stack routes
		// on the map.
		reset();

		for (int i = 0; i < routePoints.size(); i++) {
			RouteGpsData gpsData = routePoints.get(i);
			LatLng latlng = new LatLng(gpsData.getLatitude(), gpsData.getLongitude());

			// add point to route for line object
			points.add(latlng);

			// update markers
			if (i == 0)
			{
				// A route with one point gets only a start marker, because index 0 is matched
				// before the last-index check.
				startOptions.position(latlng);
				startMarker = map.addMarker(startOptions);
			}
			else if (i == routePoints.size() - 1)
			{
				endOptions.position(latlng);
				endMarker = map.addMarker(endOptions);
			}

			// update route boundaries for later use in zooming to route
			if (i == 0) {
				// Bounds start at the first point and then widen. For example, points (10, 20) and
				// (12, 18) give latitude 10 to 12 and longitude 18 to 20.
				minLatitude = maxLatitude = gpsData.getLatitude();
				minLongitude = maxLongitude = gpsData.getLongitude();
			} else {
				minLatitude = Math.min(gpsData.getLatitude(), minLatitude);
				maxLatitude = Math.max(gpsData.getLatitude(), maxLatitude);
				minLongitude = Math.min(gpsData.getLongitude(), minLongitude);
				maxLongitude = Math.max(gpsData.getLongitude(), maxLongitude);
			}
		}

		needsReset = false;

		// Visibility is applied after the markers are added, from the flags current at this
		// moment.
		if (startMarker != null)
			startMarker.setVisible(startMarkerVisible);
		if (endMarker != null)
			endMarker.setVisible(endMarkerVisible);

		PolylineOptions options = new PolylineOptions();

		
		 // An empty route list leaves the map with no polyline and no markers.
		 if(points.size() != 0) {
		        if(polylines.size() != 0) {
		            Polyline existingPolyline = polylines.get(polylines.size() - 1);
		            ArrayList<LatLng> existingPoints = new ArrayList<LatLng>();
		            existingPoints.addAll(existingPolyline.getPoints());
		            existingPoints.addAll(points);
		            existingPolyline.setPoints(existingPoints);
		        } else {
		            // The polyline takes the color, width and zIndex fields as they are when
		            // setRoute runs.
		            PolylineOptions polyOpts = options.addAll(points).width(width).color(color).zIndex(zIndex);
		            Polyline polyline = map.addPolyline(polyOpts);
		            polylines.add(polyline);
		            }
		        // The points now live in the polyline, so the staging list is emptied.
		        points.clear();
		    }
	}


	@Override
	public void clear() {
		reset();

		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
	}

	/**
	 * Removes data from the route overlay.
	 */
	private void reset() {
		// Only index 0 is removed from the map before the list is cleared.
		if(polylines.size() != 0) {
			 polylines.get(0).remove();		}
		if (startMarker != null) {
			startMarker.remove();
			startMarker = null;
		}
		if (endMarker != null) {
			endMarker.remove();
			endMarker = null;
		}
		points.clear();
		polylines.clear();
		minLatitude = -1;
		maxLatitude = 0;
		minLongitude = -1;
		maxLongitude = 0;

		// Bounds and the needsReset flag are back to their initial values after this.
		needsReset = true;
	}



	public Marker getStartMarker() {
		return startMarker;
	}

	public void setColor(int color)
	{
		// Recolors the drawn polyline only; the color field stays as it was, so a later setRoute
		// uses that field again. Does nothing when no polyline exists.
		if(polylines.size() != 0)
		{
			polylines.get(0).setColor(color);;
		}
	}
	public void setZIndex(float zIndex)
	{
		// Like setColor, this changes only the drawn polyline, not the zIndex field used by
		// setRoute.
		if(polylines.size() != 0)
		{
			polylines.get(0).setZIndex(zIndex);
		}
	}
}
