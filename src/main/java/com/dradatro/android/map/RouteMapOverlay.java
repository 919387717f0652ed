/*
 * Draws one route on a GoogleMap as polylines built by PolylineUtils, with start and end markers,
 * numbered distance markers, an optional colored tile overlay, and a dark mask polygon over the
 * whole map. Points arrive either as a full replacement, which clears and rebuilds everything, or
 * incrementally, which appends from a start index and places the start marker once. Distance
 * markers are also added incrementally, tracked by numberedCount, and updateNumberMarkers shows a
 * zoom-dependent subset of them. routePoints is read and written inside synchronized blocks, while
 * the polylines and marker lists are not locked. clearRoute resets the route state that both
 * setPoints variants depend on.
 */
package com.dradatro.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.dradatro.android.data.GpsSplitItem;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.PolylineUtils;
import com.dradatro.android.util.DradatroUtils;

import java.util.ArrayList;
import java.util.List;

public final class RouteMapOverlay
{
    private GoogleMap map;
    
    /**
     * Polylines currently on the map for this route. PolylineUtils updates this list in place, and
     * clearRoute removes them.
     */
    private ArrayList<Polyline> polylines = new ArrayList<Polyline>();
    /**
     * Every route point drawn so far. It is guarded by its own monitor wherever it is changed or
     * iterated.
     */
    private ArrayList<LatLng> routePoints = new ArrayList<LatLng>();
    private ArrayList<Marker> distanceMarkers = new ArrayList<Marker>();
    
    private int color;
    private int width;
    private float zIndex;
    
    /**
     * startPending stays true until a start marker has been placed, and clearRoute sets it back to
     * true. Incremental setPoints checks it to add the start marker only once.
     */
    private boolean startVisible = true;
    private boolean endVisible = true;
    private boolean numberMarkersVisible = true;
    private boolean startPending = true;    
    /**
     * numberedCount is how many distance points already have markers, so setDistanceMarkers only
     * builds the rest. lastVisibleStep is the marker step last applied, and -1 means none yet.
     */
    private int numberedCount = 0;
    private int lastVisibleStep = -1;
    
    private Marker startMarker;
    private Marker endMarker;
    
    private MarkerOptions startOptions;
    private MarkerOptions endOptions;
    private MarkerOptions numberOptions;
    
    private Polygon maskPolygon;
    
    /**
     * Given in dp here and converted to pixels once in the constructor.
     */
    private int markerTextSize = 10;
    private int markerTextSizeCompact = 8;
    private int markerSize = 12;
    
    private Paint textPaint;
    private Bitmap distanceBitmap;
    private Bitmap routeBitmap;
    
    private RouteTileProvider tileProvider;
    private TileOverlayOptions tileOverlayOptions;
    private TileOverlay tileOverlay;
    private SplitColorMapper<?> colorizer;
    
