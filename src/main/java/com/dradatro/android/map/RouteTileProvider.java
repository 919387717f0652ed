/*
 * Draws a route as transparent overlay tiles for Google Maps. setRoute stores the points, their
 * latitude/longitude box and the segments built by TraceSegmenter. getTile computes the requested
 * tile's lat/lng box and returns NO_TILE when it misses the route box. Otherwise it clears one
 * shared bitmap, lets drawRoute stroke each overlapping segment in MercatorProjection pixels, and
 * returns the bitmap as PNG bytes. The bitmap, canvas, path and scratch points are reused for
 * every tile, so the public methods are synchronized on the provider.
 */
package com.dradatro.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.dradatro.android.util.DradatroUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class RouteTileProvider implements TileProvider {
    private Bitmap bitmap;
    private final Canvas canvas;
    private final Paint strokePaint;
    private final Paint outlinePaint;
    /**
     * bitmapWidth and bitmapHeight are computed from scale when the object is built, giving a 512
     * by 512 bitmap. drawRoute multiplies every 256-based tile offset by scale to fill it.
     */
    private int scale = 2;

    private final int bitmapWidth = 256 * scale;
    private final int bitmapHeight = 256 * scale;
    private final int tileSize = 256;

    /**
     * Both rectangles hold degrees: left and right are longitude, top and bottom are latitude. top
     * is the smaller latitude, which is the order RectF.union produces in setRoute.
     */
    private final RectF tileBounds = new RectF();
    private final RectF routeBounds = new RectF();
    private final PointF currentPoint = new PointF();
    private final PointF previousPoint = new PointF();
    private final Path path = new Path();

    private LatLng[] points = new LatLng[0];
    private TraceSegment[] segments = new TraceSegment[0];

    /**
     * When this is null, the route is stroked in the solid route color. Otherwise drawRoute gives
     * each segment a gradient between its first and last colors.
     */
    private SplitColorMapper<?> shaderSource;

    public RouteTileProvider(Context context, int routeColor) {
        this.bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        this.canvas = new Canvas(this.bitmap);

        this.strokePaint = new Paint();
        float density = context.getResources().getDisplayMetrics().density;
        // Denser screens get a thinner width in dp: density 3 uses 2 dp, densities 1.5 and 2 use
        // 2.5 dp, 1.25 uses 3.5 dp, and 1 or lower uses 4.5 dp.
        if (density > 2f)
            this.strokePaint.setStrokeWidth(DradatroUtils.dpToPxRounded(context, 2f));
        else if (density >= 1.5)
            this.strokePaint.setStrokeWidth(DradatroUtils.dpToPxRounded(context, 2.5f));
        else if (density > 1)
            this.strokePaint.setStrokeWidth(DradatroUtils.dpToPxRounded(context, 3.5f));
        else
            this.strokePaint.setStrokeWidth(DradatroUtils.dpToPxRounded(context, 4.5f));

        this.strokePaint.setColor(routeColor);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // setColor also copies routeColor's alpha, so this line forces the stroke to be fully
        // opaque.
        this.strokePaint.setAlpha(255);

        this.outlinePaint = new Paint();
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth(0f);
        this.outlinePaint.setColor(Color.WHITE);
        this.outlinePaint.setAntiAlias(true);
    }


    /**
     * Converts a tile column to the longitude of its west edge. At zoom 1, x 0 gives -180 and x 1
     * gives 0.
     */
    private static float tileXToLongitude(int x, int zoom) {
        return (float) (x / Math.pow(2, zoom) * 360 - 180);
    }

    /**
     * Converts a tile row to the latitude of its north edge. Rows count down from the north, so at
     * zoom 0 row 0 gives about 85.05 and row 1 gives about -85.05.
     */
    private static float tileYToLatitude(int y, int zoom) {
        double n = Math.PI - 2 * Math.PI * y / Math.pow(2, zoom);
        return (float) Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    private static double tileXToLongitudeExactish(int x, int zoom) {
        return x / Math.pow(2, zoom) * 360 - 180;
    }

    private static double tileYToLatitudeExactish(int y, int zoom) {
        double n = Math.PI - 2 * Math.PI * y / Math.pow(2, zoom);
        return Math.atan(0.5d * (Math.exp(n) - Math.exp(-n))) * (180 / Math.PI);
    }

    @Override
    public synchronized Tile getTile(int x, int y, int zoom) {
        // Row y is the north edge and row y + 1 the south edge, so bottom gets the larger latitude
        // and top the smaller, matching routeBounds. For example, zoom 1, x 1, y 0 gives longitude
        // 0 to 180 and latitude 0 to about 85.05.
        tileBounds.bottom = tileYToLatitude(y, zoom);
        tileBounds.top = tileYToLatitude(y + 1, zoom);
        tileBounds.left = tileXToLongitude(x, zoom);
        tileBounds.right = tileXToLongitude(x + 1, zoom);

        // check if tile intersects with route bounds
        if (RectF.intersects(tileBounds, routeBounds)) {
            // RectF.intersects compares strictly, so a tile that only touches the route box along
            // an edge gets NO_TILE. The erase is needed because the bitmap still holds the
            // previous tile.
            this.bitmap.eraseColor(Color.TRANSPARENT); //clear bitmap
            // draw route into bitmap
            LatLng southwest = new LatLng(tileYToLatitudeExactish(y, zoom), tileXToLongitudeExactish(x, zoom));
            // The first corner is the tile's north-west and this one its south-east. The builder
            // derives from them the south-west and north-east corners that drawRoute reads.
            LatLng northeast = new LatLng(tileYToLatitudeExactish(y + 1, zoom), tileXToLongitudeExactish(x + 1, zoom));
            LatLngBounds tileLatLngBounds = LatLngBounds.builder()
                    .include(southwest)
                    .include(northeast)
                    .build();

            // do the drawing
            if (points.length > 0)
                drawRoute(zoom, tileLatLngBounds);
            // compress bitmap into byte array (required for Tile)
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect. The tile is declared at the
            // bitmap size of 512 by 512.
            this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] tileBytes = stream.toByteArray();
            final Tile tile = new Tile(bitmapWidth, bitmapHeight, tileBytes);
            return tile;
        } else {
            return NO_TILE;
        }
    }

    /**
     * route must not be null. An empty route empties points, so getTile draws nothing, but
     * routeBounds and segments keep their previous values.
     */
    public final synchronized void setRoute(List<LatLng> route, SplitColorMapper<?> colorCalculator) {
        this.shaderSource = colorCalculator;
        if (this.shaderSource == null)
            this.strokePaint.setShader(null);

        this.points = route.toArray(new LatLng[0]);

        if (route.size() != 0) {
            LatLng firstPoint = route.get(0);
            // Starts from a zero-size box at the first point; union then widens left/right by
            // longitude and top/bottom by latitude.
            RectF bounds = new RectF((float) firstPoint.longitude, // left
                    (float) firstPoint.latitude, // top
                    (float) firstPoint.longitude, // right
                    (float) firstPoint.latitude); // bottom

            for (LatLng point : route) {
                bounds.union((float) point.longitude, (float) point.latitude);
            }
            this.routeBounds.set(bounds);

            List<TraceSegment> segmentList = new TraceSegmenter().buildSegments(route, colorCalculator);
            this.segments = segmentList.toArray(new TraceSegment[0]);
        }
    }

    PointF southwestPixel = new PointF();
    PointF northeastPixel = new PointF();
    PointF segmentStartPixel = new PointF();

    private synchronized void drawRoute(int zoom, LatLngBounds tileBounds) {
        float xOffset = 0f, yOffset = 0f;

        // calculate bounding box in pixels
        MercatorProjection.latLngToPixel( (float) tileBounds.southwest.latitude,
                (float) tileBounds.southwest.longitude,
                zoom,
                southwestPixel);
        // southwestPixel.x is the tile's left edge and northeastPixel.y its top edge, since
        // northern latitudes give smaller y. Offsets measured from them are in tile pixels, where
        // the tile spans 0 to 256.
        MercatorProjection.latLngToPixel( (float) tileBounds.northeast.latitude,
                (float) tileBounds.northeast.longitude,
                zoom,
                northeastPixel);

        // render all track segments of which at least a part is in the requested area
        for (int i = 0; i < this.segments.length; i++) {
            TraceSegment segment = this.segments[i];

            // check if the segment intersects with the tile bounding box
            boolean doesIntersect = tileBounds.southwest.longitude <= segment.bounds.northeast.longitude
                    && segment.bounds.southwest.longitude <= tileBounds.northeast.longitude
                    && tileBounds.southwest.latitude <= segment.bounds.northeast.latitude
                    && segment.bounds.southwest.latitude <= tileBounds.northeast.latitude;

            // The test uses closed intervals, so a segment whose bounds only touch the tile edge
            // is still drawn.
            if (doesIntersect) {
                //draw segment
                int segmentStart = segment.startIndex;
                int segmentEnd = segment.endIndex;

                path.reset();

                // pixel position of the segment start, used as the origin of the color gradient
                MercatorProjection.latLngToPixel( (float) this.points[segmentStart].latitude,
                        (float) this.points[segmentStart].longitude,
                        zoom,
                        segmentStartPixel);

                int pointAddCount = 0;
                for (int pointIdx = segmentStart; pointIdx < segmentEnd + 1 && pointIdx < this.points.length; pointIdx++) {
                    LatLng point = this.points[pointIdx];

                    MercatorProjection.latLngToPixel( (float) point.latitude,
                            (float) point.longitude,
                            zoom,
                            currentPoint);

                    // always add the first and last point of a segment
                    // only add the other points if they are more than 3 pixels apart, which reduces the number of path points
                    if (pointIdx == segmentStart || pointIdx == segmentEnd || Math.abs(currentPoint.x - previousPoint.x) > 3 || Math.abs(currentPoint.y - previousPoint.y) > 3) {
                        // For example, a point 300 pixels east of the left edge gives xOffset 300
                        // and is drawn at 600, outside the 512-pixel bitmap, but it keeps the
                        // line's direction into the tile.
                        xOffset = (currentPoint.x - southwestPixel.x);
                        yOffset = (currentPoint.y - northeastPixel.y);

                        // only add points inside the clipping area
                        if (this.clipRect.contains((int) xOffset, (int) yOffset)) {
                            // The first accepted point starts the subpath, so the lineTo that
                            // follows adds a zero-length segment at that spot.
                            if (pointAddCount == 0)
                                path.moveTo(xOffset * scale, yOffset * scale);

                            //add point to path
                            path.lineTo(xOffset * scale, yOffset * scale);

                            if (pointIdx == segmentEnd) {
                                // add a tiny extra line at the last point of a segment so it gets its own end point
                                path.lineTo(xOffset * scale + 0.001f, yOffset * scale + 0.001f);
                            }
                            this.previousPoint.x = currentPoint.x;
                            this.previousPoint.y = currentPoint.y;
                            pointAddCount++;
                        }
                    }
                }

                // The gradient runs from the segment's first point to the last point that passed
                // the spacing test, whether or not that point was inside the clip area. CLAMP
                // holds the end colors beyond that line. segment.colors must not be empty here.
                if (shaderSource != null) {
                    strokePaint.setShader(new LinearGradient(
                            (segmentStartPixel.x - southwestPixel.x) * scale,
                            (segmentStartPixel.y - northeastPixel.y) * scale,
                            xOffset * scale,
                            yOffset * scale,
                            segment.colors[0],
                            segment.colors[segment.colors.length - 1],
                            Shader.TileMode.CLAMP));
                }

                canvas.drawPath(path, strokePaint);
            }
        }
    }

    /**
     * Field initializers run in textual order, so bitmapWidth is already set. With scale 2 this
     * area spans -1024 to 1024 in unscaled offsets, which is four tile widths on each side of the
     * tile origin.
     */
    private final Rect clipRect = new Rect(bitmapWidth * -2, bitmapHeight * -2, bitmapWidth * 2, bitmapHeight * 2); // clipping area reaching two bitmap sizes beyond the origin in each direction
}
