package com.dradatro.android.common.ui.activities;

import android.widget.Toast;

import com.dradatro.android.common.AppResources;

/**
 * Hides the Facebook progress and tells the user that the Facebook sign-up failed.
 */
final class FacebookErrorRunnable implements Runnable {
    private final LoginSelectionActivity activity;

    FacebookErrorRunnable(LoginSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.setFacebookProgressVisible(false);
            Toast.makeText(activity, AppResources.string.facebook_registration_error, Toast.LENGTH_LONG).show();
        }
    }
}
