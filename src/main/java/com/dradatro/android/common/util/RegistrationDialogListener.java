/*
 * Receives the outcome of a direct Facebook registration run by RegistrationHelper. Once the new
 * user's data has loaded it tracks the login type. It then either opens RegistrationActivity in
 * update-only mode, when there are no what's-new features, or starts the post-login flow. A failed
 * registration only hides progress and leaves the user on the current screen.
 */
package com.dradatro.android.common.util;

import android.content.Intent;
import android.util.Log;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.WhatsNewProvider;
import com.dradatro.android.common.ui.activities.RegistrationActivity;
import com.dradatro.android.common.ui.helpers.RegistrationHelper;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;

class RegistrationDialogListener implements RegistrationHelper.RegistrationCallback {
    final LoginRegistrationHelper helper;

    RegistrationDialogListener(LoginRegistrationHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onUserDataLoaded() {
        Log.d("LoginRegistrationHelper", "onRegistrationSucceeded");
        int newUser = this.helper.user.loginType.get().intValue();
        TrackingReporterProvider.getTrackingReporter().trackAchievement(this.helper.activity, newUser);
        WhatsNewProvider appStartConfiguration = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration();
        appStartConfiguration.getWhatsNewFeatures();
        // No what's-new features: RegistrationActivity opens with "updateOnly"; its RESULT_OK
        // under request code 0 later starts the post-login flow in
        // LoginRegistrationHelper.onActivityResult.
        if (appStartConfiguration.getWhatsNewFeatures().size() == 0) {
            Intent intent = new Intent(this.helper.activity, RegistrationActivity.class);
            intent.putExtra("updateOnly", true);
            intent.putExtra("lastScreenShown", this.helper.lastScreen);
            intent.putExtra("useNewVersion", this.helper.useNewVersion);
            this.helper.activity.startActivityForResult(intent, 0);
            this.helper.hideProgress();
            return;
        }
        // startPostLoginFlow finishes the activity, so progress is not hidden on this branch.
        this.helper.startPostLoginFlow();
    }

    @Override
    public final void onRegistrationFailed() {
        this.helper.hideProgress();
    }
}
