/*
 * Receives the result of the server request for app settings and hands a returned AppSettings
 * object to the splash activity. The activity is held weakly, so this callback does not keep a
 * closed splash alive.
 */
package com.dradatro.android.activities;

import at.dradatro.server.comm.resources.data.settings.AppSettings;

import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

import java.lang.ref.WeakReference;

/**
 * Applies the app settings that the server sends at start. A failed call keeps the local
 * settings.
 */
final class SplashscreenSettingsCallback implements WebserviceCallback {
    private final WeakReference<SplashscreenActivity> activity;

    SplashscreenSettingsCallback(SplashscreenActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void onSuccess(int statusCode, Object response) {
        SplashscreenActivity splash = activity.get();
        // The reference is null once the splash has been collected; a response of any other type
        // is ignored.
        if (splash != null && response instanceof AppSettings) {
            splash.applyAppSettings((AppSettings) response);
        }
    }

    @Override
    public void onError(int statusCode, Exception exception, String message) {
        LogFacade.error("SplashscreenSettingsCallback", "loading app settings failed: " + statusCode + " " + message, exception);
    }
}
