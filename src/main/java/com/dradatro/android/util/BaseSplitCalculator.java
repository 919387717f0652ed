/*
 * Turns a recorded GPS track, plus optional altitude, heart-rate and bike samples, into distance
 * splits and running min/max figures stored in a SplitTableViewModel. The static entry points
 * build a metric calculator, an imperial one or both, load the sample lists, then feed every
 * consecutive pair of locations into createSplitsBetween, ending with the last location paired
 * with null. The package-visible helpers give altitude deltas (drainAltitudeSamples), fold a split
 * into the view model (updateExtremes) and average sensor values over a span. The sample lists are
 * guarded by the instance lock, because single altitude samples can be added apart from draining.
 */
package com.dradatro.android.util;

import com.dradatro.android.ble.internal.sensor.data.BikeDataNew;
import com.dradatro.android.ble.internal.sensor.data.TimeDistanceValueObject;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.GradientData;
import com.dradatro.android.data.HeartRateZoneStatistics;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSplitCalculator {
    SplitTableViewModel viewModel;
    ArrayList<AltitudeData> altitudeSamples;
    ArrayList<HeartRateDataNew> heartRateSamples;
    ArrayList<BikeDataNew> bikeSamples;
    HeartRateZoneStatistics heartRateZones;

    /**
     * Set by the first updateExtremes call; until then, the first split seeds every minimum and
     * maximum.
     */
    private boolean initialized = false;
    /**
     * Cumulative gain and loss reported by the last drained altitude sample. They are null until
     * the first drain, which is why that drain returns cumulative values instead of differences.
     */
    Float lastElevationGain;
    Float lastElevationLoss;
    SessionGpsData firstLocation;
    SessionGpsData lastLocation;
    SplitItem lastSplit;

    /**
     * True except while a batch run in calculateSplitsWithOptions is walking the track; it is set
     * back to true just before the final location is processed.
     */
    private boolean finished = true;

    /**
     * Speeds at or above this limit never raise maxSpeed; the constructor replaces the 120 default
     * with the sport's value from SportTypes.
     */
    float maxValidSpeed = 120.0f;
    private boolean altitudeInitialized = false;


    /**
     * Altitude returned when no sample has been drained yet; it is seeded from the first sample
     * added and then updated from each drained sample.
     */
    float lastAltitude;

    /**
     * Copied from the oldCloudSession flag of calculateSplitsWithOptions.
     */
    boolean useGpsTrace = false;

    private final int sportType;

    public BaseSplitCalculator(SplitTableViewModel splitTableViewModel, int sportType) {
        viewModel = splitTableViewModel;
        this.sportType = sportType;
        maxValidSpeed = SportTypes.getMaxSpeed(sportType);
        altitudeSamples = new ArrayList<>();
        heartRateSamples = new ArrayList<>();
        bikeSamples = new ArrayList<>();
    }

    /**
     * Same as calculateSplitsWithOptions with oldCloudSession false.
     */
    public static void calculateSplits(SplitTableViewModel viewModel, List<SessionGpsData> gpsData, float metricSplitDistance, float imperialSplitDistance,
                                       List<AltitudeData> altitudeData, List<HeartRateDataNew> heartRateData, HeartRateZoneStatistics hrStats,
                                       List<BikeDataNew> cadenceData, int sportType) {
        calculateSplitsWithOptions(viewModel, gpsData, metricSplitDistance, imperialSplitDistance, altitudeData, heartRateData, hrStats, cadenceData, sportType, false);
    }

    /**
     * Passes 0 as the imperial distance, so only metric splits are built, whatever
     * imperialSplitDistance holds, and no sensor samples are attached.
     */
    public static void calculateDefaultSplits(SplitTableViewModel viewModel, List<SessionGpsData> gpsData,
                                              float metricSplitDistance, float imperialSplitDistance,
                                              int sportType) {
        calculateSplitsWithOptions(viewModel, gpsData, metricSplitDistance, 0.0f, null, null, null, null, sportType, false);
    }

    /**
     * Runs a separate calculator for each unit whose split distance is positive, and both write
     * into the same view model. A distance of zero or less skips that unit, and with an empty
     * gpsData list neither loop body runs, so no splits are produced.
     */
    public static void calculateSplitsWithOptions(SplitTableViewModel splitTableViewModel, List<SessionGpsData> gpsData,
                                                  float metricSplitDistance, float imperialSplitDistance,
                                                  List<AltitudeData> altitudeData, List<HeartRateDataNew> heartRateData,
                                                  HeartRateZoneStatistics heartRateZoneStatistics,
                                                  List<BikeDataNew> bikeNewData, int sportType, boolean oldCloudSession) {
        BaseSplitCalculator calculator;
        int index;
        if (metricSplitDistance > 0.0f) {
            calculator = new SplitCalculator(splitTableViewModel, metricSplitDistance, metricSplitDistance, sportType);
            calculator.addAltitudeSamples(altitudeData);
            calculator.addHeartRateSamples(heartRateData);
            calculator.setHeartRateZoneStatistics(heartRateZoneStatistics);
            calculator.addBikeSamples(bikeNewData);
            calculator.useGpsTrace = oldCloudSession;
            // For a track of three points, indexes 0 and 1 are paired with their successors and
            // index 2 is passed alone with lastLocation true, so every location is visited once as
            // a first location.
            int size = gpsData.size() - 1;
            // finished stays false across the pair calls, so the calculator can tell the closing
            // call apart; it flips just before that call.
            calculator.finished = false;
            for (index = 0; index < gpsData.size(); index++) {
                if (index < size) {
                    calculator.createSplitsBetween(gpsData.get(index), gpsData.get(index + 1), index, false);
                } else {
                    calculator.finished = true;
                    calculator.createSplitsBetween(gpsData.get(index), null, index, true);
                }
            }
        }
        if (imperialSplitDistance > 0.0f) {
            // Split distances are truncated to int for the imperial calculator, so 1609.34 becomes
            // 1609.
            calculator = new ImperialSplitCalculator(splitTableViewModel, (int) imperialSplitDistance, (int) imperialSplitDistance, sportType);
            calculator.addAltitudeSamples(altitudeData);
            calculator.addHeartRateSamples(heartRateData);
            calculator.setHeartRateZoneStatistics(heartRateZoneStatistics);
            calculator.addBikeSamples(bikeNewData);
            calculator.useGpsTrace = oldCloudSession;
            int size = gpsData.size() - 1;
            calculator.finished = false;
            for (index = 0; index < gpsData.size(); index++) {
                if (index < size) {
                    calculator.createSplitsBetween(gpsData.get(index), gpsData.get(index + 1), index, false);
                } else {
                    calculator.finished = true;
                    calculator.createSplitsBetween(gpsData.get(index), null, index, true);
                }
            }
        }
    }

    /**
     * The first call copies every figure of the split into both min and max; later calls widen the
     * ranges. Each metric uses if/else-if, so one split moves either the maximum or the minimum of
     * that metric, never both.
     */
    final void updateExtremes(SplitItem currentSplit) {
        if (!this.initialized) {
            this.viewModel.maxSpeed = currentSplit.speed;
            this.viewModel.maxPace = currentSplit.pace;
            this.viewModel.maxElevation = currentSplit.elevation;
            this.viewModel.maxSlope = currentSplit.slope;
            this.viewModel.maxHeartRate = currentSplit.heartRate;
            this.viewModel.minSpeed = currentSplit.speed;
            this.viewModel.minPace = currentSplit.pace;
            this.viewModel.minElevation = currentSplit.elevation;
            this.viewModel.minSlope = currentSplit.slope;
            this.viewModel.minHeartRate = currentSplit.heartRate;
            this.initialized = true;
        } else {
            // A speed at or above maxValidSpeed skips the maximum check and is only tested against
            // the minimum.
            if (currentSplit.speed < this.maxValidSpeed && currentSplit.speed > this.viewModel.maxSpeed) {
                this.viewModel.maxSpeed = currentSplit.speed;
            } else if (currentSplit.speed < this.viewModel.minSpeed) {
                this.viewModel.minSpeed = currentSplit.speed;
            }
            if (currentSplit.pace > this.viewModel.maxPace) {
                this.viewModel.maxPace = currentSplit.pace;
            } else if (currentSplit.pace < this.viewModel.minPace) {
                this.viewModel.minPace = currentSplit.pace;
            }
            if (currentSplit.elevation > this.viewModel.maxElevation) {
                this.viewModel.maxElevation = currentSplit.elevation;
            } else if (currentSplit.elevation < this.viewModel.minElevation) {
                this.viewModel.minElevation = currentSplit.elevation;
            }
            if (currentSplit.slope > this.viewModel.maxSlope) {
                this.viewModel.maxSlope = currentSplit.slope;
            } else if (currentSplit.slope < this.viewModel.minSlope) {
                this.viewModel.minSlope = currentSplit.slope;
            }
            // After the first call, a split with heart rate 0 leaves both heart-rate extremes
            // untouched.
            if (currentSplit.heartRate != 0) {
                if (currentSplit.heartRate > this.viewModel.maxHeartRate) {
                    this.viewModel.maxHeartRate = currentSplit.heartRate;
                }
                if (currentSplit.heartRate < this.viewModel.minHeartRate) {
                    this.viewModel.minHeartRate = currentSplit.heartRate;
                }
            }
        }
    }

    /**
     * Returns {gain, loss, altitude}. All queued samples whose duration is at most timestamp are
     * removed, and only the last of them counts; samples are expected in ascending duration, since
     * the scan stops at the first later one. Gain and loss come back as the change since the
     * previous drain, altitude as an absolute value. Example: a previous drain reported cumulative
     * gain 100 and the newest drained sample reports 130, so 30 is returned.
     */
    final float[] drainAltitudeSamples(long timestamp) {
        // Default when nothing is drained: no gain or loss, and the last known altitude.
        float[] altitudeValues = new float[]{0.0f, 0.0f, this.lastAltitude};
        synchronized (this) {
            if (this.altitudeSamples != null && !this.altitudeSamples.isEmpty()) {
                AltitudeData altitudeData;
                List<AltitudeData> samplesToRemove = new ArrayList();
                for (int i = 0; i < this.altitudeSamples.size(); i++) {
                    altitudeData = this.altitudeSamples.get(i);
                    if (altitudeData.getDuration() <= timestamp) {
                        samplesToRemove.add(altitudeData);
                    } else {
                        break;
                    }
                }
                if (samplesToRemove.size() > 0) {
                    altitudeData = samplesToRemove.get(samplesToRemove.size() - 1);
                    altitudeValues[0] = altitudeData.getElevationGain();
                    altitudeValues[1] = altitudeData.getElevationLoss();
                    altitudeValues[2] = altitudeData.getAltitude();
                    this.lastAltitude = altitudeData.getAltitude();
                    // When every sample was consumed the list is cleared in one step; otherwise
                    // exactly the drained prefix is removed from the head.
                    if (samplesToRemove.size() == this.altitudeSamples.size()) {
                        this.altitudeSamples.clear();
                    } else {
                        for (int i = 0; i < samplesToRemove.size(); i++) {
                            this.altitudeSamples.remove(0);
                        }
                    }
                    samplesToRemove.clear();
                } else {
                    // nothing drained: keep the previous elevation baseline
                    return altitudeValues;
                }
            } else {
                return altitudeValues;
            }
        }
        float[] elevationValues = new float[3];
        // On the first drain there are no earlier totals to subtract, so the cumulative values
        // pass through unchanged.
        if (this.lastElevationGain == null || this.lastElevationLoss == null) {
            elevationValues[0] = altitudeValues[0];
            elevationValues[1] = altitudeValues[1];
        } else {
            elevationValues[0] = altitudeValues[0] - this.lastElevationGain;
            elevationValues[1] = altitudeValues[1] - this.lastElevationLoss;
        }
        elevationValues[2] = altitudeValues[2];
        // These totals are updated outside the lock; the lock only covers the sample list.
        this.lastElevationGain = altitudeValues[0];
        this.lastElevationLoss = altitudeValues[1];
        return elevationValues;
    }

    // Averages the sample values inside (fromDistance, toDistance], each weighted by the distance it covers.
    static int weightedAverageByDistance(int fromDistance, int toDistance, List<? extends TimeDistanceValueObject> list) {
        // Each sample owns half the gap to each neighbour; the first also owns the stretch back to
        // fromDistance and the last the stretch forward to toDistance, so the weights add up to
        // toDistance minus fromDistance. Example: range (0, 100] with samples at 20, 60 and 90 m
        // holding 100, 140 and 120 gets weights 40, 35 and 25, giving (4000 + 4900 + 3000) / 100 =
        // 119.
        int avg = 0;
        // A null or empty list, or no sample inside the range, gives 0.
        if (list != null && !list.isEmpty()) {
            int firstIndex = -1;
            int sampleIndex = 0;
            int lastIndex = 0;
            // Samples must be sorted by distance: the scan stops at the first one past toDistance,
            // and the index range found is treated as contiguous.
            for (TimeDistanceValueObject sample : list) {
                if (sample.getDistance() > fromDistance && sample.getDistance() <= toDistance) {
                    if (firstIndex == -1) {
                        firstIndex = sampleIndex;
                    }
                    lastIndex = sampleIndex;
                } else if (sample.getDistance() > toDistance) {
                    break;
                }
                sampleIndex++;
            }
            if (firstIndex != -1) {
                // A single sample in range returns its value truncated, not rounded.
                if (firstIndex == lastIndex) {
                    return (int) list.get(firstIndex).getValue();
                }
                float weightSum = 0.0f;
                float weightedSum = 0.0f;
                for (int index = firstIndex; index <= lastIndex; index++) {
                    TimeDistanceValueObject sample = list.get(index);
                    float weight;
                    if (index == firstIndex) {
                        TimeDistanceValueObject next = list.get(index + 1);
                        float edge = sample.getDistance() - fromDistance;
                        weight = (next.getDistance() - sample.getDistance()) / 2.0f + edge;
                    } else if (index == lastIndex) {
                        TimeDistanceValueObject previous = list.get(index - 1);
                        float edge = toDistance - sample.getDistance();
                        weight = (sample.getDistance() - previous.getDistance()) / 2.0f + edge;
                    } else {
                        TimeDistanceValueObject previous = list.get(index - 1);
                        TimeDistanceValueObject next = list.get(index + 1);
                        weight = (sample.getDistance() - previous.getDistance()) / 2.0f
                                + (next.getDistance() - sample.getDistance()) / 2.0f;
                    }
                    weightedSum += sample.getValue() * weight;
                    weightSum += weight;
                }
                avg = Math.round(weightedSum / weightSum);
            }
            return avg;
        }
        return 0;
    }

    // Averages the sample values inside (fromDuration, toDuration], each weighted by the time it covers.
    static int weightedAverageByDuration(int fromDuration, int toDuration, List<? extends TimeDistanceValueObject> list) {
        // Uses the same weighting as weightedAverageByDistance, with durations in place of
        // distances and differences taken in float. Example: range (0, 10] with samples at 2, 6
        // and 9 holding 100, 140 and 120 gets weights 4, 3.5 and 2.5 and returns 1190 / 10 = 119.
        int avg = 0;
        if (list != null && !list.isEmpty()) {
            int firstIndex = -1;
            int sampleIndex = 0;
            int lastIndex = 0;
            for (TimeDistanceValueObject sample : list) {
                if (sample.getDuration() > fromDuration && sample.getDuration() <= toDuration) {
                    if (firstIndex == -1) {
                        firstIndex = sampleIndex;
                    }
                    lastIndex = sampleIndex;
                } else if (sample.getDuration() > toDuration) {
                    break;
                }
                sampleIndex++;
            }
            if (firstIndex != -1) {
                if (firstIndex == lastIndex) {
                    return (int) list.get(firstIndex).getValue();
                }
                float weightSum = 0.0f;
                float weightedSum = 0.0f;
                for (int index = firstIndex; index <= lastIndex; index++) {
                    TimeDistanceValueObject sample = list.get(index);
                    float weight;
                    if (index == firstIndex) {
                        TimeDistanceValueObject next = list.get(index + 1);
                        float edge = sample.getDuration() - fromDuration;
                        weight = ((float) next.getDuration() - sample.getDuration()) / 2.0f + edge;
                    } else if (index == lastIndex) {
                        TimeDistanceValueObject previous = list.get(index - 1);
                        float edge = toDuration - sample.getDuration();
                        weight = ((float) sample.getDuration() - previous.getDuration()) / 2.0f + edge;
                    } else {
                        TimeDistanceValueObject previous = list.get(index - 1);
                        TimeDistanceValueObject next = list.get(index + 1);
                        weight = ((float) sample.getDuration() - previous.getDuration()) / 2.0f
                                + ((float) next.getDuration() - sample.getDuration()) / 2.0f;
                    }
                    weightedSum += sample.getValue() * weight;
                    weightSum += weight;
                }
                // Math.round rounds halves up, so 118.5 becomes 119.
                avg = Math.round(weightedSum / weightSum);
            }
            return avg;
        }
        return 0;
    }

    public abstract List<SplitItem> createSplits(SessionGpsData gpsData, int locationCountBefore, boolean lastLocation);

    public abstract List<SplitItem> createSplitsBetween(SessionGpsData firstLocation, SessionGpsData secondLocation, int locationCountBefore, boolean lastLocation);

    /**
     * Queues the altitude samples, then asks createSplits for each location with its position in
     * the list, passing lastLocation false every time. Each returned split list is folded into
     * gradientData through GradientCalculator.
     */
    public final GradientData calculateGradients(List<SessionGpsData> gpsData, List<AltitudeData> altitudeData) {
        GradientData gradientData = new GradientData();
        if (altitudeData != null && altitudeData.size() > 0) {
            addAltitudeSamples(altitudeData);
        }
        if (gpsData != null && gpsData.size() > 0) {
            int i = 0;
            for (SessionGpsData entry : gpsData) {
                GradientCalculator.calculateGradientZones(createSplits(entry, i, false), gradientData);
                i++;
            }
        }
        return gradientData;
    }

    /**
     * A heart rate of 0 or missing zone statistics maps to the Invalid zone without consulting the
     * statistics.
     */
    static HeartRateZoneStatistics.HrZone zoneForHeartRate(int heartRate, HeartRateZoneStatistics statistics) {
        if (statistics == null || heartRate == 0) {
            return HeartRateZoneStatistics.HrZone.Invalid;
        }
        return statistics.getHeartRateZone(heartRate);
    }

    /**
     * The first sample ever added sets the altitude baseline that drainAltitudeSamples reports
     * before anything has been drained.
     */
    public void addAltitudeSample(AltitudeData sample) {
        if (!altitudeInitialized) {
            this.altitudeInitialized = true;
            this.lastAltitude = sample.getAltitude();
        }

        synchronized (this) {
            this.altitudeSamples.add(sample);
        }
    }

    /**
     * The baseline is taken from the first element only if no sample set it earlier, and a null
     * list adds nothing.
     */
    private void addAltitudeSamples(List<AltitudeData> altitudeData) {
        if (!this.altitudeInitialized && altitudeData != null && !altitudeData.isEmpty()) {
            this.altitudeInitialized = true;
            this.lastAltitude = altitudeData.get(0).getAltitude();
        }
        synchronized (this) {
            if (altitudeData != null) {
                this.altitudeSamples.addAll(altitudeData);
            }
        }
    }

    private void addHeartRateSamples(List<HeartRateDataNew> heartRateData) {
        synchronized (this) {
            if (heartRateData != null) {
                this.heartRateSamples.addAll(heartRateData);
            }
        }
    }

    private void addBikeSamples(List<BikeDataNew> bikeNewData) {
        synchronized (this) {
            if (bikeNewData != null) {
                this.bikeSamples.addAll(bikeNewData);
            }
        }
    }

    public void setHeartRateZoneStatistics(HeartRateZoneStatistics hrStats) {
        this.heartRateZones = hrStats;
    }

    public final int getSportType() {
        return this.sportType;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * Builds one split covering all the given ones. Durations, split distances, gain and loss are
     * summed, while heart rate and cadence are averaged only over splits with a positive reading.
     * Overall distance, overall duration, reference location, trace index and elevation come from
     * the last split. Returns null for a null or empty list.
     */
    public static SplitItem createSummarySplit(float distance, List<SplitItem> splitItems, HeartRateZoneStatistics hrStats, boolean appendDistance) {
        if (splitItems == null || splitItems.isEmpty()) {
            return null;
        }
        int elevationGain = 0;
        long time = 0;
        int heartRateSplitCount = 0;
        int cadenceSplitCount = 0;
        int cadenceSum = 0;
        int heartRateSum = 0;
        int elevationLoss = 0;
        int distanceSum = 0;
        for (SplitItem splitItem : splitItems) {
            // Gain and loss are truncated to int after each addition, so gains of 1.6 and 1.6 give
            // 1, then 2, not 3.
            elevationGain = (int) (((float) elevationGain) + splitItem.elevationGain);
            elevationLoss = (int) (((float) elevationLoss) + splitItem.elevationLoss);
            time += splitItem.duration;
            distanceSum += splitItem.splitdistance;
            if (splitItem.heartRate > 0) {
                heartRateSplitCount++;
                heartRateSum += splitItem.heartRate;
            }
            if (splitItem.cadence > 0.0f) {
                cadenceSplitCount++;
                cadenceSum = (int) (splitItem.cadence + ((float) cadenceSum));
            }
        }
        SplitItem lastItem = splitItems.get(splitItems.size() - 1);
        // With appendDistance, the caller's distance truncated to int becomes the second
        // constructor value; otherwise the summed split distance is used for both.
        SplitItem ret = appendDistance ? new SplitItem(distanceSum, (int) distance, lastItem.overallDistance, lastItem.overallDuration, time, elevationGain, elevationLoss, lastItem.getReferenceLocation()) : new SplitItem(distanceSum, distanceSum, lastItem.overallDistance, lastItem.overallDuration, time, elevationGain, elevationLoss, lastItem.getReferenceLocation());
        // Integer division: readings 140, 0 and 151 average over two splits to 145.
        ret.heartRate = heartRateSplitCount > 0 ? heartRateSum / heartRateSplitCount : 0;
        ret.heartRateZone = zoneForHeartRate(ret.heartRate, hrStats).getCode();
        // The integer division truncates before conversion to float, so cadences 85 and 90 give
        // 87.0.
        ret.cadence = cadenceSplitCount > 0 ? cadenceSum / cadenceSplitCount : 0.0f;
        ret.gpsTraceIndex = lastItem.gpsTraceIndex;
        ret.elevation = lastItem.elevation;
        return ret;
    }
}
