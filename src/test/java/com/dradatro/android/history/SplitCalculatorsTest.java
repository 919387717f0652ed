package com.dradatro.android.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.DistanceTime;
import com.dradatro.android.data.GradientData;
import com.dradatro.android.data.GradientZoneData;
import com.dradatro.android.data.SessionData;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.util.GradientCalculator;
import com.dradatro.android.util.BaseSplitCalculator;
import com.dradatro.android.util.TimeSplitCalculator;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The splits of a stored session as its detail computes them (100 m and 10 s), their heart rate
 * and summary, and the gradient zones built from them.
 */
@RunWith(RobolectricTestRunner.class)
public class SplitCalculatorsTest {

    /** A fix every 15 s, 75 m further each time: 5 m/s over 300 m. */
    private static List<SessionGpsData> trace() {
        List<SessionGpsData> trace = new ArrayList<SessionGpsData>();
        for (int i = 0; i <= 4; i++) {
            trace.add(new SessionGpsData(1000L + 15000L * i, 1000L + 15000L * i, 14f, 48f + 0.000675f * i, 500f, (short) 5, 18f,
                    15000 * i, 75 * i, (short) 0, (short) 0));
        }
        return trace;
    }

    /** Heart rate every 50 m and 10 s. */
    private static List<HeartRateDataNew> heartRate() {
        List<HeartRateDataNew> samples = new ArrayList<HeartRateDataNew>();
        int[] values = {120, 140, 130, 150, 150, 160};
        for (int i = 0; i < values.length; i++) {
            samples.add(new HeartRateDataNew(values[i], 1000L + 10000L * (i + 1), 10000 * (i + 1), 50 * (i + 1), 1L));
        }
        return samples;
    }

    @Test
    public void distanceSplitsAreInterpolatedBetweenFixes() {
        SplitTableViewModel model = new SplitTableViewModel(false);
        BaseSplitCalculator.calculateSplits(model, trace(), 100f, 10000f, null, heartRate(), null, null, 4);

        assertEquals(3, model.itemsDistance.size());
        SplitItem first = model.itemsDistance.get(0);
        // 100 m lies between the fixes at 75 m (15 s) and 150 m (30 s)
        assertEquals(100, first.overallDistance);
        assertEquals(20000, first.overallDuration);
        assertEquals(20000L, first.duration);
        assertEquals(18f, first.speed, 0.01f);
        assertEquals(200000f, first.pace, 1f);
        // heart rate weighted by the distance each sample covers: 120 * 75 + 140 * 25
        assertEquals(125, first.heartRate);
        assertEquals(135, model.itemsDistance.get(1).heartRate);
        assertEquals(300, model.itemsDistance.get(2).overallDistance);
        assertEquals(60000, model.itemsDistance.get(2).overallDuration);
        assertEquals(18f, model.maxSpeed, 0.01f);

        SplitItem summary = BaseSplitCalculator.createSummarySplit(1000f, model.itemsDistance, null, true);
        assertEquals(300, summary.splitdistance);
        assertEquals(60000L, summary.duration);
        // (125 + 135 + 153) / 3 in whole beats
        assertEquals(137, summary.heartRate);
    }

    @Test
    public void durationSplitsEndEveryTenSeconds() {
        SplitTableViewModel model = new SplitTableViewModel(false);
        BaseSplitCalculator.calculateSplits(model, trace(), 100f, 10000f, null, heartRate(), null, null, 4);

        // 60 s: six splits of 10 s and 50 m, the last one ending on the last fix
        assertEquals(6, model.itemsDuration.size());
        for (int i = 0; i < 6; i++) {
            SplitItem split = model.itemsDuration.get(i);
            assertEquals(10000 * (i + 1), split.overallDuration);
            assertEquals(50 * (i + 1), split.overallDistance);
            assertEquals(50, split.splitdistance);
        }
        assertEquals(120, model.itemsDuration.get(0).heartRate);
        assertEquals(140, model.itemsDuration.get(1).heartRate);
        // without a duration split size only distance splits are made
        SplitTableViewModel distanceOnly = new SplitTableViewModel(false);
        BaseSplitCalculator.calculateDefaultSplits(distanceOnly, trace(), 100f, 0f, 4);
        assertEquals(3, distanceOnly.itemsDistance.size());
        assertEquals(0, distanceOnly.itemsDuration.size());
    }

