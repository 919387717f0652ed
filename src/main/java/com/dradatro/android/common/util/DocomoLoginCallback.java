/*
 * Handles the server's reply to a loginV2 call made with a DocomoAuthActivity profile and refresh
 * token. On success it writes the server user into the shared User settings, stores webservice
 * credentials built from the profile's user key and the refresh token, and then follows either the
 * registration path or the login path. On error it retries the whole DocomoAuthActivity flow for
 * status 401, shows a provider-conflict dialog for status 403, and shows a plain error dialog for
 * anything else.
 */
package com.dradatro.android.common.util;

import android.content.Intent;
import android.util.Log;

import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.WhatsNewProvider;
import com.dradatro.android.common.ui.activities.DocomoAuthActivity;
import com.dradatro.android.common.ui.activities.RegistrationActivity;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.util.download.LoginV2Callback;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;

final class DocomoLoginCallback extends LoginV2Callback {
    final DocomoAuthActivity.DocomoProfile docomoProfile;
    final LoginRegistrationHelper helper;
    final String refreshToken;

    DocomoLoginCallback(LoginRegistrationHelper helper, Webservice.LoginV2Provider provider, DocomoAuthActivity.DocomoProfile docomoProfile, String refreshToken) {
        super(provider);
        this.helper = helper;
        this.docomoProfile = docomoProfile;
        this.refreshToken = refreshToken;
    }

    @Override
    public final void onError(int titleId, int messageId, int status, LoginV2Response response) {
        // Status 401 relaunches DocomoAuthActivity through startDocomoLogin, which also clears
        // cookies and shows progress again.
        if (status == 401) {
            this.helper.startDocomoLogin();
        } else if (status == 403) {
            this.helper.hideProgress();
            TrackingReporterProvider.getTrackingReporter().trackEvent(this.helper.activity, 5);
            // The conflict dialog is shown only when the response, its conflicting user and the
            // profile are all present; otherwise the user sees nothing beyond the hidden progress.
            // The profile's user secret fills the message placeholder and also serves as the
            // "email" that LoginProviderChoiceListener passes on.
            if (!(response == null || response.getConflictingUser() == null || this.docomoProfile == null)) {
                this.helper.activity.runOnUiThread(new ShowLoginErrorRunnable(this.helper, this.helper.activity.getString(titleId), this.helper.activity.getString(messageId, new Object[]{this.docomoProfile.getUserSecret()}), this.docomoProfile.getUserSecret(), response.getConflictingUser().getConnectedProviders()));
            }
        } else {
            this.helper.hideProgress();
            this.helper.showErrorDialog(this.helper.activity.getString(titleId), this.helper.activity.getString(messageId));
        }
    }

    @Override
    public final void onSuccess(LoginV2Response loginV2Response, boolean isRegistration) {
        // The server user id is copied before setUserData so the stored id matches the id the
        // server returned.
        this.helper.user.id.set(Long.valueOf(loginV2Response.getMe().getId().longValue()));
        this.helper.user.isDocomoConnected.set(Boolean.valueOf(true));
        this.helper.user.docomoEmail.set(this.docomoProfile.getUserSecret());
        this.helper.user.setUserData(loginV2Response.getMe());
        // These credentials are built from the user key and the refresh token, not from an email
        // and password.
        Webservice.setLoginCredentials(PromoRequestBuilder.createLoginRequest(this.docomoProfile.getUserKey(), this.refreshToken));
        // The third argument is true when the terms had not been accepted before this login.
        this.helper.saveLoginType(this.helper.user.loginType.get().intValue(), false, !this.helper.agbAccepted);
        // Same steps as LoginRegistrationHelper.onRegistrationSucceeded: with no what's-new
        // features, RegistrationActivity opens in update-only mode, and its RESULT_OK (request
        // code 0) later starts the post-login flow.
        if (isRegistration) {
            Log.d("LoginRegistrationHelper", "onRegistrationSucceeded");
            int newUser = this.helper.user.loginType.get().intValue();
            TrackingReporterProvider.getTrackingReporter().trackAchievement(this.helper.activity, newUser);
            WhatsNewProvider appStartConfiguration = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration();
            appStartConfiguration.getWhatsNewFeatures();
            if (appStartConfiguration.getWhatsNewFeatures().size() == 0) {
                Intent intent = new Intent(this.helper.activity, RegistrationActivity.class);
                intent.putExtra("updateOnly", true);
                intent.putExtra("lastScreenShown", this.helper.lastScreen);
                intent.putExtra("useNewVersion", this.helper.useNewVersion);
                this.helper.activity.startActivityForResult(intent, 0);
                this.helper.hideProgress();
            } else {
                this.helper.startPostLoginFlow();
            }
        } else {
            // Unlike LoginRegistrationHelper.onPostLogin, this branch starts the post-login flow
            // at once instead of waiting for the users/me reply.
            Log.d("LoginRegistrationHelper", "onPostLogin");
            ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isFirstViewAfterLogin.set(Boolean.valueOf(true));
            Webservice.getUsersMe(PromoRequestBuilder.createUsersMeRequest(Long.valueOf(0L)), new UsersMeCallback(this.helper));
            this.helper.startPostLoginFlow();
        }
        // Runs after both branches, so hideProgress can be called twice on the registration path.
        this.helper.hideProgress();
    }
}
