package com.dradatro.android.common.util;

import android.app.Activity;
import android.app.Application;

import com.dradatro.android.common.util.log.LogFacade;

/**
 * Tells an app start (the first of the app's activities starts) from an app close (the last one
 * stops), counting the started activities, keeps the "app in foreground" setting and logs how long
 * the app was in use.
 */
public final class AppStartCloseTracker {

    private final Application application;
    private int startedActivities = 0;
    private long startTime = 0;

    public AppStartCloseTracker(Application application) {
        this.application = application;
    }

    public void onActivityStart(Activity activity) {
        if (startedActivities++ == 0) {
            startTime = System.currentTimeMillis();
            DradatroBaseApplication.setAppInForeground();
            LogFacade.info("AppStartCloseTracker", "app start: " + application.getPackageName() + " with " + activity.getClass().getSimpleName());
        }
    }

    public void onActivityStop(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            long duration = System.currentTimeMillis() - startTime;
            DradatroBaseApplication.setAppInBackground();
            LogFacade.info("AppStartCloseTracker", "app close: " + application.getPackageName() + " after " + duration + " ms");
        }
    }
}
