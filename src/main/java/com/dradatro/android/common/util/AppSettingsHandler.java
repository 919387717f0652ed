package com.dradatro.android.common.util;

import at.dradatro.server.comm.resources.data.settings.AppSettings;

import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

/**
 * Fetches the app settings from the server and hands them to {@link #applySettings}. A failed
 * fetch keeps the settings the app has.
 */
public abstract class AppSettingsHandler {

    public final void synchronize() {
        Webservice.getAppSettings(PromoRequestBuilder.createAppSettingsRequest(), new WebserviceCallback() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                if (response instanceof AppSettings) {
                    applySettings((AppSettings) response);
                }
            }

            @Override
            public void onError(int statusCode, Exception exception, String response) {
            }
        });
    }

    protected abstract void applySettings(AppSettings settings);
}
