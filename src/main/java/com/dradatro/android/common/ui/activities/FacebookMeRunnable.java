/*
 * Holds a fetched Facebook profile with its access token and expiration value, and passes all
 * three to the login selection's loadFacebookUser when run, so that call can be handed over as a
 * Runnable.
 */
package com.dradatro.android.common.ui.activities;

import com.dradatro.android.common.facebook.MeResponse;

/**
 * Looks up the account of the Facebook user, on the UI thread.
 */
final class FacebookMeRunnable implements Runnable {
    private final LoginSelectionActivity activity;
    private final MeResponse meResponse;
    private final String accessToken;
    private final long expirationDate;

    FacebookMeRunnable(LoginSelectionActivity activity, MeResponse meResponse, String accessToken, long expirationDate) {
        this.activity = activity;
        this.meResponse = meResponse;
        this.accessToken = accessToken;
        this.expirationDate = expirationDate;
    }

    @Override
    public void run() {
        activity.loadFacebookUser(accessToken, expirationDate, meResponse);
    }
}
