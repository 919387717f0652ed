/*
 * Tests RouteSplitter, which walks a route's samples and adds to a KmlDocument one item for each
 * 1000 m of overall distance, plus one for any remainder. Each item holds its distance, elevation
 * gain, slope, a trace index and a coordinate, and the document also keeps a minimum and maximum
 * altitude. Long steps are handled by closing several items at one sample, with coordinates
 * interpolated along the step. The last test checks RouteViewModel's tag count and its LatLng view
 * of the GPS trace.
 */
package com.dradatro.android.maps;

import static org.junit.Assert.assertEquals;

import com.dradatro.android.routes.RouteGpsData;
import com.dradatro.android.routes.RouteSplitItem;
import com.dradatro.android.routes.RouteSplitter;
import com.dradatro.android.util.KmlDocument;
import com.dradatro.android.viewmodel.RouteViewModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Cutting a route into the pieces its KML tour and its slope colouring are built from.
 */
public class RouteSplitTest {

    /** A route climbing 10 m every 250 m. */
    private static List<RouteGpsData> climb(int samples) {
        // Every step adds 250 m of distance and 10 m of altitude, one steady 4 % climb, moving
        // 0.00225 degrees north.
        List<RouteGpsData> trace = new ArrayList<RouteGpsData>();
        for (int i = 0; i < samples; i++) {
            trace.add(new RouteGpsData(14f, 48f + i * 0.00225f, 300f + 10f * i, 250 * i, 10 * i, 0));
        }
        return trace;
    }

    @Test
    public void routeIsCutIntoKilometresWithTheirSlope() {
        KmlDocument document = new KmlDocument();
        // 11 samples reach 250 × 10 = 2500 m.
        new RouteSplitter(document, 1000).splitIntoSegments(climb(11));
        // 2500 m: two whole kilometres and a last piece of 500 m.
        assertEquals(3, document.items.size());
        RouteSplitItem first = document.items.get(0);
        assertEquals(1000, first.getDistance());
        // Four 250 m steps of 10 m each give 40 m of gain over 1000 m, a slope of 4.
        assertEquals(40, first.elevationGain);
        assertEquals(4f, first.getSlope(), 0.001f);
        // The trace index is 3, the sample at 750 m, one before the sample at 1000 m.
        assertEquals(3, first.getGpsTraceIndex());
        assertEquals(500, document.items.get(2).getDistance());
        // The document's range is 340 to 380 m, the altitudes at 1000 m and at 2000 m, not the 300
        // to 400 m of the whole trace.
        assertEquals(340f, document.minAltitude, 0.01f);
        assertEquals(380f, document.maxAltitude, 0.01f);
    }

    @Test
    public void oneStepOverSeveralKilometresClosesSeveralPiecesAtTheSamePoint() {
        List<RouteGpsData> trace = new ArrayList<RouteGpsData>();
        trace.add(new RouteGpsData(14f, 48f, 300f, 0, 0, 0));
        // A single 3200 m step closes pieces at 1000, 2000 and 3000 m and leaves a last 200 m
        // piece, all at trace index 1.
        trace.add(new RouteGpsData(14f, 48.03f, 300f, 3200, 0, 0));
        KmlDocument document = new KmlDocument();
        new RouteSplitter(document, 1000).splitIntoSegments(trace);
        assertEquals(4, document.items.size());
        assertEquals(1, document.items.get(2).getGpsTraceIndex());
        // The second piece ends 2000/3200 of the way along the 0.03 degree step: 48 + 0.625 × 0.03
        // = 48.01875.
        assertEquals(48.01875f, document.items.get(1).coordinate.getLatitude(), 0.0001f);
        // An empty trace adds nothing.
        KmlDocument empty = new KmlDocument();
        new RouteSplitter(empty, 1000).splitIntoSegments(new ArrayList<RouteGpsData>());
        assertEquals(0, empty.items.size());
    }

    @Test
    public void piecesOverLongStepsEndAtTheirKilometre() {
        // 1.5 km steps: the second step closes the piece left open by the first and one more.
        List<RouteGpsData> trace = new ArrayList<RouteGpsData>();
        trace.add(new RouteGpsData(14f, 48f, 300f, 0, 0, 0));
        // Samples at 0, 1500 and 3000 m give pieces ending at 1000, 2000 and 3000 m.
        trace.add(new RouteGpsData(14f, 48.015f, 300f, 1500, 0, 0));
        trace.add(new RouteGpsData(14f, 48.03f, 300f, 3000, 0, 0));
        KmlDocument document = new KmlDocument();
        new RouteSplitter(document, 1000).splitIntoSegments(trace);
        assertEquals(3, document.items.size());
        RouteSplitItem second = document.items.get(1);
        assertEquals(2000, second.getOverallDistance());
        // The 2000 m mark lies a third of the way into the 1500 to 3000 m step, so its latitude is
        // 48.015 + 0.015 / 3 = 48.02.
        assertEquals(48.02f, second.coordinate.getLatitude(), 0.0001f);
    }

    @Test
    public void routeTagsAreJoinedAndCounted() {
        RouteViewModel route = new RouteViewModel();
        route.setTagsAdditional("marked");
        route.setTagsFrequented("");
        route.setTagsProfile("flat,steep");
        route.setTagsRecommended("");
        route.setTagsSurface("");
        assertEquals(16, route.getTagCount());
        assertEquals(0, route.getLatLngTrace().size());
        // Adding to the list from getGpsTrace changes what getLatLngTrace returns, so the LatLng
        // trace follows the GPS trace.
        route.getGpsTrace().addAll(climb(3));
        assertEquals(3, route.getLatLngTrace().size());
    }
}
