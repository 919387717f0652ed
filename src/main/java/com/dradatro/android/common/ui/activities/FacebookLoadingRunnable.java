/*
 * Shows the login selection's Facebook progress when built with loading true, and hides it when
 * built with false, each time it runs.
 */
package com.dradatro.android.common.ui.activities;

final class FacebookLoadingRunnable implements Runnable {
    private final LoginSelectionActivity activity;
    private final boolean loading;

    FacebookLoadingRunnable(LoginSelectionActivity activity, boolean loading) {
        this.activity = activity;
        this.loading = loading;
    }

    @Override
    public void run() {
        activity.setFacebookProgressVisible(loading);
    }
}
