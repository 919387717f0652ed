package com.dradatro.android.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dradatro.android.data.DradatroGeoPoint;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.data.bolt.ColoredTraceInfo;
import com.dradatro.android.map.SplitColorMapper;
import com.dradatro.android.map.SplitColorizer;
import com.dradatro.android.map.TraceSegment;
import com.dradatro.android.map.TraceSegmenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The coloured trace of a session: one colour per trace point from its splits, carried into the
 * segments the tile renderer draws.
 */
@RunWith(RobolectricTestRunner.class)
public class ColoredTraceTest {

    private static SplitItem split(int traceIndex, float speed) {
        SplitItem item = new SplitItem(1000, 1000, 0, 0, 0L, 0f, 0f, new DradatroGeoPoint(48000000, 14000000));
        item.gpsTraceIndex = traceIndex;
        item.speed = speed;
        return item;
    }

    @Test
    public void speedColoursEachTracePointAndSegmentsCarryTheirColours() {
        List<SplitItem> splits = new ArrayList<SplitItem>();
        splits.add(split(4, 10f));
        splits.add(split(8, 20f));
        ColoredTraceInfo info = new ColoredTraceInfo(1, "speed", "10", "20", false);
        info.setFromValue(10f);
        info.setToValue(20f);
        SplitColorizer colorizer = new SplitColorizer(RuntimeEnvironment.getApplication(), splits, info, 10);
        colorizer.precalculateSplitColors();
        int[] colors = colorizer.getGradientColors();
        int[] gradient = SplitColorMapper.interpolateGradient(colors, 10);

        // The first split ramps from the slowest colour towards the fastest; points after the last
        // split repeat its colour.
        List<com.google.android.gms.maps.model.LatLng> points = TraceDrawingTest.trace(10);
        List<TraceSegment> segments = new TraceSegmenter().buildSegments(points, colorizer);
        assertEquals(1, segments.size());
        TraceSegment segment = segments.get(0);
        assertEquals(0, segment.startIndex);
        assertEquals(9, segment.endIndex);
        // The segment's fractions were taken from point 0 to point 8, where split 1 ends; split 0
        // ends half way.
        assertArrayEquals(new float[]{0f, 0.5f, 1f}, segment.fractions, 0.001f);
        assertArrayEquals(new int[]{gradient[0], gradient[40], gradient[40]}, segment.colors);
    }

}
