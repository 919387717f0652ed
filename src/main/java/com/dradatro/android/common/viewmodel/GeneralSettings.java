package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.util.settings.Setting2;

/**
 * App state kept through restarts: login flow flags, the what's-new version seen, the access token
 * for the web service and the chosen playlist. Each app's subclass adds its own settings.
 */
public class GeneralSettings {

    public Setting2<Boolean> isAppInForeground = new Setting2<Boolean>(Boolean.class, "IsAppInForeground", false);
    public Setting2<Boolean> isFirstViewAfterLogin = new Setting2<Boolean>(Boolean.class, "IsFirstViewAfterLogin", false);
    public Setting2<Boolean> forceFacebookLogin = new Setting2<Boolean>(Boolean.class, "ForceFacebookLogin", false);
    public Setting2<Boolean> hasSeenWelcomeTour = new Setting2<Boolean>(Boolean.class, "HasSeenWelcomeTour", false);
    public Setting2<Boolean> hasSeenLiveTracking = new Setting2<Boolean>(Boolean.class, "HasSeenLiveTracking", false);
    public Setting2<Boolean> loginTracked = new Setting2<Boolean>(Boolean.class, "LoginTracked", false);
    public Setting2<String> webserviceAccessToken = new Setting2<String>(String.class, "WebserviceAccessToken", "");
    /** Version code of the app when the what's-new pages were last checked; -1 before the first check. */
    public Setting2<Integer> versionCode = new Setting2<Integer>(Integer.class, "VersionCode", -1);
    public Setting2<Integer> lastSeenWhatsNewVersion = new Setting2<Integer>(Integer.class, "LastSeenWhatsNewVersion", 0);
    /** Set when this install came from an older version of the app. */
    public Setting2<Boolean> isUpgrade = new Setting2<Boolean>(Boolean.class, "IsUpgrade", false);
    public Setting2<Boolean> autoUpload = new Setting2<Boolean>(Boolean.class, "AutoUpload", true);
    public Setting2<Boolean> autoShareFacebook = new Setting2<Boolean>(Boolean.class, "AutoShareFacebook", false);
    /** -1 while no playlist is chosen. */
    public Setting2<Long> playlistId = new Setting2<Long>(Long.class, "PlaylistId", -1L);
    public Setting2<String> playlistName = new Setting2<String>(String.class, "PlaylistName", null);
    public Setting2<String> playlistArtworkUri = new Setting2<String>(String.class, "PlaylistArtworkUri", null);

    /**
     * Units follow the user's distance unit.
     */
    public boolean isMetric() {
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
    }
}
