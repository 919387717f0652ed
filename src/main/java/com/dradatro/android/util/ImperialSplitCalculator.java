/*
 * Turns GPS fixes, passed in with rising run time, into fixed-length time splits and summary
 * splits. Each time the run time since splitStartData crosses minSplitDuration, a split is placed
 * by interpolating between the previous fix and the current one. Each split goes through
 * checkSplitCompletion, which gathers the splits and hands a summary to the view model at every
 * addSplitDuration. On the final fix, the remaining time becomes one more split. The fields,
 * together with the sample buffers inherited from the base class, carry state from one call to the
 * next, so the fixes must arrive in order.
 */
package com.dradatro.android.util;

import com.dradatro.android.data.DradatroGeoPoint;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import java.util.LinkedList;
import java.util.List;

/**
 * Turns run time into splits of minSplitDuration milliseconds, for the view model's duration list.
 * Every addSplitDuration it emits one summary split built from the splits collected since the last
 * summary. Works like SplitCalculator, with run time in place of distance.
 */
public final class ImperialSplitCalculator extends BaseSplitCalculator
{
    /**
     * The previous fix and the starting point for interpolation. It is null until the first fix
     * has been seen, and while it is null no boundary can be interpolated.
     */
    private SessionGpsData lastGpsData;
    private final int minSplitDuration;
    private final int addSplitDuration;
    private final List<SplitItem> splitItems = new LinkedList<SplitItem>();
    /**
     * The number of the next summary boundary, starting at 1. With addSplitDuration 300000, the
     * first summary comes when a split's overallDuration reaches 300000, and the next at 600000.
     */
    private int splitIndex = 1;
    /**
     * Where the current split begins. Split distances and durations are measured from its run time
     * and distance.
     */
    private SessionGpsData splitStartData = new SessionGpsData();

    public ImperialSplitCalculator(final SplitTableViewModel viewModel, final int minSplitDuration, final int addSplitDuration, final int sportType) {
        super(viewModel, sportType);
        this.minSplitDuration = minSplitDuration;
        this.addSplitDuration = addSplitDuration;
    }

    private void checkSplitCompletion(final SplitItem splitItem) {
        this.splitItems.add(splitItem);
        if (splitItem.overallDuration >= this.addSplitDuration * this.splitIndex) {
            ++this.splitIndex;
            // The summary covers only the splits gathered since the last summary, because the list
            // is cleared right after it is added.
            final SplitItem summarySplit = createSummarySplit(this.addSplitDuration, this.splitItems, this.heartRateZones, false);
            this.updateExtremes(summarySplit);
            this.viewModel.addItem(summarySplit, this.getSportType(), false);
            this.lastSplit = summarySplit;
            this.splitItems.clear();
        }
    }

    @Override
    public final List<SplitItem> createSplits(final SessionGpsData sessionGpsData, final int gpsTraceIndex, final boolean isFinal) {
        // With no next fix, this follows the same path as createSplitsBetween.
        return this.createSplitsBetween(sessionGpsData, null, gpsTraceIndex, isFinal);
    }

