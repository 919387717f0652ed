package com.dradatro.android.contentProvider;

import android.content.Context;

/**
 * The app's access to its stored sessions, traces, zones, workouts and routes, through the app's
 * content provider.
 */
public class SessionDatabase {
    private static SessionDatabase instance;
    private final Context context;

    private SessionDatabase(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SessionDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SessionDatabase(context);
        }
        return instance;
    }
}
