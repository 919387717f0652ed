/*
 * Lazily creates one cached thread pool and returns that same pool on every later call.
 */
package com.dradatro.android.util.async;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executor that runs the app's background requests.
 */
public final class AsyncHelper {
    private static ExecutorService executor;

    private AsyncHelper() {
    }

    /**
     * Synchronized so that two first calls at the same time cannot create two pools. A cached pool
     * starts threads as they are needed and reuses idle ones.
     */
    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
