package com.dradatro.android.map;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A run of trace points from startIndex to endIndex (both included) that keeps one direction, with
 * the area it covers. For split colouring, fractions holds the positions of its marked points along
 * the line from first to last point (0 to 1) and colors their colours.
 */
public final class TraceSegment {

    public int startIndex;
    public int endIndex;
    public final LatLngBounds bounds;
    public float[] fractions = new float[0];
    public int[] colors = new int[0];

    public TraceSegment(int startIndex, int endIndex, LatLngBounds bounds) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.bounds = bounds;
    }
}
