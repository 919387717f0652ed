/*
 * Checks the helpers that draw a session's trace. PolylineUtils.updatePolylines keeps a
 * caller-owned list of polylines in step with a growing list of points on a map. SplitColorMapper
 * builds colour gradients and clamps values, and TraceSegmenter cuts points into segments where
 * the path turns back. A plain Application runs the tests, so the map view is created without the
 * app's own startup.
 */
package com.dradatro.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.dradatro.android.map.SplitColorMapper;
import com.dradatro.android.map.TraceSegment;
import com.dradatro.android.map.TraceSegmenter;
import com.dradatro.android.util.PolylineUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A session's trace on the map: the line the map overlays draw, and the colours and segments of
 * the coloured trace.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TraceDrawingTest {

    /**
     * Builds count points stepping 0.001 degrees north and east from 48, 14, so the path never
     * turns.
     */
    static List<LatLng> trace(int count) {
        List<LatLng> points = new ArrayList<LatLng>();
        for (int i = 0; i < count; i++) {
            points.add(new LatLng(48.0 + i * 0.001, 14.0 + i * 0.001));
        }
        return points;
    }

    @Test
    public void traceIsDrawnFromTheSessionPointsAndGrowsAsTheyCome() {
        GoogleMap map = new MapView(RuntimeEnvironment.getApplication()).getMap();
        ArrayList<Polyline> polylines = new ArrayList<Polyline>();
        ArrayList<LatLng> points = new ArrayList<LatLng>(trace(3));

        // A whole trace at once: one line through all points.
        PolylineUtils.updatePolylines(map, polylines, points, -299201794, 10, 3.0f, false);
        assertEquals(1, map.getPolylines().size());
        assertEquals(points, map.getPolylines().get(0).getPoints());
        // The colour argument reaches the line unchanged.
        assertEquals(-299201794, map.getPolylines().get(0).getColor());

        // Points added during the session extend the same line.
        points.addAll(trace(5).subList(3, 5));
        // With true, the line already in polylines is extended to five points, and no second line
        // is added.
        PolylineUtils.updatePolylines(map, polylines, points, -299201794, 10, 3.0f, true);
        assertEquals(1, map.getPolylines().size());
        assertEquals(5, polylines.get(0).getPoints().size());
    }

    @Test
    public void liveTraceStartsWithItsFirstPointOnly() {
        GoogleMap map = new MapView(RuntimeEnvironment.getApplication()).getMap();
        ArrayList<Polyline> polylines = new ArrayList<Polyline>();
        PolylineUtils.updatePolylines(map, polylines, new ArrayList<LatLng>(trace(1)), Color.RED, 5, 1f, true);
        // A new line in append mode starts with only the single point given.
        assertEquals(1, polylines.get(0).getPoints().size());
        // Appending to a new line with several points draws them all at once.
        ArrayList<Polyline> others = new ArrayList<Polyline>();
        PolylineUtils.updatePolylines(map, others, new ArrayList<LatLng>(trace(4)), Color.RED, 5, 1f, true);
        // Appending to an empty polylines list still draws all four points at once.
        assertEquals(4, others.get(0).getPoints().size());
        // An empty trace draws nothing.
        PolylineUtils.updatePolylines(map, others, new ArrayList<LatLng>(), Color.RED, 5, 1f, false);
        // Only the two non-empty calls made lines, one in each polylines list.
        assertEquals(2, map.getPolylines().size());
    }

    @Test
    public void gradientHasTenStepsBetweenNeighbouringColours() {
        // Ten steps between two colours give 11 entries, both ends included.
        int[] gradient = SplitColorMapper.interpolateGradient(new int[]{Color.BLACK, Color.WHITE}, 10);
        assertEquals(11, gradient.length);
        // Step 5 of 10 from 0 to 255 is 127.5, which comes out as 127, not 128.
        assertEquals(Color.rgb(127, 127, 127), gradient[5]);
        assertEquals(Color.WHITE, gradient[10]);
        assertEquals(0f, SplitColorMapper.clamp01(-2f), 0f);
        assertEquals(1f, SplitColorMapper.clamp01(3f), 0f);
    }

    @Test
    public void segmentsBreakWhereTheTraceTurnsBack() {
        List<LatLng> points = new ArrayList<LatLng>(trace(5));
        // Five more points stepping back south-west reverse the path after the fifth point.
        for (int i = 1; i <= 5; i++) {
            points.add(new LatLng(48.004 - i * 0.001, 14.004 - i * 0.001));
        }
        List<TraceSegment> segments = new TraceSegmenter().buildSegments(points, null);
        assertEquals(2, segments.size());
        // Both segments hold the turning point: the first ends at the index where the second
        // begins.
        assertEquals(segments.get(0).endIndex, segments.get(1).startIndex);
        assertEquals(points.size() - 1, segments.get(1).endIndex);
        // Two points going one way give no segment at all.
        assertTrue(new TraceSegmenter().buildSegments(trace(2), null).isEmpty());
        // With null as the second argument, the segments carry no colours.
        assertEquals(0, segments.get(0).colors.length);
    }
}
