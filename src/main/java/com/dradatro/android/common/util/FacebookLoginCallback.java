/*
 * Handles the server's reply to a Facebook loginV2 call for a user that CheckUserExistsCallback
 * found to exist. On success it copies the Facebook token, its expiration and the profile email
 * into User, tracks the login, and requests users/me. UsersMeCallback then drives the post-login
 * flow. On error it hides progress and shows an error dialog.
 */
package com.dradatro.android.common.util;

import android.util.Log;

import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;

import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.common.util.download.LoginV2Callback;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.interfaces.FacebookMeResponse;
import com.dradatro.android.webservice.Webservice;

final class FacebookLoginCallback extends LoginV2Callback {
    final FacebookMeResponse facebookResponse;
    final LoginRegistrationHelper helper;

    FacebookLoginCallback(LoginRegistrationHelper loginRegistrationHelper, Webservice.LoginV2Provider loginV2Provider, FacebookMeResponse facebookMeResponse) {
        super(loginV2Provider);
        this.helper = loginRegistrationHelper;
        this.facebookResponse = facebookMeResponse;
    }

    @Override
    public final void onSuccess(LoginV2Response loginV2Response, boolean z) {
        // The token and expiration come from FacebookAppProvider, not from the server response.
        this.helper.user.fbAccessToken.set(FacebookAppProvider.getInstance().getToken());
        this.helper.user.fbAccessTokenExpirationTime.set(Long.valueOf(FacebookAppProvider.getInstance().getTokenExpiration()));
        this.helper.user.email.set(this.facebookResponse.getEmail());
        // The conversion flag is read from the stored user setting here, not from the helper's
        // agbAccepted snapshot used by the other login callbacks.
        this.helper.saveLoginType(this.helper.user.loginType.get().intValue(), false, !this.helper.user.agbAccepted.get().booleanValue());
        Log.d("LoginRegistrationHelper", "onPostLogin");
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isFirstViewAfterLogin.set(Boolean.valueOf(true));
        // The progress indicator is not hidden here; it stays up until startPostLoginFlow finishes
        // the activity.
        Webservice.getUsersMe(PromoRequestBuilder.createUsersMeRequest(Long.valueOf(0L)), new UsersMeCallback(this.helper));
    }

    @Override
    public final void onError(int titleId, int messageId, int status, LoginV2Response loginV2Response) {
        this.helper.hideProgress();
        // For status 403 the message resource is formatted with the Facebook profile email.
        if (status == 403) {
            this.helper.showErrorDialog(this.helper.activity.getString(titleId), this.helper.activity.getString(messageId, new Object[]{this.facebookResponse.getEmail()}));
        } else {
            this.helper.showErrorDialog(this.helper.activity.getString(titleId), this.helper.activity.getString(messageId));
        }
    }
}
