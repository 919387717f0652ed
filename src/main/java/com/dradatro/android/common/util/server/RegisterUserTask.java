/*
 * Reacts to the result of a login whose provider is picked from emailLogin: Dradatro for e-mail
 * and Facebook otherwise. On success it can write the e-mail and either the password or the
 * Facebook token with its expiry time into the user settings. It then dismisses the progress
 * dialog on the UI thread and, when asked, starts the configured main activity and calls
 * finishHistory. On error it only dismisses the dialog, and shows one only if a subclass makes
 * doShowErrorDialog return true; putExtras lets subclasses add to the main screen's intent.
 */
package com.dradatro.android.common.util.server;

import android.content.Context;
import android.content.Intent;

import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.layout.MessageHelper;
import com.dradatro.android.common.util.download.LoginCallback;
import com.dradatro.android.common.util.download.UserInfoCallback;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;

/**
 * Callback of the login that follows a registration: keeps the credentials in the user settings
 * and opens the main screen (putExtras adds to its intent). A refused login shows a dialog only
 * when doShowErrorDialog says so.
 */
public class RegisterUserTask extends LoginCallback {

    private final DradatroBaseFragmentActivity context;
    private final String email;
    private final String password;
    private final String fbAccessToken;
    private final long fbAccessTokenExpirationDate;
    private final boolean storeCredentials;
    private final boolean emailLogin;
    private final boolean showProgress;
    private final boolean openMainScreen;

    public RegisterUserTask(DradatroBaseFragmentActivity context, String email, String password, String fbAccessToken,
            long fbAccessTokenExpirationDate, boolean storeCredentials, boolean emailLogin, boolean showProgress,
            boolean openMainScreen) {
        // The provider has to be chosen inside the super call, which must come before any field is
        // set; emailLogin later also decides which credential is stored.
        super(emailLogin ? Webservice.LoginV2Provider.Dradatro : Webservice.LoginV2Provider.Facebook);
        this.context = context;
        this.email = email;
        this.password = password;
        this.fbAccessToken = fbAccessToken;
        this.fbAccessTokenExpirationDate = fbAccessTokenExpirationDate;
        this.storeCredentials = storeCredentials;
        this.emailLogin = emailLogin;
        this.showProgress = showProgress;
        this.openMainScreen = openMainScreen;
        // runOnUiThread runs the block at once when called on the UI thread and posts it from any
        // other thread, so the constructor can be called from either; both result methods dismiss
        // the dialog again.
        if (showProgress) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RegisterUserTask.this.context.showProgressDialog();
                }
            });
        }
    }

    @Override
    public void onSuccess(LoginV2Response loginV2Response, boolean isRegistrationNeeded) {
        // The settings are written on the calling thread, before the UI block runs. Only the
        // credential of the chosen login type is set, so the other type keeps whatever value it
        // had before.
        if (storeCredentials) {
            User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
            user.email.set(email);
            if (emailLogin) {
                user.password.set(password);
            } else {
                user.fbAccessToken.set(fbAccessToken);
                user.fbAccessTokenExpirationTime.set(fbAccessTokenExpirationDate);
            }
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.dismissProgressDialog();
                if (openMainScreen) {
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the main activity to
                    // the front and closes the activities above it in the task.
                    Intent intent = new Intent(context, ApplicationStatus.getInstance().getConfiguration().getMainActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Extras are added before startActivity so that the main screen receives them;
                    // the default adds none.
                    putExtras(intent);
                    context.startActivity(intent);
                    context.finishHistory();
                }
            }
        });
    }

    @Override
    public void onError(final int title, final int message, int errorCode, LoginV2Response loginV2Response) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.dismissProgressDialog();
                // The progress dialog is dismissed in every case, while the error dialog depends
                // on the override; title and message are string resource ids that are passed
                // straight to the dialog.
                if (doShowErrorDialog()) {
                    MessageHelper.showDialog(context, MessageHelper.createDialog(context, title, message, AppResources.string.ok));
                }
            }
        });
    }

    /**
     * Returning false here keeps login errors silent unless a subclass overrides this.
     */
    protected boolean doShowErrorDialog() {
        return false;
    }

    /** Adds extras to the main screen's intent; none by default. */
    protected void putExtras(Intent intent) {
    }

    /**
     * Takes the user's data from the server into the user settings after the login.
     */
    public static class ResultCallback extends UserInfoCallback {
        public ResultCallback(Context context) {
            super();
        }
    }
}
