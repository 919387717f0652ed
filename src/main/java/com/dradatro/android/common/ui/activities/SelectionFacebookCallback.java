/*
 * Forwards both Facebook login outcomes to the login selection screen given at construction.
 */
package com.dradatro.android.common.ui.activities;

import com.dradatro.android.common.facebook.FacebookLoginCallback;
import com.dradatro.android.common.facebook.MeResponse;

/**
 * Passes the Facebook login outcome of the login selection on to its screen.
 */
final class SelectionFacebookCallback implements FacebookLoginCallback {
    private final LoginSelectionActivity activity;

    SelectionFacebookCallback(LoginSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMeFetched(MeResponse meResponse, String accessToken, long expirationDate) {
        // Passes on the fetched profile with its access token and expiry.
        activity.onFacebookMeFetched(meResponse, accessToken, expirationDate);
    }

    @Override
    public void onError(String error, Throwable throwable) {
        // Passes on the error text and cause for the screen to show.
        activity.showFacebookRegistrationError(error, throwable);
    }
}
