/*
 * Positive-button handler of the provider-conflict dialog. When the only connected provider is
 * Facebook it restarts Facebook login; otherwise it shows the stored email or user secret as a
 * message.
 */
package com.dradatro.android.common.util;

import android.content.DialogInterface;

class LoginProviderChoiceListener implements DialogInterface.OnClickListener {
    String email;
    final LoginRegistrationHelper helper;
    String[] providers;

    LoginProviderChoiceListener(LoginRegistrationHelper helper, String[] providers, String email) {
        this.helper = helper;
        this.providers = providers;
        this.email = email;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The first element is read only after the length check, so an empty array falls through
        // to the message branch without an index error.
        if (this.providers.length == 1 && this.providers[0].equalsIgnoreCase("facebook")) {
            this.helper.startFacebookLogin();
        } else {
            this.helper.activity.runOnUiThread(new ErrorMessageNotifier(this.helper, this.email));
        }
    }
}
