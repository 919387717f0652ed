/*
 * A lazily created singleton that hands out the main-thread handler and, for each name, a handler
 * on a started HandlerThread, created on the first request and reused for every later request with
 * that name.
 */
package com.dradatro.android.common.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The main thread's handler, and one background handler thread per name, shared app-wide.
 */
public final class HandlerProvider {

    private static HandlerProvider instance;
    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    private HandlerProvider() {
    }

    public static synchronized HandlerProvider getInstance() {
        if (instance == null) {
            instance = new HandlerProvider();
        }
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Synchronized so two threads asking at once for the same new name get one thread, not two.
     */
    public synchronized Handler getHandler(String name) {
        Handler handler = handlers.get(name);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(name);
            // Started before getLooper, which waits for the looper of a started thread.
            thread.start();
            handler = new Handler(thread.getLooper());
            handlers.put(name, handler);
        }
        return handler;
    }
}
