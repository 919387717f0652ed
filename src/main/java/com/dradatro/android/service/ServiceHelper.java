/*
 * Tracks DradatroService through static state shared by every helper, namely whether it was
 * started and how many binds are outstanding, plus a per-instance binding. bind raises the shared
 * refCount, binds with flag 1 (Context.BIND_AUTO_CREATE) and takes the service out of the
 * foreground. unbind lowers the count and, when it reaches zero, puts the service back into the
 * foreground. Each bind is meant to be paired with an unbind on the same instance.
 */
package com.dradatro.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * Binds UI components to DradatroService. The service runs in the foreground only while no
 * component is bound.
 */
public final class ServiceHelper {
    /**
     * Shared by all helper instances; counts bind calls not yet matched by unbind.
     */
    private static int refCount = 0;
    private static boolean started = false;
    /**
     * Recorded only by the first startService call after a stop.
     */
    private static boolean autoStopEnabled = false;
    private DradatroService.LocalBinder service;
    private ServiceBinderListener listener;
    private boolean bound = false;

    public interface ServiceBinderListener {
        void onServiceReady(DradatroService.LocalBinder binder);
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            ServiceHelper.this.service = (DradatroService.LocalBinder)service;

            // The connection can arrive after bind has returned, so foreground is stopped here as
            // well as in bind.
            ServiceHelper.this.service.stopForeground();

            // A listener set after the connection has arrived is not called; callers then read the
            // binder through getService.
            if (listener != null) {
                listener.onServiceReady(ServiceHelper.this.service);
            }
        }
    };

    public final void setListener(ServiceBinderListener listener) {
        this.listener = listener;
    }

    public final void bind(Context context) {
        refCount++;
        Log.d("ServiceHelper", "onStart by " + context.getClass().toString());
        context.bindService(new Intent(context, DradatroService.class), connection, 1);
        bound = true;

        CurrentSessionViewModel trackingViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        if(service != null) {
            service.stopForeground();
        }
        // If the service was started without auto-stop and no session is running, binding stops
        // the started service. Binding with auto-create keeps the service alive for as long as it
        // is bound.
        if (!autoStopEnabled && started && !trackingViewModel.isSessionRunning()) {
            stopService(context);
        }
    }

    public final void unbind(Context context) {
        refCount--;
        Log.d("ServiceHelper", "onStop " + refCount);
        if(bound) {
            context.unbindService(connection);
            bound = false;
        }

        // Only the unbind that brings the shared count to zero promotes the service. A helper
        // whose connection never arrived has a null service and skips this.
        if (refCount == 0 && service != null) {
            service.startForeground();
        }
    }

    public static void startService(Context context, boolean autoStopEnabled) {
        // Calls made while the service is started are ignored, including any different
        // autoStopEnabled value.
        if(!started) {
            ServiceHelper.autoStopEnabled = autoStopEnabled;
            Intent intent = new Intent(context, DradatroService.class);
            context.startService(intent);
            started = true;
        }
    }

    public static void stopService(Context context) {
        if(started) {
            Intent intent = new Intent(context, DradatroService.class);
            context.stopService(intent);
            started = false;
        }
    }

    public final DradatroService.LocalBinder getService() {
        return service;
    }

    public static boolean isRunning() {
        return refCount > 0;
    }
}
