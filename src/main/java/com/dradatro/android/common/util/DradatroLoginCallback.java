/*
 * Handles the server's reply to an email/password loginV2 call started by
 * LoginRegistrationHelper.startDradatroLogin. On success it stores the credentials in User and
 * fetches users/me, whose callback starts the post-login flow. On error it hides progress and
 * shows the message through LoginCallback.showError.
 */
package com.dradatro.android.common.util;

import android.util.Log;

import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;

import com.dradatro.android.common.util.download.LoginV2Callback;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;

final class DradatroLoginCallback extends LoginV2Callback {
    final String email;
    final LoginRegistrationHelper helper;
    final String password;

    DradatroLoginCallback(LoginRegistrationHelper helper, Webservice.LoginV2Provider provider, String email, String password) {
        super(provider);
        this.helper = helper;
        this.email = email;
        this.password = password;
    }

    @Override
    public final void onSuccess(LoginV2Response response, boolean isRegistrationNeeded) {
        // The email and password are saved to the user settings only after the server has accepted
        // them.
        this.helper.user.email.set(this.email);
        this.helper.user.password.set(this.password);
        Log.d("LoginRegistrationHelper", "onPostLogin");
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isFirstViewAfterLogin.set(Boolean.valueOf(true));
        Webservice.getUsersMe(PromoRequestBuilder.createUsersMeRequest(Long.valueOf(0L)), new UsersMeCallback(this.helper));
        // Tracking runs after the users/me request has been sent; the progress indicator stays up
        // until the post-login flow finishes the activity.
        this.helper.saveLoginType(this.helper.user.loginType.get().intValue(), false, !this.helper.agbAccepted);
    }

    @Override
    public final void onError(int titleId, int messageId, int status, LoginV2Response response) {
        this.helper.hideProgress();
        // For status 403 the message resource is formatted with the email that was tried.
        if (status == 403) {
            this.helper.showError(this.helper.activity.getString(messageId, new Object[]{this.email}));
        } else {
            this.helper.showError(this.helper.activity.getString(messageId));
        }
    }
}
