package com.dradatro.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.filter.SessionTimeFilter;
import com.dradatro.android.events.sensor.SessionTimeEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.speed.AutoPauseFilter;
import com.dradatro.android.sensor.speed.DynamicAverageFilter;
import com.dradatro.android.sensor.speed.MedianSpeedFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The filters the sensor controllers and the service chain apply to values.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorFilterTest {

    private static LocationData fix(long time, float speed) {
        Location l = new Location("gps");
        l.setLatitude(48.3);
        l.setLongitude(14.3);
        l.setTime(time);
        l.setSpeed(speed);
        return new LocationData(time, l, Sensor.SourceType.LOCATION_GPS);
    }

    @Test
    public void sessionTimeFilterPassesOncePerInterval() {
        SessionTimeFilter filter = new SessionTimeFilter(20000);
        assertFalse(filter.isRelevantEvent(new SessionTimeEvent(0, 19000)));
        assertTrue(filter.isRelevantEvent(new SessionTimeEvent(0, 21000)));
        assertFalse(filter.isRelevantEvent(new SessionTimeEvent(0, 39000)));
        // one tick that skips several intervals passes once
        assertTrue(filter.isRelevantEvent(new SessionTimeEvent(0, 85000)));
        assertFalse(filter.isRelevantEvent(new SessionTimeEvent(0, 95000)));
        filter.reset();
        assertTrue(filter.isRelevantEvent(new SessionTimeEvent(0, 20000)));
    }

    @Test
    public void medianSpeedFilterRemovesASpike() {
        MedianSpeedFilter filter = new MedianSpeedFilter(3000);
        filter.applyFilter(fix(1000, 5f));
        filter.applyFilter(fix(2000, 5.2f));
        assertEquals(5.2f, filter.applyFilter(fix(3000, 40f)).getSpeed(), 0.001f);
        // values older than the window drop out
        assertEquals(40f, filter.applyFilter(fix(9000, 40f)).getSpeed(), 0.001f);
    }

    @Test
    public void dynamicAverageFilterSmoothsAndStopsBelowMinimum() {
        DynamicAverageFilter filter = new DynamicAverageFilter();
        filter.setMinimumSpeedKmh(1f);
        filter.applyFilter(fix(1000, 4f));
        assertEquals(5f, filter.applyFilter(fix(2000, 6f)).getSpeed(), 0.001f);
        filter.resetFilter(true, false);
        // 0.2 m/s is 0.72 km/h: standing
        assertEquals(0f, filter.applyFilter(fix(3000, 0.2f)).getSpeed(), 0f);
    }

    @Test
    public void autoPauseFilterHoldsOffAtStartThenDetectsStop() {
        AutoPauseFilter filter = new AutoPauseFilter(4000, 2, 20000);
        filter.configureFilter(1);
        long t = 0;
        AutoPauseData out = null;
        // moving, then standing for longer than the guard interval
        for (; t <= 30000; t += 1000) {
            out = filter.applyFilter(new AutoPauseData(t, t, false, 15f));
        }
        assertFalse(out.isAutoPause());
        for (; t <= 40000; t += 1000) {
            out = filter.applyFilter(new AutoPauseData(t, t, false, 0.5f));
        }
        assertTrue(out.isAutoPause());
    }
}
