/*
 * Builds the extras for the friends screens from the current settings user: that user's id under
 * "userId", and autoConnectFacebook set to false.
 */
package com.dradatro.android.util;

import android.content.Context;
import android.os.Bundle;

import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

/**
 * Extras of the intents that open the friends screens: whose friends to show.
 */
public final class FriendsIntentHelper {

    private FriendsIntentHelper() {
    }

    public static Bundle createExtras(Context context) {
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        Bundle extras = new Bundle();
        extras.putLong("userId", user.id.get());
        extras.putBoolean("autoConnectFacebook", false);
        return extras;
    }

    public static Bundle getExtras(Context context) {
        // Returns a new Bundle on each call, the same as createExtras; neither method uses the
        // context.
        return createExtras(context);
    }
}