    @Override
    public final List<SplitItem> createSplitsBetween(final SessionGpsData sessionGpsData, final SessionGpsData nextGpsData, final int gpsTraceIndex, final boolean isFinal) {
        final LinkedList<SplitItem> list = new LinkedList<SplitItem>();
        int elapsed = sessionGpsData.getRunTime() - this.splitStartData.getRunTime();
        if (elapsed >= this.minSplitDuration && this.lastGpsData != null) {
            // each boundary up to this fix is placed by linear interpolation from lastGpsData
            while (elapsed >= this.minSplitDuration) {
                // Worked example: splitStart at run time 0, minSplitDuration 60000, the previous
                // fix at 50000 ms and 200 m, and this fix at 80000 ms and 320 m. The boundary is
                // 60000 and the fraction is 10000/30000 = 0.333, so the distance is 200 + 0.333 ×
                // 120 = 240 m.
                final int boundary = this.splitStartData.getRunTime() + this.minSplitDuration;
                final int timeDelta = sessionGpsData.getRunTime() - this.lastGpsData.getRunTime();
                // If both fixes have the same run time, the fraction is 1, so the boundary takes
                // this fix's distance and position.
                final float fraction = timeDelta > 0 ? (float) (boundary - this.lastGpsData.getRunTime()) / timeDelta : 1.0f;
                final float distance = this.lastGpsData.getDistance() + fraction * (sessionGpsData.getDistance() - this.lastGpsData.getDistance());
                final double longitude = this.lastGpsData.getLongitude() + (double) fraction * (sessionGpsData.getLongitude() - this.lastGpsData.getLongitude());
                final double latitude = this.lastGpsData.getLatitude() + (double) fraction * (sessionGpsData.getLatitude() - this.lastGpsData.getLatitude());
                // Only run time, distance and the previous fix's elevation gain and loss are kept;
                // the other values are 0.
                final SessionGpsData boundaryData = new SessionGpsData(boundary, distance, 0L, 0L, this.lastGpsData.getElevationGain(), this.lastGpsData.getElevationLoss(), 0L);
                boundaryData.setLongitude((float) longitude);
                boundaryData.setLatitude((float) latitude);
                // Degrees times 1000000, cut to int, as the geo point expects.
                final DradatroGeoPoint geoPoint = new DradatroGeoPoint((int) (latitude * 1000000.0), (int) (longitude * 1000000.0));
                // createSplit measures from the old splitStartData, so it must run before
                // splitStartData moves to the boundary.
                final SplitItem splitItem = createSplit(distance, boundary, this.minSplitDuration, geoPoint, gpsTraceIndex);
                this.splitStartData = boundaryData;
                elapsed = sessionGpsData.getRunTime() - boundary;
                // If more than one split length is left, the next pass interpolates from the
                // boundary. Otherwise it uses this fix. When exactly one length is left, the next
                // pass has a time delta of 0, so the fraction is 1.
                this.lastGpsData = elapsed > this.minSplitDuration ? boundaryData : sessionGpsData;
                this.checkSplitCompletion(splitItem);
                list.add(splitItem);
            }
            if (isFinal) {
                // After the loop, less than one split length is left. The recursive call therefore
                // takes the final branch and emits the remainder as its own split.
                list.addAll(this.createSplitsBetween(sessionGpsData, nextGpsData, gpsTraceIndex, true));
            }
        }
        else if (elapsed == this.minSplitDuration) {
            // the first fix lies exactly on a boundary
            final SplitItem splitItem = createSplit(sessionGpsData.getDistance(), sessionGpsData.getRunTime(), elapsed,
                    DradatroUtils.toGeoPoint(sessionGpsData.getGpsCoordinate()), gpsTraceIndex);
            // There is no earlier fix to interpolate from, so this fix becomes both the split
            // start and the previous fix.
            this.splitStartData = sessionGpsData;
            this.lastGpsData = sessionGpsData;
            this.checkSplitCompletion(splitItem);
            list.add(splitItem);
        }
        else if (isFinal) {
            // The time after the last boundary becomes a split of its own only for traces used as
            // they are, or when it is a full split long.
            if (this.useGpsTrace || elapsed >= this.minSplitDuration) {
                final SplitItem splitItem = createSplit(sessionGpsData.getDistance(), sessionGpsData.getRunTime(), elapsed,
                        DradatroUtils.toGeoPoint(sessionGpsData.getGpsCoordinate()), gpsTraceIndex);
                this.splitStartData = sessionGpsData;
                this.lastGpsData = sessionGpsData;
                this.updateExtremes(splitItem);
                // The remainder split goes straight to the view model without
                // checkSplitCompletion, so it is never part of a summary.
                this.viewModel.addItem(splitItem, this.getSportType(), false);
                list.add(splitItem);
            }
            else {
                // With no remainder split, the duration list's observers are still notified.
                this.viewModel.itemsDuration.notifyCollectionChanged(null);
            }
            // Altitude samples are cleared once the final fix has been handled.
            this.altitudeSamples.clear();
        }
        else {
            // Before the first boundary, the fix is only stored for later interpolation.
            this.lastGpsData = sessionGpsData;
        }
        return list;
    }

    /**
     * A split from splitStartData to the given distance and run time. Heart rate and cadence are
     * averaged over the time since the last split.
     */
    private SplitItem createSplit(final float distance, final int runTime, final int duration, final DradatroGeoPoint geoPoint, final int gpsTraceIndex) {
        final float[] altitudeValues = this.drainAltitudeSamples(runTime);
        // interpolated distances are rounded to whole metres
        final int splitDistance = Math.round(distance - this.splitStartData.getDistance());
        // The overall distance is the interpolated distance rounded to whole metres.
        final SplitItem splitItem = new SplitItem(splitDistance, splitDistance, Math.round(distance), runTime, duration, altitudeValues[0], altitudeValues[1], geoPoint);
        splitItem.gpsTraceIndex = gpsTraceIndex;
        splitItem.elevation = altitudeValues[2];
        final int from = this.splitStartData.getRunTime();
        splitItem.heartRate = weightedAverageByDuration(from, runTime, this.heartRateSamples);
        // The zone comes from the averaged heart rate just computed.
        splitItem.heartRateZone = zoneForHeartRate(splitItem.heartRate, this.heartRateZones).getCode();
        splitItem.cadence = weightedAverageByDuration(from, runTime, this.bikeSamples);
        return splitItem;
    }
}
