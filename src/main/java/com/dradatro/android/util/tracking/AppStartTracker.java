package com.dradatro.android.util.tracking;

import android.content.Context;

import com.dradatro.android.common.compuware.CompuwareLog;
import com.dradatro.android.webservice.WebServiceInterceptor;

/**
 * Reports each start of the app through the splash screen, with what started it: a notification
 * (its kind) or the launcher.
 */
public final class AppStartTracker {

    private static AppStartTracker instance;

    public static synchronized AppStartTracker getInstance() {
        if (instance == null) {
            instance = new AppStartTracker();
        }
        return instance;
    }

    private AppStartTracker() {
    }

    /**
     * @param notification the kind of notification that started the app, null for the launcher
     */
    public void trackAppStart(Context context, String notification) {
        CompuwareLog.reportEvent("App.Start", new WebServiceInterceptor.EventParameter("source", notification == null ? "Launcher" : notification));
    }
}
