package com.dradatro.android.session;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.AppTestHost.sendGpsFix;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.bolt.remoteControl.RCPauseEvent;
import com.dradatro.android.events.bolt.remoteControl.RCStopEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The sensor job: the tracking service's GPS fixes go through the fix filters and the auto pause
 * into a session, one session after the other.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorJobsTest {

    /** Notes the completion that the save of a stopped session fires. */
    static final class Completion {
        final AtomicBoolean done = new AtomicBoolean();

        void onCompleted(SessionCompletedEvent event) {
            done.set(true);
        }
    }

    /** The host's GPS fix number i of the ride, but 20 m off to the east and only 60 m accurate. */
    private static void sendInaccurateFix(int i, long startTime) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.3 + i * 0.0001);
        fix.setLongitude(14.30027);
        fix.setAltitude(300);
        fix.setAccuracy(60f);
        fix.setSpeed(5f);
        fix.setTime(startTime + i * 1100L);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void sessionAfterOneStoppedDuringAPauseFiltersItsFixesAndPausesByItself() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        Completion completion = new Completion();
        EventManager.getInstance().register(completion, "onCompleted", SessionCompletedEvent.class);
        bindTrackingService();

        // a ride paused and stopped from the watch, and saved
        EventManager.getInstance().fire(new StartSessionEvent(false, session.sportType.get().intValue()));
        waitFor(session::isSessionRunning, 100);
        EventBus.getDefault().post(new RCPauseEvent());
        waitFor(session::isSessionPaused, 100);
        EventBus.getDefault().post(new RCStopEvent());
        waitFor(completion.done::get, 100);

        // the next ride: 11 m a fix, one of them off and inaccurate, which the filters leave out
        EventManager.getInstance().fire(new StartSessionEvent(false, session.sportType.get().intValue()));
        waitFor(session::isSessionRunning, 100);
        final long t = System.currentTimeMillis();
        for (int i = 0; i < 20; i++) {
            if (i == 10) {
                sendInaccurateFix(i, t);
            } else {
                sendGpsFix(i, t);
            }
            Thread.sleep(80);
            idleFor(1100);
        }
        waitFor(() -> session.lastLocation != null && session.lastLocation.getTime() == t + 19 * 1100L, 100);
        assertTrue("distance " + session.distance.get(), session.distance.get() < 19 * 11 + 15);

        // the rider stands at the last fix's place: after the 4 s guard the session pauses
        for (int j = 1; j <= 10 && !session.isSessionPaused(); j++) {
            sendGpsFix(19, t + j * 1100L, 300, 0f);
            Thread.sleep(80);
            idleFor(1100);
        }
        waitFor(session::isSessionPaused, 100);
    }
}
