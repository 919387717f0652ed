/*
 * Turns cumulative GPS distance fixes into splits of minSplitDistance and, every addSplitDistance,
 * a summary split that goes to the split table view model. The two create methods share mutable
 * state: splitStartData marks where the open split began, lastGpsData is the base for
 * interpolation, and splitItems buffers small splits until checkSplitCompletion folds them into a
 * summary. When a fix jumps past boundaries, each boundary's run time and position are
 * interpolated linearly between the base and the new fix. setSplitDistances validates the sizes
 * and resets all of this state, and the constructor calls it first.
 */
package com.dradatro.android.util;

import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.DradatroGeoPoint;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class SplitCalculator extends BaseSplitCalculator
{
    /**
     * Base for interpolation: the last fix, or an interpolated boundary while one jump spans
     * several splits; null after a reset.
     */
    private SessionGpsData lastGpsData;
    private float minSplitDistance = 100.0f;
    private float addSplitDistance = 500.0f;
    private final List<SplitItem> splitItems = new LinkedList<SplitItem>();
    /**
     * 1-based number of the next summary, which ends at addSplitDistance * splitIndex.
     */
    private int splitIndex;
    /**
     * Start of the open split; its distance and run time are subtracted from later fixes.
     */
    private SessionGpsData splitStartData;

    /**
     * Inconsistent distances make the constructor throw IllegalArgumentException from
     * setSplitDistances.
     */
    public SplitCalculator(final SplitTableViewModel viewModel, final float minSplitDistance, final float addSplitDistance, final int sportType) {
        super(viewModel, sportType);
        this.setSplitDistances(minSplitDistance, addSplitDistance);
    }

    private void checkSplitCompletion(final SplitItem splitItem, final SessionGpsData gpsData) {
        this.splitItems.add(splitItem);
        // With sizes 100 and 500 and splitIndex 1, the end is 500: splits ending at 100 to 400 are
        // only buffered, and the one at 500 emits a summary of all five and moves the end to 1000.
        final int splitEnd = (int)(this.addSplitDistance * this.splitIndex);
        if (splitItem.getOverallDistance() >= splitEnd) {
            ++this.splitIndex;
            final SplitItem summarySplit = createSummarySplit(this.addSplitDistance, this.splitItems, this.heartRateZones, true);
            if (gpsData != null) {
                this.lastGpsData = gpsData;
            }
            this.updateExtremes(summarySplit);
            // Only summaries reach the view model here; small splits go back to the caller in the
            // returned list.
            this.viewModel.addItem(summarySplit, this.getSportType(), true);
            this.lastSplit = summarySplit;
            this.splitItems.clear();
        }
    }

    /**
     * Keeps splits strictly within distance of the newest one: with the last at 3000 and distance
     * 1000, 2500 and 3000 are kept but 2000 is not. An empty table gives an empty list.
     */
    public static List<SplitItem> getRecentSplits(final float distance) {
        final List<SplitItem> list = new ArrayList<SplitItem>(DradatroViewModel.getInstance().getCurrentSessionViewModel().getSplitTableViewModel().itemsDistance);
        final List<SplitItem> recentSplits = new LinkedList<SplitItem>();
        if (!list.isEmpty()) {
            final float threshold = list.get(list.size() - 1).overallDistance - distance;
            for (final SplitItem splitItem : list) {
                if (splitItem.overallDistance > threshold) {
                    recentSplits.add(splitItem);
                }
            }
        }
        return recentSplits;
    }

    /**
     * Re-running setSplitDistances with the current sizes discards all split progress; the split
     * size is then set to the unscaled minimum, even for non-metric settings.
     */
    public final void reapplySplitSettings() {
        this.setSplitDistances(this.minSplitDistance, this.addSplitDistance);
        this.viewModel.setSplitSize(this.minSplitDistance);
    }

    @Override
    public final List<SplitItem> createSplits(final SessionGpsData sessionGpsData, final int gpsTraceIndex, final boolean isFinal) {
        return this.createSplitsBetween(sessionGpsData, null, gpsTraceIndex, isFinal);
    }

    @Override
    public final List<SplitItem> createSplitsBetween(final SessionGpsData sessionGpsData, final SessionGpsData previousGpsData, final int gpsTraceIndex, final boolean isFinal) {
        final LinkedList<SplitItem> list = new LinkedList<SplitItem>();
        // A fix at the last position is skipped when no previous fix is given and the call is
        // neither final nor trace-based; without a trace, a fix adding no distance over a given
        // previous fix is skipped too. Skipped calls return an empty list and change no state.
        if ((previousGpsData != null || isFinal || this.useGpsTrace || this.lastGpsData == null || this.lastGpsData.getLongitude() != sessionGpsData.getLongitude() || this.lastGpsData.getLatitude() != sessionGpsData.getLatitude()) && (previousGpsData == null || this.useGpsTrace || sessionGpsData.getDistance() != previousGpsData.getDistance())) {
            float distance = sessionGpsData.getDistance() - this.splitStartData.getDistance();
            // With no base fix nothing can be interpolated, so a first fix past the boundary falls
            // through to the final or record-only branches below.
            if (distance > this.minSplitDistance && this.lastGpsData != null) {
                // interpolate split points between the last and the current GPS fix
                while (distance > this.minSplitDistance) {
                    int runTime = this.lastGpsData.getRunTime();
                    final int runTimeDelta = sessionGpsData.getRunTime() - runTime;
                    // segmentDistance spans the base to the current fix; distance then becomes the
                    // part of it up to the next boundary.
                    final float segmentDistance = distance - (this.lastGpsData.getDistance() - this.splitStartData.getDistance());
                    distance = this.minSplitDistance - (this.lastGpsData.getDistance() - this.splitStartData.getDistance());
                    try {
                        // Base at 80 m and 40000, current at 130 m and 65000, start 0, size 100:
                        // segmentDistance 50, distance 20, run time 40000 + 25000 / 50 * 20 =
                        // 50000. A zero segmentDistance makes the division throw and keeps the
                        // base's run time.
                        runTime = new BigDecimal(runTimeDelta).divide(new BigDecimal(segmentDistance), 10, RoundingMode.HALF_UP).multiply(new BigDecimal(distance)).add(new BigDecimal(runTime)).setScale(0, RoundingMode.HALF_UP).intValue();
                    }
                    catch (ArithmeticException ex) {}
                    // Rounding snaps the boundary onto the grid of minSplitDistance multiples: a
                    // start of 200 or 199.99 gives 300.
                    final float splitNumber = Math.round(this.splitStartData.getDistance() / this.minSplitDistance) + 1;
                    final float splitDistance = this.minSplitDistance * splitNumber;
                    final SessionGpsData splitStartData = new SessionGpsData(runTime, splitDistance, 0L, 0L, this.lastGpsData.getElevationGain(), this.lastGpsData.getElevationLoss(), 0L);
                    // Coordinates use the same fraction distance / segmentDistance as the run
                    // time.
                    final Double longitude = (double)((sessionGpsData.getLongitude() - this.lastGpsData.getLongitude()) / segmentDistance) * distance + this.lastGpsData.getLongitude();
                    final Double latitude = this.lastGpsData.getLatitude() + (double)((sessionGpsData.getLatitude() - this.lastGpsData.getLatitude()) / segmentDistance) * distance;
                    splitStartData.setLongitude(longitude.floatValue());
                    splitStartData.setLatitude(latitude.floatValue());
                    final DradatroGeoPoint geoPoint = new DradatroGeoPoint((int)(latitude * 1000000.0), (int)(longitude * 1000000.0));
                    this.splitStartData.getRunTime();
                    final float[] altitudeValues = this.drainAltitudeSamples(runTime);
                    final SplitItem splitItem = new SplitItem((int)this.minSplitDistance, (int)this.minSplitDistance, (int)splitStartData.getDistance(), runTime, runTime - this.splitStartData.getRunTime(), altitudeValues[0], altitudeValues[1], geoPoint);
                    splitItem.gpsTraceIndex = gpsTraceIndex;
                    splitItem.elevation = altitudeValues[2];
                    // Heart rate and cadence are averaged by distance from lastSplit, or from 0
                    // before any.
                    splitItem.heartRate = this.weightedAverageByDistance((this.lastSplit != null) ? this.lastSplit.overallDistance : 0, splitItem.overallDistance, this.heartRateSamples);
                    splitItem.heartRateZone = zoneForHeartRate(splitItem.heartRate, this.heartRateZones).getCode();
                    splitItem.cadence = this.weightedAverageByDistance((this.lastSplit != null) ? this.lastSplit.overallDistance : 0, splitItem.overallDistance, this.bikeSamples);
                    this.splitStartData = splitStartData;
                    distance = sessionGpsData.getDistance() - this.splitStartData.getDistance();
                    // Start 0, base 80, current 230: boundaries at 100 and 200 are emitted, the
                    // first iteration making the 100 m point the base for the second, and 30 m
                    // stay open with the current fix as base.
                    if (distance > this.minSplitDistance) {
                        this.lastGpsData = splitStartData;
                    }
                    else {
                        this.lastGpsData = sessionGpsData;
                    }
                    this.checkSplitCompletion(splitItem, null);
                    list.add(splitItem);
                }
                if (isFinal) {
                    // A final fix re-enters with the leftover, now at most minSplitDistance, so
                    // one of the branches below closes it.
                    list.addAll(this.createSplitsBetween(sessionGpsData, previousGpsData, gpsTraceIndex, true));
                }
            }
            else if (distance == this.minSplitDistance) {
                this.splitStartData.getRunTime();
                final float[] altitudeValues = this.drainAltitudeSamples(sessionGpsData.getRunTime());
                final SplitItem splitItem = new SplitItem((int)this.minSplitDistance, (int)this.minSplitDistance, (int)sessionGpsData.getDistance(), sessionGpsData.getRunTime(), sessionGpsData.getRunTime() - this.splitStartData.getRunTime(), altitudeValues[0], altitudeValues[1], DradatroUtils.toGeoPoint(sessionGpsData.getGpsCoordinate()));
                splitItem.gpsTraceIndex = gpsTraceIndex;
                splitItem.elevation = altitudeValues[2];
                splitItem.heartRate = this.weightedAverageByDistance((this.lastSplit != null) ? this.lastSplit.overallDistance : 0, splitItem.overallDistance, this.heartRateSamples);
                splitItem.cadence = this.weightedAverageByDistance((this.lastSplit != null) ? this.lastSplit.overallDistance : 0, splitItem.overallDistance, this.bikeSamples);
                splitItem.heartRateZone = zoneForHeartRate(splitItem.heartRate, this.heartRateZones).getCode();
                this.splitStartData = sessionGpsData;
                this.checkSplitCompletion(splitItem, sessionGpsData);
                list.add(splitItem);
            }
            else if (isFinal) {
                this.splitStartData.getRunTime();
                final float[] altitudeValues = this.drainAltitudeSamples(sessionGpsData.getRunTime());
                final float remainingDistance = sessionGpsData.getDistance() - this.splitStartData.getDistance();
                // A final remainder under minSplitDistance becomes a split only with a GPS trace;
                // it goes straight to the view model and never into a summary, otherwise the table
                // is just told to refresh.
                if (this.useGpsTrace || remainingDistance >= this.minSplitDistance) {
                    final SplitItem splitItem = new SplitItem((int)remainingDistance, (int)this.minSplitDistance, (int)sessionGpsData.getDistance(), sessionGpsData.getRunTime(), sessionGpsData.getRunTime() - this.splitStartData.getRunTime(), altitudeValues[0], altitudeValues[1], DradatroUtils.toGeoPoint(sessionGpsData.getGpsCoordinate()));
                    splitItem.gpsTraceIndex = gpsTraceIndex;
                    splitItem.elevation = altitudeValues[2];
                    splitItem.heartRate = this.weightedAverageByDistance((this.lastSplit != null) ? this.lastSplit.overallDistance : 0, splitItem.overallDistance, this.heartRateSamples);
                    splitItem.cadence = this.weightedAverageByDistance((this.lastSplit != null) ? this.lastSplit.overallDistance : 0, splitItem.overallDistance, this.bikeSamples);
                    splitItem.heartRateZone = zoneForHeartRate(splitItem.heartRate, this.heartRateZones).getCode();
                    this.splitStartData = sessionGpsData;
                    this.lastGpsData = sessionGpsData;
                    this.updateExtremes(splitItem);
                    this.viewModel.addItem(splitItem, this.getSportType(), true);
                    list.add(splitItem);
                }
                else {
                    this.viewModel.itemsDistance.notifyCollectionChanged(null);
                }
                // Final calls always drop leftover altitude samples.
                this.altitudeSamples.clear();
            }
            else {
                // Short of the boundary, the fix only becomes the new base.
                this.lastGpsData = sessionGpsData;
            }
            return list;
        }
        return list;
    }

    private void setSplitDistances(final float minSplitDistance, final float addSplitDistance) throws IllegalArgumentException {
        if (minSplitDistance > addSplitDistance) {
            throw new IllegalArgumentException("minSplitDistance MUST NOT be smaller than addSplitDistance!");
        }
        // 500 / 100 passes; 500 / 150 leaves 0.33 and throws. A zero minimum gives Infinity or
        // NaN, whose remainder is NaN, so it throws too.
        if (addSplitDistance / minSplitDistance % 1.0f != 0.0f) {
            throw new IllegalArgumentException("addSplitDistance MUST BE a multiple of minSplitDistance!");
        }
        (this.splitStartData = new SessionGpsData()).setSystemTimestamp(System.currentTimeMillis());
        this.minSplitDistance = minSplitDistance;
        this.addSplitDistance = addSplitDistance;
        this.lastGpsData = null;
        this.lastElevationGain = null;
        this.lastElevationLoss = null;
        this.lastSplit = null;
        this.splitItems.clear();
        this.splitIndex = 1;
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
            this.viewModel.setSplitSize(minSplitDistance);
        }
        else {
            // Non-metric settings show the minimum multiplied by 1.609344.
            this.viewModel.setSplitSize(minSplitDistance * 1.609344f);
        }
    }
}
