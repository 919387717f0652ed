package com.dradatro.android.server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.events.bolt.remoteControl.RCStartEvent;
import com.dradatro.android.events.bolt.remoteControl.RCStopEvent;
import com.dradatro.android.service.ServiceHelper;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.viewmodel.DradatroAppSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Live tracking as the tracking service runs it: a session started with live tracking on opens a
 * live session on the server, sends the ride while it goes on and ends it with the session. Kept
 * in a class of its own, so that the tracking service starts in a fresh JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLiveTrackingTest {
    @Rule
    public final ServerHost host = new ServerHost();

    @Test
    public void liveTrackingStartsSendsTheRideAndEndsWithTheSession() throws Exception {
        DradatroAppSettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings();
        settings.gpsLostTimeout.set(0);
        host.logIn("dan@example.org");
        // the start's settings first, then updates every second (the setting holds seconds)
        AppTestHost.waitFor(() -> settings.gpsLostTimeout.get() == 30000, 100);
        settings.liveTrackingUpdateIntervall.set(1);
        DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings().liveTrackingEnabled.set(true);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceHelper.startService(RuntimeEnvironment.getApplication(), false);
        ServiceController<DradatroService> service = Robolectric.buildService(DradatroService.class).create();
        try {
            // the remote control's start: live tracking as the settings say
            EventBus.getDefault().post(new RCStartEvent());
            AppTestHost.waitFor(() -> DradatroViewModel.getInstance().getCurrentSessionViewModel().getServerSessionId() == 1, 100);
            JsonObject live = host.server.getLiveSession(1);
            // ride on until an update has reached the server
            long t = System.currentTimeMillis();
            for (int i = 0; i < 30 && live.getAsJsonArray("updates").size() == 0; i++) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(48.3 + i * 0.0001);
                fix.setLongitude(14.3);
                fix.setAccuracy(5f);
                fix.setSpeed(5f);
                fix.setTime(t + i * 1100L);
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locations).simulateLocation(fix);
                Thread.sleep(60);
                AppTestHost.idleFor(1100);
            }
            assertTrue(live.getAsJsonArray("updates").size() > 0);
            EventBus.getDefault().post(new RCStopEvent());
            AppTestHost.waitFor(() -> live.has("ended"), 100);
            assertNotNull(host.server.getSession(1));
        } finally {
            service.destroy();
        }
    }
}
