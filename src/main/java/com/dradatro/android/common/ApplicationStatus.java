package com.dradatro.android.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state: the project configuration of the running app, its version, the store it was
 * built for, and which of its activities are alive or in front.
 */
public final class ApplicationStatus {

    private static ApplicationStatus instance;

    private ProjectConfiguration projectConfiguration;
    private final AppInfo appInfo = new AppInfo();
    private String marketName = "GOOGLE";
    private final List<Class<?>> createdActivities = new ArrayList<>();
    private int startedActivities = 0;

    /**
     * Version and identity of the installed package.
     */
    public static final class AppInfo {
        public String appIdentifier;
        public String versionName;
        public int versionCode;
    }

    private ApplicationStatus() {
    }

    public static synchronized ApplicationStatus getInstance() {
        if (instance == null) {
            instance = new ApplicationStatus();
        }
        return instance;
    }

    /**
     * Sets the app's configuration, reads its package info and starts following its activities.
     */
    public void init(Application application, ProjectConfiguration projectConfiguration, String marketName) {
        this.projectConfiguration = projectConfiguration;
        if (marketName != null) {
            this.marketName = marketName;
        }
        appInfo.appIdentifier = application.getPackageName();
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            appInfo.versionName = info.versionName;
            appInfo.versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            appInfo.versionName = "";
        }
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public ProjectConfiguration getProjectConfiguration() {
        return projectConfiguration;
    }

    /**
     * Name used by the login screens for getProjectConfiguration.
     */
    public ProjectConfiguration getConfiguration() {
        return projectConfiguration;
    }

    /**
     * Name used by the registration and password screens for getProjectConfiguration (log tag).
     */
    public ProjectConfiguration getAppSettings() {
        return projectConfiguration;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Store the build is for, upper case ("GOOGLE", "AMAZON", "BLACKBERRY", ...).
     */
    public String getMarketName() {
        return marketName;
    }

    /**
     * True while any activity of the app exists.
     */
    public synchronized boolean isAppRunning(Context context) {
        return !createdActivities.isEmpty();
    }

    /**
     * True when none of the app's activities is started, so another app is in front.
     */
    public synchronized boolean isOtherAppInForeground(Context context) {
        return startedActivities <= 0;
    }

    /**
     * True when an activity of the app other than one of the given class exists. Only the app's own
     * activities are followed, so the package name needs no check.
     */
    public synchronized boolean isOtherActivityRunning(String packageName, Class<?> activityClass) {
        for (Class<?> cls : createdActivities) {
            if (cls != activityClass) {
                return true;
            }
        }
        return false;
    }

    private final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (ApplicationStatus.this) {
                createdActivities.add(activity.getClass());
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (ApplicationStatus.this) {
                startedActivities++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (ApplicationStatus.this) {
                startedActivities--;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (ApplicationStatus.this) {
                createdActivities.remove(activity.getClass());
            }
        }
    }
}