    public RouteMapOverlay(Context context, GoogleMap googleMap, int color, int width, float zIndex, boolean startVisible, boolean endVisible)
    {
        this.map = googleMap;
        this.color = color;
        this.width = width;
        this.zIndex = zIndex;
        this.startVisible = startVisible;
        this.endVisible = false;
                
        startOptions = new MarkerOptions();
        startOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start));
        startOptions.anchor(0.5f, 0.5f);
        startOptions.flat(true);
        
        endOptions = new MarkerOptions();
        endOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_end));
        endOptions.anchor(0.5f, 0.5f);
        endOptions.flat(true);
        
        numberOptions = new MarkerOptions();
        numberOptions.anchor(0.5f, 0.5f);
        numberOptions.flat(true);
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        
        markerTextSize = DradatroUtils.dpToPxRounded(context, markerTextSize);
        markerTextSizeCompact = DradatroUtils.dpToPxRounded(context, markerTextSizeCompact);
        
        distanceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_distance);        
        routeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.routes_marker_normal);        
        
        markerSize = DradatroUtils.dpToPxRounded(context, markerSize);
        
        // Rectangle from latitude -85 to 85 and longitude -179.99999 to 179.99999, with extra
        // vertices at longitude 0 and latitude 0 along its sides. The fill is black with alpha
        // 0xAA. It starts hidden at zIndex 0.7, below the gradient overlay at 0.75.
        Polygon polygon = map.addPolygon(new PolygonOptions()
                .add(
                        new LatLng(85.0, -179.99999),
                        new LatLng(85.0, 0.00000),
                        new LatLng(85.0, 179.99999),
                        new LatLng(0.0, 179.99999),
                        new LatLng(-85.0, 179.99999),
                        new LatLng(-85.0, 0.00000),
                        new LatLng(-85.0, -179.99999),
                        new LatLng(0.0, -179.99999),
                        new LatLng(85.0, -179.99999))
                .strokeWidth(0.0f)
                .fillColor(0xAA000000)
                .zIndex(0.7f));

        maskPolygon = polygon;
        maskPolygon.setVisible(false);
    }
    
    /**
     * Dropping the provider makes the next setGradient build a new one from the current color. An
     * overlay already on the map is left in place.
     */
    public final void clearGradient()
    {
        if (tileProvider != null)
        {
            tileProvider = null;
        }
    }
    
    /**
     * Appends points from startPointIndex to the end of the list, and startPointIndex must lie
     * between 0 and points.size(). For example, with 120 points and index 100, points 100 to 119
     * are added. An empty list is ignored.
     */
    public final void setPoints(List<LatLng> points, int startPointIndex)
    {
        if( points.isEmpty() )
            return;
               
        if(startPending)
        {
            // Placed at the first point of the whole list, not of the appended slice.
            startOptions.position(points.get(0));
            startMarker = map.addMarker(startOptions);
            startMarker.setVisible(startVisible);
            startPending = false;
        }

        synchronized (routePoints)
        {
            routePoints.addAll(points.subList(startPointIndex, points.size()));
            PolylineUtils.updatePolylines(map, polylines, routePoints, color, width, zIndex, true);
        }
        
        // Runs after the lock is released, and forces a redraw because the route changed.
        updateNumberMarkers(true);
    }
    
    /**
     * Replaces the whole route: start marker at the first point, end marker at the last. A
     * one-point list gets only a start marker, because the first branch is checked first.
     */
    public final void setPoints(List<LatLng> points)
    {
        clearRoute();

        synchronized (routePoints)
        {
            for(int i=0;i<points.size();i++)
            {
                LatLng location = points.get(i);
                
                routePoints.add(location);
                
                if(i == 0)
                {
                    startOptions.position(location);
                    startMarker = map.addMarker(startOptions);
                }
                else if(i == points.size() - 1)
                {
                    endOptions.position(location);
                    endMarker = map.addMarker(endOptions);
                }
            }
            
            // Set even when no start marker was placed, so a later incremental setPoints adds
            // none.
            startPending = false;
            updateMarkerVisibility();
            
            PolylineUtils.updatePolylines(map, polylines, routePoints, color, width, zIndex, false);
        }
    }
    
    public final boolean hasPoints()
    {
    	// Reads the list without taking its lock.
    	return routePoints.isEmpty() == false;
    }

    public final void setEndVisible(boolean visible)
    {
        endVisible = visible;
        updateMarkerVisibility();
    }
    
    private void updateMarkerVisibility()
    {
        if(startMarker != null)
            startMarker.setVisible(startVisible);
        
        if(endMarker != null)
            endMarker.setVisible(endVisible);
    }

    /**
     * points holds every distance point so far, and marker i + 1 is labelled with that number.
     * When numberedCount is 0, old markers are removed first. If points is not longer than
     * numberedCount, no new markers are built.
     */
    public final void setDistanceMarkers(List<LatLng> points)
    {
        Rect rc = new Rect();
        
        if(numberedCount == 0)
        {
            for(Marker marker : distanceMarkers)
                marker.remove();
            
            distanceMarkers.clear();
        }
        
        for(int i=numberedCount;i<points.size();i++)
        {
            LatLng location = points.get(i);
            
            // A mutable ARGB_8888 copy is made for each marker, so the shared template bitmap is
            // never drawn on.
            Bitmap bitmap = distanceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            
            // Numbers from 100 up have three digits and use the smaller compact size. For example,
            // i = 99 gives "100" in the compact size.
            if(i + 1 < 100)
                textPaint.setTextSize(markerTextSize);
            else
                textPaint.setTextSize(markerTextSizeCompact);
                         
            String text = String.valueOf(i + 1);
            
            textPaint.getTextBounds(text, 0, text.length(), rc);
            
            // x is the bitmap centre with center-aligned text. The baseline is half the text
            // height below the centre, which centres the digits vertically.
            canvas.drawText(
                    text,
                    bitmap.getWidth() >> 1,
                    (bitmap.getHeight() >> 1) + (rc.height() >> 1),
                    textPaint);
            
            // numberOptions is shared; its icon and position are overwritten before each
            // addMarker.
            numberOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            numberOptions.position(location);
            
            Marker marker = map.addMarker(numberOptions);
            
            distanceMarkers.add(marker);
        }
        
        numberedCount = points.size();
        
        updateNumberMarkers(true);
    }

    /**
     * Picks a step from the camera zoom, then shows only every step-th marker. For example, at
     * zoom 9.5 the step is 6, so markers 6, 12, 18 and so on are shown. At zoom 7 or below, 99999
     * exceeds the marker count, so the loop shows none.
     */
    public final void updateNumberMarkers(boolean forceUpdate)
    {
        float zoom = map.getCameraPosition().zoom;
        
        int showIncrementor;
        
        if(zoom <= 7.0f)
            showIncrementor = 99999; // means none
        else if(zoom <= 8.0f)
            showIncrementor = 20;
        else if(zoom <= 9.0f)
            showIncrementor = 10;
        else if(zoom <= 10.0f)
            showIncrementor = 6;
        else if(zoom <= 11.0f)
            showIncrementor = 4;
        else if(zoom <= 12.0f)
            showIncrementor = 2;
        else
            showIncrementor = 1;
        
        // Without forceUpdate, the markers are only touched when the zoom band's step differs from
        // the last one applied.
        if(forceUpdate == true || lastVisibleStep != showIncrementor)
        {
            // hide all markers, then show the required ones
            for(Marker marker : distanceMarkers)
                marker.setVisible(false);

            if(numberMarkersVisible)
            {
                // i runs over 1-based label numbers, so i - 1 is the list index and the last shown
                // marker is never past the end.
                for(int i=showIncrementor;i<=distanceMarkers.size();i+=showIncrementor)
                {
                    distanceMarkers.get(i-1).setVisible(true);
                }
            
                // Only recorded while markers are visible. While hidden, a later call in the same
                // band still re-hides them.
                lastVisibleStep = showIncrementor;
            }
        }
    }
    
    /**
     * Also clears the route, and resetting numberedCount makes the next setDistanceMarkers start
     * from marker 1.
     */
    public final void clearDistanceMarkers()
    {
        clearRoute();
                
        for(Marker marker : distanceMarkers)
            marker.remove();
                
        numberedCount = 0;
        distanceMarkers.clear();
    }
    
    /**
     * Removes the polylines, the start and end markers and the tile overlay, and empties the
     * points. Setting startPending lets either setPoints place a new start marker.
     */
    private void clearRoute()
    {
        for(Polyline polyline : polylines)
        {
            polyline.remove();
        }
        
        if(startMarker != null)
        {
            startMarker.remove();
            startMarker = null;
        }
        
        if(endMarker != null)
        {
            endMarker.remove();
            endMarker = null;
        }
        
        if (tileOverlay != null)
        {
            tileOverlay.remove();
        }
        
        synchronized (routePoints)
        {
            routePoints.clear();
        }

        polylines.clear();
        startPending = true;
    }
    
    public final void setNumberMarkersVisible( boolean visible )
    {
        numberMarkersVisible = visible;
        this.updateNumberMarkers(true);
    }
    
    //calculate the bounds for the gmap instance
    public final LatLngBounds getBounds()
    {
        LatLngBounds bounds = null;

        // An empty route gives null, so callers must check before moving the camera. The size is
        // read outside the lock.
        if (routePoints.size() == 0)
        {
            bounds = null;
        }
        else
        {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            synchronized (routePoints)
            {
                for (LatLng latLng : routePoints)
                {
                    builder.include(latLng);
                }
            }

            bounds = builder.build();
        }
        return bounds;
    }

    
    /**
     * The tile provider and its options are built once and reused until clearGradient. The
     * colorizer is recalculated on every call. When points exist, any old overlay is replaced; a
     * null colorizer leaves no overlay. Without points, nothing is drawn until a later call.
     */
    public final void setGradient( Context context, SplitColorMapper<?> colorizer )
    {        
        if (tileProvider == null)
        {
            tileProvider = new RouteTileProvider(context, color);

            tileOverlayOptions = new TileOverlayOptions();
            tileOverlayOptions.visible(true);
            tileOverlayOptions.tileProvider(tileProvider);
            // Above the mask polygon at 0.7.
            tileOverlayOptions.zIndex(0.75f);
        }
        
        this.colorizer = colorizer;
        
        // precalculate per trace color, so each point hast its own color
        if(this.colorizer != null)
        {
            this.colorizer.precalculateSplitColors(); 
        }
        
        if(this.hasPoints() == true)
        {
            if (tileOverlay != null)
            {
                tileOverlay.remove();
                tileOverlay = null;
            }

            if (this.colorizer != null)
            {
                synchronized (routePoints)
                {
                    tileProvider.setRoute(routePoints, this.colorizer);
                }

                tileOverlay = map.addTileOverlay(tileOverlayOptions);
            }
        }
    }
    
    public final void setMaskVisible(boolean visible)
    {
        maskPolygon.setVisible(visible);
    }
    
    /**
     * The tile overlay takes the given visibility and the polylines take the opposite, so the
     * gradient and the plain lines are never shown together.
     */
    public final void setRouteVisible(boolean visible)
    {

        if (tileOverlay != null)
        {
            tileOverlay.setVisible(visible);
        }

        for (Polyline polyline : polylines)
        {
            polyline.setVisible(!visible);
        }
    }


}
