package com.dradatro.android.common;

import android.app.Application;

import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.common.viewmodel.AppSettings;
import com.dradatro.android.common.viewmodel.SettingsViewModel;
import com.dradatro.android.common.viewmodel.ViewModel;

/**
 * Runs once per process when the application starts (see DradatroBaseApplication). The base
 * version prepares settings and logging, counts the app starts and tells apart a fresh install
 * from an upgrade; each app adds its own steps in the hooks.
 */
public abstract class AppInitializer {

    private static final String KEY_LAST_VERSION_CODE = "LastAppVersionCode";

    /**
     * Runs first, before the view models are touched.
     */
    public void onPreInitialize(Application application) {
    }

    public void initialize(Application application) {
        onPreInitialize(application);
        Setting.initializeSetting(application);
        ViewModel.getInstance().setApplicationContext(application);
        initLogging(application);

        ApplicationStatus applicationStatus = ApplicationStatus.getInstance();
        SettingsViewModel settingsViewModel = ViewModel.getInstance().getSettingsViewModel();
        AppSettings appSettings = settingsViewModel.getAppSettings();

        // Counted before the increment, so the first start of a fresh install sees 0.
        int startCount = appSettings.appStartCount.get().intValue();
        if (startCount == 0) {
            appSettings.firstAppStart.set(System.currentTimeMillis());
        }
        appSettings.appStartCount.set(startCount + 1);
        handleFirstAppStart(application, startCount);

        // A stored version of 0 is a fresh install; a lower one than now an upgrade.
        Setting<Integer> lastVersionCode = new Setting<Integer>(Integer.class, KEY_LAST_VERSION_CODE, 0);
        int lastVersion = lastVersionCode.get().intValue();
        int currentVersion = applicationStatus.getAppInfo().versionCode;
        if (lastVersion != currentVersion) {
            if (lastVersion > 0 && lastVersion < currentVersion) {
                settingsViewModel.getGeneralSettings().isUpgrade.set(true);
                onAppUpgraded(application, lastVersion, currentVersion);
            }
            lastVersionCode.set(currentVersion);
        }

        if (applicationStatus.getProjectConfiguration() != null && applicationStatus.getProjectConfiguration().isPushWooshEnabled()) {
            initPushWoosh(application);
        }
        onAppStart(application, applicationStatus);
    }

    public boolean isTrackingEnabled() {
        return false;
    }

    public void onAppStart(Application application, ApplicationStatus applicationStatus) {
    }

    /**
     * startCount is the number of earlier starts; 0 on the first start after installing.
     */
    public void handleFirstAppStart(Application application, int startCount) {
    }

    public void onAppUpgraded(Application application, int lastVersion, int currentVersion) {
    }

    public void initPushWoosh(Application application) {
    }

    public void initLogging(Application application) {
    }
}
