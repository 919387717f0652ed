/*
 * Receives the server's answer on whether an account exists for the Facebook user and continues
 * the login from there. Without an account, the registration opens. With one, the token is stored
 * in the user settings and the server login runs with it; on success the profile names are saved,
 * user data is requested and the main activity replaces the login. Errors of the lookup and of the
 * login both end in showFacebookRegistrationError with the call id and the exception. Activity
 * changes go through runOnUiThread, so they run on the UI thread whatever thread the answers
 * arrive on.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;

import at.dradatro.server.comm.resources.data.auth.CheckUserExistResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.facebook.MeResponse;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.common.util.request.RequestFactory;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.WebServiceClient;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

/**
 * Answer to the lookup of the Facebook user's account. An existing account is logged in with the
 * Facebook token and the app opens; without one the registration opens.
 */
final class FacebookUserCallback implements WebserviceCallback {
    private final LoginSelectionActivity activity;
    private final String accessToken;
    private final long expirationDate;
    private final MeResponse meResponse;

    FacebookUserCallback(LoginSelectionActivity activity, String accessToken, long expirationDate, MeResponse meResponse) {
        this.activity = activity;
        this.accessToken = accessToken;
        this.expirationDate = expirationDate;
        this.meResponse = meResponse;
    }

    @Override
    public void onSuccess(int callId, Object response) {
        CheckUserExistResponse result = (CheckUserExistResponse) response;
        // A null response, or an exists flag that is null or false, counts as no account.
        if (result == null || result.getExists() == null || !result.getExists().booleanValue()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No registration is opened over a closing activity.
                    if (!activity.isFinishing()) {
                        activity.openRegistration();
                    }
                }
            });
            return;
        }
        final User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // The token and expiry are saved before the login call, so they stay saved even when the
        // login fails.
        user.fbAccessToken.set(accessToken);
        user.fbAccessTokenExpirationTime.set(expirationDate);
        Webservice.loginFacebook(PromoRequestBuilder.createFacebookLoginRequest(accessToken), new WebserviceCallback() {
            @Override
            public void onSuccess(int id, Object loginResponse) {
                // The login type and names are set only once the server has accepted the token.
                user.loginType.set(User.LOGIN_TYPE_FACEBOOK);
                user.firstName.set(meResponse.getFirstName());
                user.lastName.set(meResponse.getLastName());
                // User data is fetched without waiting for it; the main activity opens at once.
                WebServiceClient.getUserData(RequestFactory.createUserDataRequest(), new UserDataCallback(activity));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, ApplicationStatus.getInstance().getConfiguration().getMainActivityClass());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
            }

            @Override
            public void onError(int id, Exception e, String errorResponse) {
                activity.showFacebookRegistrationError("Facebook login failed: " + id, e);
            }
        });
    }

    @Override
    public void onError(int callId, Exception e, String response) {
        activity.showFacebookRegistrationError("Facebook user lookup failed: " + callId, e);
    }
}
