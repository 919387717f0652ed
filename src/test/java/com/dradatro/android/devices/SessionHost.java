/*
 * Starts the tracking service the way the session screen does and exposes the current session
 * model from DradatroViewModel.getInstance(), so that device tests can begin a session and read
 * its live values. The constructor turns GPS on in the shadowed location manager before the
 * service starts, then creates the service through Robolectric. startSession fires the start event
 * and polls until the model reports a running session. stop destroys the created service, so each
 * SessionHost needs a matching stop call.
 */
package com.dradatro.android.devices;

import static com.dradatro.android.AppTestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.service.ServiceHelper;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The tracking service as the session screen starts it, and a session in it.
 */
final class SessionHost {
    final ServiceController<DradatroService> service;
    final CurrentSessionViewModel session;

    SessionHost() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceHelper.startService(app, false);
        service = Robolectric.buildService(DradatroService.class).create();
        session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
    }

    void startSession() throws Exception {
        // The event takes its sport type from whatever the session model holds at that moment.
        EventManager.getInstance().fire(new StartSessionEvent(false, session.sportType.get().intValue()));
        waitFor(() -> session.isSessionRunning(), 100);
    }

    void stop() {
        service.destroy();
    }
}
