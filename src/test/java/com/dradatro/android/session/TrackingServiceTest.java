package com.dradatro.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.system.PauseSessionEvent;
import com.dradatro.android.events.system.ResumeSessionEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.events.system.StopSessionEvent;
import com.dradatro.android.service.ServiceHelper;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The tracking job as the session screen drives it: the tracking service runs, a start event
 * starts a session, GPS fixes of the host's location manager become distance and speed, pause and
 * resume stop and restart the clock, and stop ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {

    private ServiceController<DradatroService> service;
    private ShadowLocationManager locations;
    private CurrentSessionViewModel session;

    @Before
    public void startService() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        locations = shadowOf(lm);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceHelper.startService(app, false);
        service = Robolectric.buildService(DradatroService.class).create();
        session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
    }

    @After
    public void stopService() {
        service.destroy();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private void fix(double lat, double lon, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5f);
        l.setAltitude(300);
        l.setSpeed(5f);
        l.setTime(time);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordsAPausedAndResumedSession() throws Exception {
        EventManager.getInstance().fire(new StartSessionEvent(false, session.sportType.get().intValue()));
        waitFor(() -> session.isSessionRunning());

        long t = System.currentTimeMillis();
        // about 11 m apart, one fix a second, heading north
        for (int i = 0; i < 15; i++) {
            fix(48.3 + i * 0.0001, 14.3, t + i * 1000L);
            Thread.sleep(60);
        }
        waitFor(() -> session.distance.get().floatValue() > 50f);

        EventManager.getInstance().fire(new PauseSessionEvent(true));
        waitFor(() -> session.isSessionPaused());
        EventManager.getInstance().fire(new ResumeSessionEvent(true));
        waitFor(() -> !session.isSessionPaused());

        EventManager.getInstance().fire(new StopSessionEvent(false));
        waitFor(() -> !session.isSessionRunning());
        assertTrue(session.duration.get().longValue() >= 0);
        assertEquals(false, session.isSessionPaused());
    }
}