    @Test
    public void ghostRunSplitsReachTheEndOfTheTrace() {
        SplitTableViewModel model = new SplitTableViewModel(false);
        // as the ghost run splits its stored session: every 50 m, the trace taken as it is
        BaseSplitCalculator.calculateSplitsWithOptions(model, trace(), 50f, 0f, null, null, null, null, 4, true);
        // the last fix passes 250 m and ends on 300 m
        assertEquals(6, model.itemsDistance.size());
        assertEquals(300, model.itemsDistance.get(5).overallDistance);
        assertEquals(60000, model.itemsDistance.get(5).overallDuration);
    }

    @Test
    public void splitsFasterThanTheSportAllowsDoNotCountAsFastest() {
        List<SessionGpsData> fast = new ArrayList<SessionGpsData>();
        for (int i = 0; i <= 2; i++) {
            // 100 m per second: 360 km/h
            fast.add(new SessionGpsData(1000L * i, 1000L * i, 14f, 48f, 500f, (short) 5, 360f, 1000 * i, 100 * i, (short) 0, (short) 0));
        }
        SplitTableViewModel model = new SplitTableViewModel(false);
        // running allows 50 km/h
        BaseSplitCalculator.calculateSplits(model, fast, 100f, 10000f, null, null, null, null, 1);
        assertEquals(2, model.itemsDistance.size());
        assertFalse(model.itemsDistance.get(0).isMinMaxValid);
    }

    @Test
    public void splitsFallIntoGradientZonesBySlope() {
        // 10 % up, flat, 8 % down
        SplitItem up = new SplitItem(100, 100, 100, 30000, 30000, 10f, 0f, null);
        SplitItem flat = new SplitItem(100, 100, 200, 50000, 20000, 0f, 0f, null);
        SplitItem down = new SplitItem(100, 100, 300, 65000, 15000, 0f, 8f, null);
        GradientData gradient = new GradientData();
        GradientCalculator.calculateGradientZones(Arrays.asList(up, flat, down), gradient);

        assertEquals(GradientZoneData.GradientZone.TYPE_UP, up.getGradientZone());
        assertEquals(GradientZoneData.GradientZone.TYPE_FLAT, flat.getGradientZone());
        assertEquals(GradientZoneData.GradientZone.TYPE_DOWN, down.getGradientZone());
        assertEquals(100f, gradient.getUpwardZone().getDistance(), 0f);
        assertEquals(30000, gradient.getUpwardZone().getDuration());
        assertEquals(1, gradient.getUpwardZone().getGradeSplitCount());
        // atan(0.1) in degrees
        assertEquals(5.71f, gradient.getUpwardZone().getMax(), 0.01f);
        assertEquals(4.57f, gradient.getDownwardZone().getMax(), 0.01f);
        assertEquals(0, gradient.getFlatZone().getGradeSplitCount());
        assertEquals(GradientZoneData.GradientZone.TYPE_NA, GradientCalculator.zoneForSlope(-91f));
    }

    @Test
    public void liveGradientIsTheSlopeOfTheLastTwentySeconds() {
        // 18 km/h up a steady 5 %: an altitude every 10 m and 2 s, fed as the session feeds it
        GradientCalculator calculator = new GradientCalculator();
        for (int i = 0; i <= 20; i++) {
            AltitudeData altitude = new AltitudeData(2000L * i, 2000L * i, 300f + 0.5f * i, 300f + 0.5f * i);
            altitude.setDistance(10f * i);
            altitude.setDuration(2000 * i);
            calculator.addAltitude(altitude, 18f, 2000 * i);
        }
        // 20 s at 18 km/h are the last 100 m
        assertEquals(5f, calculator.getGradientPercent(), 0.01f);
    }

    @Test
    public void timeSplitSpeedIsThatOfTheLastKilometre() {
        // 18 km/h: a fix every 100 m and 20 s, as the session adds them
        TimeSplitCalculator calculator = new TimeSplitCalculator(1000f);
        for (int i = 0; i <= 12; i++) {
            calculator.addLocation(new DistanceTime(100 * i, 20000 * i));
        }
        SessionData split = calculator.calculateSession();
        assertEquals(18f, split.getSpeed(), 0.01f);
        // 3:20 min per km
        assertEquals(3.333f, split.getPace(), 0.01f);
    }
}
