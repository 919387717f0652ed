/*
 * Sums elevation gain and loss from a stream of altitude samples, using a three-state machine so
 * that small wobbles are not counted. A change of direction counts only once it differs from the
 * last accepted altitude by at least the threshold, while moves in the current direction count at
 * once. A sample from a new source type, or a large jump after a long gap, restarts the baseline
 * without adding to the totals. Callers feed samples through addElevation, read the totals, and
 * can restore saved totals with setTotals.
 */
package com.dradatro.android.util;

import android.util.Log;

import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.sensor.Sensor;

public final class StatefulElevationCalculator implements ElevationCalculator {
    /**
     * Used together with the next constant: a change above 40 arriving at least 60000 timestamp
     * units after the previous sample resets the baseline and is not counted as climbing or
     * descending.
     */
    private static final float ELEVATION_CHANGE_THRESHOLD = 40.0f;
    private static final long ELEVATION_MAX_TIME_DELTA_TOKEEP_ELEVATION = 60000;
    /**
     * Marks that no altitude is known yet; an incoming sample equal to this value is ignored.
     */
    private static final float INVALID_ALTITUDE = -32768.0f;

    /**
     * Start means no direction is committed yet; Gain and Loss hold the direction of the last
     * counted change.
     */
    private enum ElevationState {
        RTStatefulElevationCalculatorStateStart,
        RTStatefulElevationCalculatorStateGain,
        RTStatefulElevationCalculatorStateLoss
    }

    private float totalGain;
    private float lastAltitude;
    private float totalLoss;
    private Sensor.SourceType sourceType;
    private long lastTimestamp;
    private ElevationState state;
    private final float threshold;

    public StatefulElevationCalculator(float threshold) {
        this.threshold = threshold;
        // The constructor relies on reset for the sentinel baseline, the NOT_SET source, the -1
        // timestamp and zero totals.
        reset();
    }

    @Override
    public final float getElevationGain() {
        return this.totalGain;
    }

    @Override
    public final float getElevationLoss() {
        return this.totalLoss;
    }

    @Override
    public final void reset() {
        this.state = ElevationState.RTStatefulElevationCalculatorStateStart;
        this.lastAltitude = INVALID_ALTITUDE;
        this.sourceType = Sensor.SourceType.NOT_SET;
        this.lastTimestamp = -1;
        this.totalGain = 0.0f;
        this.totalLoss = 0.0f;
    }

    @Override
    public final void setTotals(float totalGain, float totalLoss) {
        this.totalGain = totalGain;
        this.totalLoss = totalLoss;
    }

    private static boolean isValidAltitude(float f) {
        return f != INVALID_ALTITUDE;
    }

    @Override
    public final void addElevation(AltitudeData altitudeData) {
        Log.d("elevationTest", "elevationCalculator: " + altitudeData.getAltitude());
        float altitude = altitudeData.getAltitude();
        if (isValidAltitude(altitude)) {
            if (!isValidAltitude(this.lastAltitude)) {
                this.lastAltitude = altitude;
                this.sourceType = altitudeData.getSourceType();
                this.lastTimestamp = altitudeData.getSensorTimestamp();
            } else if (this.sourceType.equals(altitudeData.getSourceType())) {
                // abs is measured from the last accepted altitude. In Start, or against the
                // current direction, that baseline stays fixed until the threshold is reached, so
                // slow drift adds up until it counts.
                float abs = Math.abs(altitude - this.lastAltitude);
                // A large jump after a long gap restarts from the new altitude without counting it
                if (abs > ELEVATION_CHANGE_THRESHOLD && this.lastTimestamp + ELEVATION_MAX_TIME_DELTA_TOKEEP_ELEVATION <= altitudeData.getSensorTimestamp()) {
                    this.lastAltitude = altitude;
                    this.lastTimestamp = altitudeData.getSensorTimestamp();
                    this.state = ElevationState.RTStatefulElevationCalculatorStateStart;
                    return;
                }
                // The timestamp moves on for every same-source sample, whether counted or not, so
                // the long-gap test measures time since the previous sample.
                this.lastTimestamp = altitudeData.getSensorTimestamp();
                // Example with threshold 5: the baseline is 100, and 103 is ignored. 106 enters
                // Gain and adds 6. 104 is a drop of 2 and is ignored. 108 adds 2, measured from
                // 106. 101 is a drop of 7 from 108, so it switches to Loss and adds 7 to the loss.
                switch (this.state) {
                    case RTStatefulElevationCalculatorStateStart:
                        if (abs >= this.threshold) {
                            if (altitude > this.lastAltitude) {
                                this.state = ElevationState.RTStatefulElevationCalculatorStateGain;
                                this.totalGain += abs;
                                this.lastAltitude = altitude;
                                return;
                            } else if (altitude < this.lastAltitude) {
                                this.state = ElevationState.RTStatefulElevationCalculatorStateLoss;
                                this.totalLoss += abs;
                                this.lastAltitude = altitude;
                                return;
                            } else {
                                Log.d("dradatro", "(StatefulElevationCalculatorStateStart) should not come here!!!");
                                return;
                            }
                        }
                        return;
                    case RTStatefulElevationCalculatorStateGain:
                        if (altitude < this.lastAltitude) {
                            if (abs >= this.threshold) {
                                this.state = ElevationState.RTStatefulElevationCalculatorStateLoss;
                                this.totalLoss += abs;
                                this.lastAltitude = altitude;
                                return;
                            }
                            return;
                        }
                        this.totalGain += abs;
                        this.lastAltitude = altitude;
                        return;
                    case RTStatefulElevationCalculatorStateLoss:
                        if (altitude > this.lastAltitude) {
                            if (abs >= this.threshold) {
                                this.state = ElevationState.RTStatefulElevationCalculatorStateGain;
                                this.totalGain += abs;
                                this.lastAltitude = altitude;
                                return;
                            }
                            return;
                        }
                        this.totalLoss += abs;
                        this.lastAltitude = altitude;
                        return;
                    default:
                        return;
                }
            } else {
                // A different source type starts over from this sample as the new baseline, while
                // the totals collected so far are kept.
                this.state = ElevationState.RTStatefulElevationCalculatorStateStart;
                this.lastAltitude = altitude;
                this.sourceType = altitudeData.getSourceType();
                this.lastTimestamp = altitudeData.getSensorTimestamp();
            }
        }
    }
}
