package com.dradatro.android.common.viewmodel;

/**
 * Holds the stored settings shared by all apps: the user's profile, general app state and the
 * values that come with the app or from the server. Each app's subclass adds its own groups.
 */
public class SettingsViewModel {

    protected User userSettings;
    protected GeneralSettings generalSettings;
    protected AppSettings appSettings;

    public User getUserSettings() {
        if (userSettings == null) {
            userSettings = new User();
        }
        return userSettings;
    }

    public GeneralSettings getGeneralSettings() {
        if (generalSettings == null) {
            generalSettings = new GeneralSettings();
        }
        return generalSettings;
    }

    public AppSettings getAppSettings() {
        if (appSettings == null) {
            appSettings = new AppSettings();
        }
        return appSettings;
    }
}
