package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.util.settings.Setting;

/**
 * App state kept through restarts: login flow flags, the what's-new version seen, the access token
 * for the web service and the chosen playlist. Each app's subclass adds its own settings.
 */
public class GeneralSettings {

    public Setting<Boolean> isAppInForeground = new Setting<Boolean>(Boolean.class, "IsAppInForeground", false);
    public Setting<Boolean> isFirstViewAfterLogin = new Setting<Boolean>(Boolean.class, "IsFirstViewAfterLogin", false);
    public Setting<Boolean> forceFacebookLogin = new Setting<Boolean>(Boolean.class, "ForceFacebookLogin", false);
    public Setting<Boolean> hasSeenWelcomeTour = new Setting<Boolean>(Boolean.class, "HasSeenWelcomeTour", false);
    public Setting<Boolean> hasSeenLiveTracking = new Setting<Boolean>(Boolean.class, "HasSeenLiveTracking", false);
    public Setting<Boolean> loginTracked = new Setting<Boolean>(Boolean.class, "LoginTracked", false);
    public Setting<String> webserviceAccessToken = new Setting<String>(String.class, "WebserviceAccessToken", "");
    /** Version code of the app when the what's-new pages were last checked; -1 before the first check. */
    public Setting<Integer> versionCode = new Setting<Integer>(Integer.class, "VersionCode", -1);
    public Setting<Integer> lastSeenWhatsNewVersion = new Setting<Integer>(Integer.class, "LastSeenWhatsNewVersion", 0);
    /** Set when this install came from an older version of the app. */
    public Setting<Boolean> isUpgrade = new Setting<Boolean>(Boolean.class, "IsUpgrade", false);
    public Setting<Boolean> autoUpload = new Setting<Boolean>(Boolean.class, "AutoUpload", true);
    public Setting<Boolean> autoShareFacebook = new Setting<Boolean>(Boolean.class, "AutoShareFacebook", false);
    /** -1 while no playlist is chosen. */
    public Setting<Long> playlistId = new Setting<Long>(Long.class, "PlaylistId", -1L);
    public Setting<String> playlistName = new Setting<String>(String.class, "PlaylistName", null);
    public Setting<String> playlistArtworkUri = new Setting<String>(String.class, "PlaylistArtworkUri", null);

    /**
     * Units follow the user's distance unit.
     */
    public boolean isMetric() {
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
    }
}
