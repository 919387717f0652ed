/*
 * Checks two things with hand-built samples: the turn threshold and restart rules of
 * StatefulElevationCalculator, and the slotting of ElevationProfile. Every calculator is created
 * with a 5 m threshold. sample copies its time into both time arguments of AltitudeData and its
 * altitude into both altitude arguments. feed spaces samples one second apart, so consecutive
 * samples never look like a gap.
 */
package com.dradatro.android.history;

import static org.junit.Assert.assertEquals;

import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.routes.RouteGpsData;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.util.ElevationProfile;
import com.dradatro.android.util.StatefulElevationCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The elevation gain and loss of a session and the elevation profile drawn in its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ElevationTest {

    private static AltitudeData sample(long time, float altitude, Sensor.SourceType source) {
        return new AltitudeData(time, time, altitude, 0f, altitude, source);
    }

    /**
     * The whole run uses one source, so no sample restarts the baseline for a source change.
     */
    private static void feed(StatefulElevationCalculator calculator, Sensor.SourceType source, float... altitudes) {
        long time = 0;
        for (float altitude : altitudes) {
            calculator.addElevation(sample(time, altitude, source));
            time += 1000;
        }
    }

    @Test
    public void smallTurnsAreIgnoredAndClimbsCountInFull() {
        StatefulElevationCalculator calculator = new StatefulElevationCalculator(5f);
        // 103 and 108 and 105 stay below the 5 m needed to turn; the rest counts
        feed(calculator, Sensor.SourceType.ALTITUDE_GPS, 100, 103, 106, 110, 108, 104, 102, 105, 111);
        // Traced: the climb 100→110 counts 10, the descent 110→102 counts 8 and the climb 102→111
        // counts 9, so the gain is 10 + 9 = 19 and the loss is 8.
        assertEquals(19f, calculator.getElevationGain(), 0.001f);
        assertEquals(8f, calculator.getElevationLoss(), 0.001f);
        // reset clears the totals, so the same instance can start a new session.
        calculator.reset();
        assertEquals(0f, calculator.getElevationGain(), 0f);
    }

    @Test
    public void jumpsAfterGapsAndSourceChangesRestartWithoutCounting() {
        StatefulElevationCalculator calculator = new StatefulElevationCalculator(5f);
        calculator.addElevation(sample(0, 100, Sensor.SourceType.ALTITUDE_GPS));
        // more than 40 m after a minute: a new baseline, not a climb
        calculator.addElevation(sample(60000, 150, Sensor.SourceType.ALTITUDE_GPS));
        // Only the step from the new baseline of 150 to 160 counts, which gives the gain of 10.
        calculator.addElevation(sample(61000, 160, Sensor.SourceType.ALTITUDE_GPS));
        // another source starts over; the invalid altitude is dropped
        calculator.addElevation(sample(62000, 500, Sensor.SourceType.ALTITUDE_ONLINE));
        calculator.addElevation(sample(63000, -32768f, Sensor.SourceType.ALTITUDE_ONLINE));
        // 500 becomes the new source's baseline and the step to 490 gives the loss of 10; the
        // dropped value in between changes neither total.
        calculator.addElevation(sample(64000, 490, Sensor.SourceType.ALTITUDE_ONLINE));
        assertEquals(10f, calculator.getElevationGain(), 0.001f);
        assertEquals(10f, calculator.getElevationLoss(), 0.001f);
    }

    @Test
    public void profileAveragesEachSlotAndRepeatsTheLastValue() {
        List<RouteGpsData> trace = new ArrayList<RouteGpsData>(Arrays.asList(
                new RouteGpsData(14f, 48f, -32768f, 0, 0, 0),
                new RouteGpsData(14f, 48f, 110f, 5, 0, 0),
                new RouteGpsData(14f, 48f, 200f, 12, 0, 0),
                new RouteGpsData(14f, 48f, 300f, 40, 0, 0)));
        // 100 slots of 10 m
        float[] profile = new ElevationProfile().buildElevationProfile(trace, 1000);
        assertEquals(100, profile.length);
        // a missing altitude counts as 0: (0 + 110) / 2
        assertEquals(55f, profile[0], 0.001f);
        assertEquals(200f, profile[1], 0.001f);
        assertEquals(200f, profile[99], 0.001f);
        // A null trace still returns an array, and its first slot holds 0.
        assertEquals(0f, new ElevationProfile().buildElevationProfile(null, 1000)[0], 0f);
    }
}
