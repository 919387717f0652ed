/*
 * Users/me callback used after a login. On a MeResponse it updates the abilities and the project
 * configuration and refreshes the UI before the base class handles the reply. Once the base class
 * reports the user as synced, it starts the post-login flow.
 */
package com.dradatro.android.common.util;

import at.dradatro.server.comm.resources.data.user.MeResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.download.UserInfoCallback;

final class UsersMeCallback extends UserInfoCallback {
    final LoginRegistrationHelper helper;

    UsersMeCallback(LoginRegistrationHelper loginRegistrationHelper) {
        this.helper = loginRegistrationHelper;
    }

    @Override
    protected final void onUserSynced() {
        super.onUserSynced();
        this.helper.startPostLoginFlow();
    }

    @Override
    public final void onSuccess(int i, Object obj) {
        // Replies of any other type skip the ability and UI updates but still go to the base
        // class.
        if (obj instanceof MeResponse) {
            AbilitiesManager.getInstance().updateAbilities((MeResponse) obj);
            ApplicationStatus.getInstance().getProjectConfiguration().handleUsersMeResponse((MeResponse) obj);
            ApplicationStatus.getInstance().getProjectConfiguration().updateUi(this.helper.activity);
        }
        // Runs after the local updates, so the abilities are current before the base class syncs
        // the user.
        super.onSuccess(i, obj);
    }
}
