/*
 * Runnable that, once run on the UI thread, passes its text to LoginCallback.showMessage, provided
 * the activity is alive and a callback is set.
 */
package com.dradatro.android.common.util;

class ErrorMessageNotifier implements Runnable {
    final LoginRegistrationHelper helper;
    final String message;

    ErrorMessageNotifier(LoginRegistrationHelper loginRegistrationHelper, String str) {
        this.helper = loginRegistrationHelper;
        this.message = str;
    }

    @Override
    public final void run() {
        if (this.helper.activity != null && !this.helper.activity.isFinishing() && this.helper.callback != null) {
            this.helper.callback.showMessage(this.message);
        }
    }
}
