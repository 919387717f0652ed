package com.dradatro.android.common.viewmodel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.ResetPasswordActivity;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.util.LoginRegistrationHelper;
import com.dradatro.android.common.util.ValidationUtil;

import gueei.binding.Command;
import gueei.binding.Observable;

/**
 * View model of the e-mail login screen. The login runs through {@link LoginRegistrationHelper},
 * which opens the main screen afterwards, or in result mode only finishes the screen with
 * RESULT_OK.
 */
public class LoginViewModel implements LoginRegistrationHelper.LoginCallback {

    public Observable<CharSequence> email = new Observable<CharSequence>(CharSequence.class, "");

    public Observable<CharSequence> password = new Observable<CharSequence>(CharSequence.class, "");

    private final Activity activity;
    private final LoginRegistrationHelper helper;
    private boolean shouldReturnResult;

    public LoginViewModel(Activity activity) {
        this.activity = activity;
        this.helper = new LoginRegistrationHelper(activity, this);
    }

    public void setShouldReturnResult(boolean shouldReturnResult) {
        this.shouldReturnResult = shouldReturnResult;
        // In result mode the caller goes on by itself, so no main screen is opened after login.
        helper.setPostLoginFlag(!shouldReturnResult);
    }

    /**
     * Checks the e-mail address and that a password was given, then logs in.
     */
    public Command login = new Command() {
        @Override
        public void Invoke(View view, Object... args) {
            String mail = email.get() == null ? "" : email.get().toString().trim();
            String pass = password.get() == null ? "" : password.get().toString();
            if (!ValidationUtil.RegexPatterns.EMAIL.matcher(mail).matches()) {
                showError(activity.getString(AppResources.string.error_invalid_email));
            } else if (pass.length() == 0) {
                showError(activity.getString(AppResources.string.error_password_length));
            } else {
                if (shouldReturnResult) {
                    activity.setResult(Activity.RESULT_OK);
                }
                helper.startDradatroLogin(mail, pass);
            }
        }
    };

    public Command forgotPassword = new Command() {
        @Override
        public void Invoke(View view, Object... args) {
            activity.startActivity(new Intent(activity, ResetPasswordActivity.class));
        }
    };

    @Override
    public void showProgress() {
        if (activity instanceof DradatroBaseFragmentActivity) {
            ((DradatroBaseFragmentActivity) activity).showProgressDialog();
        }
    }

    @Override
    public void hideProgress() {
        if (activity instanceof DradatroBaseFragmentActivity) {
            ((DradatroBaseFragmentActivity) activity).hideProgressDialog();
        }
    }

    @Override
    public void showError(String message) {
        if (shouldReturnResult) {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /** The e-mail address of an account to log in to with e-mail. */
    @Override
    public void showMessage(String message) {
        email.set(message);
    }

    @Override
    public void onPasswordResetSent() {
    }
}
