/*
 * Runnable that shows the provider-conflict dialog for a 403 login reply. The positive button is
 * labelled for Facebook when that is the only connected provider and for email otherwise, and
 * LoginProviderChoiceListener, built with the same providers, acts on it. Nothing is shown once
 * the activity is gone or finishing.
 */
package com.dradatro.android.common.util;

import android.support.v7.app.AlertDialog;

import com.dradatro.android.common.AppResources.StringResources;

final class ShowLoginErrorRunnable implements Runnable {
    final String email;
    final LoginRegistrationHelper helper;
    final String message;
    final String[] providers;
    final String title;

    ShowLoginErrorRunnable(LoginRegistrationHelper loginRegistrationHelper, String title, String message, String email, String[] providers) {
        this.helper = loginRegistrationHelper;
        this.title = title;
        this.message = message;
        this.email = email;
        this.providers = providers;
    }

    @Override
    public final void run() {
        if (this.helper.activity != null && !this.helper.activity.isFinishing()) {
            int btnLabel;
            // Example: providers {"Facebook"} gives the Facebook label, while
            // {"facebook","google"} or an empty array gives the email label, matching the branch
            // LoginProviderChoiceListener takes.
            if (this.providers.length == 1 && this.providers[0].equalsIgnoreCase("facebook")) {
                btnLabel = StringResources.loginWithFacebook;
            } else {
                btnLabel = StringResources.loginWithEmail;
            }
            new AlertDialog.Builder(this.helper.activity).setTitle(this.title).setMessage(this.message).setPositiveButton(btnLabel, new LoginProviderChoiceListener(this.helper, this.providers, this.email)).setNegativeButton(StringResources.cancel, new CancelDialogClickListener(this.helper)).show();
        }
    }
}
