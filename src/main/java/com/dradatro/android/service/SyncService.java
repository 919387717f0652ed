package com.dradatro.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.webservice.callback.WebserviceCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs the sync handlers (sessions, photos, training plans, story runs) one after another on a
 * thread of its own. A handler is done when it calls its callback's onFinished, or when it hands
 * over to a follow-up handler with finishHandler. Screens bind to the service to hear when a
 * handler is done. The service stops when no handler is left.
 */
public class SyncService extends Service {

    private static final String TAG = "SyncService";
    private static final String EXTRA_HANDLER = "com.dradatro.android.service.SyncService.handler";
    private static final String EXTRA_FOLLOW_UP = "com.dradatro.android.service.SyncService.followUp";

    /**
     * One kind of sync. Made anew for each run with its no-argument constructor, on the service's
     * thread.
     */
    public static abstract class SyncHandler {
        public abstract void handleSync(Intent intent, Context context, SyncCallback callback);
    }

    /**
     * Tells the service that a handler's run is done. Only the first call counts.
     */
    public interface SyncCallback {
        void onFinished();
    }

    public interface SyncStatusListener {
        void onSyncStatusChanged();
    }

    /**
     * A webservice callback of a sync handler: an error ends the handler's run.
     */
    public static abstract class ResponseCallback implements WebserviceCallback {
        private final SyncCallback callback;

        public ResponseCallback(SyncCallback callback) {
            this.callback = callback;
        }

        public abstract void onError(int errorCode);

        @Override
        public void onError(int errorCode, Exception exception, String response) {
            onError(errorCode);
            callback.onFinished();
        }
    }

    public class SyncBinder extends Binder {
        public void addSyncStatusListener(SyncStatusListener listener) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }

        public void removeSyncStatusListener(SyncStatusListener listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }

        /**
         * True when no run of this handler is waiting or going on.
         */
        public boolean isSyncFinished(Class<? extends SyncHandler> handlerClass) {
            synchronized (queue) {
                if (current != null && current.handlerClass == handlerClass) {
                    return false;
                }
                for (Run run : queue) {
                    if (run.handlerClass == handlerClass) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    private final class Run implements SyncCallback {
        final Class<? extends SyncHandler> handlerClass;
        final Intent intent;
        private boolean finished;

        Run(Class<? extends SyncHandler> handlerClass, Intent intent) {
            this.handlerClass = handlerClass;
            this.intent = intent;
        }

        @Override
        public void onFinished() {
            synchronized (queue) {
                if (finished) {
                    return;
                }
                finished = true;
                if (current == this) {
                    current = null;
                }
            }
            notifyListeners();
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    runNext();
                }
            });
        }
    }

    private final LinkedList<Run> queue = new LinkedList<Run>();
    private final List<SyncStatusListener> listeners = new ArrayList<SyncStatusListener>();
    private final SyncBinder binder = new SyncBinder();
    private HandlerThread workThread;
    private Handler workHandler;
    private Run current;
    private volatile int lastStartId;

    public static void start(Context context, Class<? extends SyncHandler> handlerClass) {
        startSync(context, handlerClass, null);
    }

    public static void startSync(Context context, Class<? extends SyncHandler> handlerClass) {
        startSync(context, handlerClass, null);
    }

    /**
     * Queues a run of the handler; the extras reach the handler in its intent. A handler already
     * waiting is not queued twice.
     */
    public static void startSync(Context context, Class<? extends SyncHandler> handlerClass, Bundle extras) {
        Intent intent = new Intent(context, SyncService.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_HANDLER, handlerClass.getName());
        context.startService(intent);
    }

    /**
     * Ends the run of the handler now going on and runs the given handler next.
     */
    public static void finishHandler(Context context, Class<? extends SyncHandler> nextHandlerClass) {
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(EXTRA_HANDLER, nextHandlerClass.getName());
        intent.putExtra(EXTRA_FOLLOW_UP, true);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workThread = new HandlerThread(TAG);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getStringExtra(EXTRA_HANDLER) == null) {
            lastStartId = startId;
            return START_NOT_STICKY;
        }
        Class<? extends SyncHandler> handlerClass;
        try {
            handlerClass = Class.forName(intent.getStringExtra(EXTRA_HANDLER)).asSubclass(SyncHandler.class);
        } catch (ClassNotFoundException e) {
            LogFacade.error(TAG, "unknown sync handler " + intent.getStringExtra(EXTRA_HANDLER), e);
            lastStartId = startId;
            return START_NOT_STICKY;
        }
        Run finishedRun = null;
        synchronized (queue) {
            boolean waiting = false;
            for (Run run : queue) {
                waiting |= run.handlerClass == handlerClass;
            }
            boolean followUp = intent.getBooleanExtra(EXTRA_FOLLOW_UP, false);
            if (followUp) {
                finishedRun = current;
            }
            if (!waiting) {
                Run run = new Run(handlerClass, intent);
                if (followUp) {
                    queue.addFirst(run);
                } else {
                    queue.addLast(run);
                }
            }
        }
        lastStartId = startId;
        notifyListeners();
        if (finishedRun != null) {
            finishedRun.onFinished();
        } else {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    runNext();
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        workThread.quit();
        super.onDestroy();
    }

    /**
     * Starts the next waiting handler unless one runs; stops the service when none is left.
     */
    private void runNext() {
        Run run;
        int startId = lastStartId;
        synchronized (queue) {
            if (current != null) {
                return;
            }
            run = queue.poll();
            current = run;
        }
        if (run == null) {
            // a start that came in since then keeps the service
            stopSelf(startId);
            return;
        }
        try {
            SyncHandler handler = run.handlerClass.newInstance();
            handler.handleSync(run.intent, getApplicationContext(), run);
        } catch (Exception e) {
            LogFacade.error(TAG, "sync handler " + run.handlerClass.getName() + " failed", e);
            run.onFinished();
        }
    }

    private void notifyListeners() {
        List<SyncStatusListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<SyncStatusListener>(listeners);
        }
        for (SyncStatusListener listener : copy) {
            listener.onSyncStatusChanged();
        }
    }
}
