/*
 * Cuts a stream of GPS samples, each carrying cumulative distance, elevation gain and elevation
 * loss, into segments of a fixed length and appends them to the KmlDocument's item list.
 * splitIntoSegments can be called again with further samples, because the last sample's totals and
 * the open, unfinished segment are kept in fields between calls. Each closed segment ends exactly
 * on a length boundary, found by interpolating between known points, and its end altitude updates
 * the document's minimum and maximum.
 */
package com.dradatro.android.routes;

import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.util.KmlDocument;

import java.util.List;

public final class RouteSplitter {

    private float previousDistance;
    private float previousElevationGain;
    private float previousElevationLoss;
    private KmlDocument track;
    private float segmentLength;
    private RouteSplitItem currentSegment;

    public RouteSplitter(KmlDocument a_work, float segmentLength) {
        this.track = a_work;
        this.segmentLength = segmentLength;
        this.currentSegment = new RouteSplitItem(0, 0, 0, 0, 0.0F, 0.0F, 0.0F, 0);
    }

    /**
     * Linear interpolation where r is the share of the way from A to B: r 0 gives A, r 1 gives B,
     * r 0.25 gives 0.75 of A plus 0.25 of B on each axis; the result is built longitude first.
     */
    private static GpsCoordinate interpolate(float a_latitudeA, float a_longitudeA, float a_altitudeA, float a_latitudeB, float a_longitudeB, float a_altitudeB, float r) {
        float t = 1.0F - r;
        float lng = a_longitudeA * t + a_longitudeB * r;
        float lat = a_latitudeA * t + a_latitudeB * r;
        float alt = a_altitudeA * t + a_altitudeB * r;
        return new GpsCoordinate(lng, lat, alt);
    }

    public final void splitIntoSegments(List<RouteGpsData> a_list) {
        // The partial segment added at the end of the previous call is still open, so it is
        // taken out again before it grows.
        this.track.items.remove(this.currentSegment);
        for (int i = 0; i < a_list.size(); ++i) {
            RouteGpsData sample = a_list.get(i);

            float distance = sample.getDistance() - this.previousDistance;
            float elevationGainRemaining = sample.getElevationGain() - this.previousElevationGain;
            float elevationLossRemaining = sample.getElevationLoss() - this.previousElevationLoss;
            float lat = sample.getLatitude();
            float lng = sample.getLongitude();
            float alt = sample.getAltitude();
            // While the step stays below the segment length the sample is absorbed and becomes the
            // segment's end point; reaching the length exactly goes to the split branch.
            if (this.currentSegment.length + distance < segmentLength) {
                this.currentSegment.distance = (int) sample.getDistance();
                this.currentSegment.length += distance;
                this.currentSegment.elevationGain += elevationGainRemaining;
                this.currentSegment.elevationLoss += elevationLossRemaining;
                this.currentSegment.coordinate = sample;
                this.currentSegment.index = i;
            } else {
                // Counts the boundaries this step crosses: with segmentLength 100, an open length
                // of 30 and a step of 250, 280 / 100 = 2.8, so two segments are closed here.
                float segmentsRemaining = (1.0F * this.currentSegment.length + distance) / this.segmentLength;
                int roundedSegmentsRemaining = (int) segmentsRemaining;

                for (int j = 0; j < roundedSegmentsRemaining; ++j) {
                    float segmentLengthRemainingTime = segmentLength - currentSegment.length;
                    // Share of the remaining step needed to fill the segment, in the example 70 /
                    // 250 = 0.28; it splits gain and loss proportionally and places the split
                    // point that far from the segment's last point towards the sample.
                    float segmentLengthTime = (1.0F * segmentLengthRemainingTime) / distance;
                    currentSegment.length = (int) segmentLength;
                    currentSegment.elevationGain = (int) (currentSegment.elevationGain + (elevationGainRemaining * segmentLengthTime));
                    currentSegment.elevationLoss = (int) (currentSegment.elevationLoss + (elevationLossRemaining * segmentLengthTime));
                    // Cumulative distance at the split point: the sample's total minus the part of
                    // the step not yet consumed, plus what this segment needed.
                    currentSegment.distance = (int) (sample.getDistance() - distance + segmentLengthRemainingTime);
                    GpsCoordinate segmentStart = this.currentSegment.coordinate;
                    GpsCoordinate splitPoint = interpolate(segmentStart.getLatitude(), segmentStart.getLongitude(), segmentStart.getAltitude(), lat, lng, alt, segmentLengthTime);
                    currentSegment.coordinate = splitPoint;
                    this.currentSegment.close();
                    RouteSplitItem tmpSegmentItem = this.currentSegment;
                    this.track.items.add(tmpSegmentItem);
                    // The first closed segment seeds both altitude extremes; later ones can widen
                    // either side.
                    if (this.track.items.size() == 1) {
                        this.track.maxAltitude = tmpSegmentItem.coordinate.getAltitude();
                        this.track.minAltitude = tmpSegmentItem.coordinate.getAltitude();
                    } else if (tmpSegmentItem.coordinate.getAltitude() > this.track.maxAltitude) {
                        this.track.maxAltitude = tmpSegmentItem.coordinate.getAltitude();
                    } else if (tmpSegmentItem.coordinate.getAltitude() < this.track.minAltitude) {
                        this.track.minAltitude = tmpSegmentItem.coordinate.getAltitude();
                    }

                    this.currentSegment = new RouteSplitItem(0, 0, 0, splitPoint, i);
                    // Removes the consumed share so the next boundary is measured from the split
                    // point.
                    elevationLossRemaining -= (elevationLossRemaining * segmentLengthTime);
                    elevationGainRemaining -= (elevationGainRemaining * segmentLengthTime);
                    distance -= segmentLengthRemainingTime;
                }

                GpsCoordinate point = this.currentSegment.coordinate;
                // With r 1 this yields the sample's own position; the new open segment carries the
                // truncated leftovers of this step.
                GpsCoordinate pointNext = interpolate(point.getLatitude(), point.getLongitude(), point.getAltitude(), lat, lng, alt, 1.0F);
                this.currentSegment = new RouteSplitItem((int) distance, (int) elevationGainRemaining, (int) elevationLossRemaining, pointNext, i);
            }

            this.previousDistance = sample.getDistance();
            this.previousElevationGain = sample.getElevationGain();
            this.previousElevationLoss = sample.getElevationLoss();
        }

        // Only an open segment with positive length is appended.
        if (this.currentSegment.length > 0) {
            this.track.items.add(this.currentSegment);
        }

    }
}
