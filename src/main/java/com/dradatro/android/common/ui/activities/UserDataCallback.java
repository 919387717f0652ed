package com.dradatro.android.common.ui.activities;

import at.dradatro.server.comm.resources.data.user.MeResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.AbilitiesManager;
import com.dradatro.android.common.util.download.UserInfoCallback;

/**
 * The user's data loaded when the login selection is left: stored in the user settings, and the
 * abilities and the screen of the app brought up to date.
 */
final class UserDataCallback extends UserInfoCallback {
    private final LoginSelectionActivity activity;

    UserDataCallback(LoginSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int callId, Object response) {
        if (response instanceof MeResponse) {
            AbilitiesManager.getInstance().updateAbilities((MeResponse) response);
            ApplicationStatus.getInstance().getProjectConfiguration().handleUsersMeResponse((MeResponse) response);
            ApplicationStatus.getInstance().getProjectConfiguration().updateUi(activity);
        }
        super.onSuccess(callId, response);
    }
}
