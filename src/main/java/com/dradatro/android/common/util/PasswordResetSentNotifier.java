/*
 * Runnable that, when run on the UI thread, calls LoginCallback.onPasswordResetSent if the
 * activity is still alive and a callback is set.
 */
package com.dradatro.android.common.util;

class PasswordResetSentNotifier implements Runnable {
    final LoginRegistrationHelper helper;

    PasswordResetSentNotifier(LoginRegistrationHelper loginRegistrationHelper) {
        this.helper = loginRegistrationHelper;
    }

    @Override
    public final void run() {
        if (this.helper.activity != null && !this.helper.activity.isFinishing() && this.helper.callback != null) {
            this.helper.callback.onPasswordResetSent();
        }
    }
}
