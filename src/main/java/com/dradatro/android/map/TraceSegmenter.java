package com.dradatro.android.map;

import android.util.SparseBooleanArray;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dradatro.android.util.LineProjection;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates segments in a trace so that each segment consists of GPS points that keep
 * running in the same horizontal (E/W) or vertical (N/S) direction. The segmenter also
 * precomputes color fraction arrays for split coloring from the {@link SplitColorMapper} if used.
 *
 */
public final class TraceSegmenter {

    private final int maxSegmentPoints;

    public TraceSegmenter() {
        maxSegmentPoints = 200;
    }


    /**
     * Splits the route into consecutive segments and stores, per segment, the fractions of its
     * marked points along the line from first to last point, plus colours when a mapper is given.
     * Returns an empty list for fewer than three points.
     */
    public final ArrayList<TraceSegment> buildSegments(final List<LatLng> routePoints, final SplitColorMapper<?> splitColorMapper) {

        final ArrayList<TraceSegment> segments = new ArrayList<TraceSegment>();
        final LineProjection projection = new LineProjection();

        final SparseBooleanArray splitMarksIndexMap;
        if (splitColorMapper != null) {
            splitMarksIndexMap = splitColorMapper.getTraceIndexSet();
        } else {
            // Without a mapper nothing is marked, so every segment gets only the fractions 0 and 1
            // and an empty colour array.
            splitMarksIndexMap = new SparseBooleanArray();
        }

        // Locks the point list so writers synchronising on the same list cannot change it while
        // segments are built.
        synchronized (routePoints) {
            segments.clear();

            int routeIndex = 0;
            while (routeIndex != -1 && routeIndex < routePoints.size()) {
                final TraceSegment segment = findSegment(routePoints, routeIndex);
                if (segment != null) {
                    final ArrayList<Float> fractions = new ArrayList<Float>();
                    final ArrayList<Integer> colors = new ArrayList<Integer>();
                    final LatLng firstPoint = routePoints.get(segment.startIndex);
                    final LatLng lastPoint = routePoints.get(segment.endIndex);

                    // set projection between first and last point and add first point
                    projection.setLine(firstPoint.longitude, firstPoint.latitude, lastPoint.longitude, lastPoint.latitude);
                    fractions.add(0f);
                    if (splitColorMapper != null) {
                        colors.add(splitColorMapper.colorArray[segment.startIndex]);
                    }

                    // search for marked positions on path
                    float fraction;
                    // Only interior indices are checked; the endpoints always get fractions 0 and
                    // 1.
                    for (int i = segment.startIndex + 1; i < segment.endIndex; i++) {
                        if (splitMarksIndexMap.get(i)) {
                            final LatLng nextPosition = routePoints.get(i);
                            fraction = (float) projection.project(nextPosition.longitude, nextPosition.latitude);
                            fractions.add(fraction);

                            if (splitColorMapper != null) {
                                colors.add(splitColorMapper.colorArray[i]);
                            }
                        }
                    }
                    // add last point
                    fractions.add(1f);
                    if (splitColorMapper != null) {
                        colors.add(splitColorMapper.colorArray[segment.endIndex]);
                    }

                    // copy fraction lists into the segment for later use in rendering
                    segment.fractions = new float[fractions.size()];
                    for (int i = 0; i < fractions.size(); i++) {
                        segment.fractions[i] = fractions.get(i);
                    }

                    // copy colors
                    segment.colors = new int[colors.size()];
                    for (int i = 0; i < colors.size(); i++) {
                        segment.colors[i] = colors.get(i);
                    }

                    // add segment and go to next index
                    segments.add(segment);
                    // The next segment starts at this segment's end index, so neighbouring
                    // segments share a point and leave no gap.
                    routeIndex = segment.endIndex;
                } else {
                    // A null segment means fewer than three points remain; the loop stops and
                    // those points are covered by extending the last segment below.
                    routeIndex = -1;
                }
            }

            // make sure that last segment goes until end of whole path
            if (segments.size() > 0) {
                // findSegment stops one point short when a run reaches the list end, so this moves
                // the final segment's end to the last point. Its fractions and bounds are not
                // recomputed.
                segments.get(segments.size() - 1).endIndex = routePoints.size() - 1;
            }
        }

        return segments;
    }

    private static TraceSegment findSegment(final List<LatLng> routePoints, final int startIndex) {
        // A segment needs three points from startIndex, because the first step only fixes the
        // direction.
        if (startIndex + 2 >= routePoints.size()) {
            return null;
        }

        // get vertical and horizontal direction
        boolean horizontallyConstant = true;
        boolean verticallyConstant = true;
        final LatLng firstPoint = routePoints.get(startIndex);
        final LatLng secondPoint = routePoints.get(startIndex + 1);
        final double deltaX = secondPoint.longitude - firstPoint.longitude;
        final double deltaY = secondPoint.latitude - firstPoint.latitude;
        // A later step must move strictly in the same direction on an axis. A zero step ends that
        // axis's run, and the segment continues while either axis still holds.
        final boolean horizontallyIncreasing = deltaX > 0;
        final boolean verticallyIncreasing = deltaY > 0;

        // find end of current segment, a segment spans at most 200 points
        final int maxEndIndex = startIndex + 200;
        final int firstEndIndex = startIndex + 2;

        // create bounds object with initial size
        final LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        // include the point before the current one, if there is any
        if (startIndex > 0) {
            boundsBuilder.include(routePoints.get(startIndex - 1));
        }
        boundsBuilder.include(routePoints.get(startIndex));
        boundsBuilder.include(secondPoint);

        LatLng lastPoint = secondPoint;
        int i;
        for (i = firstEndIndex; i < routePoints.size() && i < maxEndIndex && (horizontallyConstant || verticallyConstant); i++) {
            final LatLng nextPoint = routePoints.get(i);
            final double nextDeltaX = nextPoint.longitude - lastPoint.longitude;
            final double nextDeltaY = nextPoint.latitude - lastPoint.latitude;

            // check if current direction is still the same
            if (horizontallyConstant) {
                horizontallyConstant = (horizontallyIncreasing && nextDeltaX > 0) || (!horizontallyIncreasing && nextDeltaX < 0);
            }
            if (verticallyConstant) {
                verticallyConstant = (verticallyIncreasing && nextDeltaY > 0) || (!verticallyIncreasing && nextDeltaY < 0);
            }

            boundsBuilder.include(nextPoint);
            lastPoint = nextPoint;
        }
        // The loop has already consumed the point that broke both directions, so i - 2 is the last
        // point that still followed them. For example, start 0 with a break at index 4 leaves i at
        // 5 and the end at 3.
        final int lastEndIndex = i - 2;

        // return newly created TraceSegement
        return new TraceSegment(startIndex, lastEndIndex, boundsBuilder.build());
    }
}
