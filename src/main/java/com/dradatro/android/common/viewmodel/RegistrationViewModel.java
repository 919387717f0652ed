/*
 * Registers a new account from the values held by the step view models, then logs the new user in.
 * validateInputAndRegister checks steps one to three, sends a RegisterUserRequest built by
 * createRegisterUserRequest, and on success stores either the password or the Facebook token in
 * the shared User settings before logging in with the matching provider. Every outcome ends in
 * finish, which runs on the UI thread, so server callbacks never touch views or the
 * RegistrationCallback directly. fillRegistrationData and the Registration4ViewModel default both
 * read or write the same User object reached through the ViewModel singleton.
 */
package com.dradatro.android.common.viewmodel;

import android.content.Context;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.layout.MessageHelper;
import com.dradatro.android.common.util.download.LoginCallback;
import com.dradatro.android.common.util.download.UserInfoCallback;
import com.dradatro.android.common.util.server.RequestFactory;
import com.dradatro.android.network.ServerClient;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

import gueei.binding.validation.ModelValidator;

import java.util.Locale;

/**
 * The registration in steps: the view model of each step, and the account registered from what
 * the steps hold, after which the new user is logged in.
 */
public class RegistrationViewModel {
    /**
     * The first three step models live as long as this object, so a value typed in one step is
     * still there when a later step or createRegisterUserRequest reads it.
     */
    private final Registration1ViewModel registration1ViewModel = new Registration1ViewModel();
    private final Registration2ViewModel registration2ViewModel = new Registration2ViewModel();
    private final Registration3ViewModel registration3ViewModel = new Registration3ViewModel();
    private Registration4ViewModel registration4ViewModel;

    public Registration1ViewModel getRegistration1ViewModel() {
        return registration1ViewModel;
    }

    public Registration2ViewModel getRegistration2ViewModel() {
        return registration2ViewModel;
    }

    public Registration3ViewModel getRegistration3ViewModel() {
        return registration3ViewModel;
    }

    /**
     * Created on first use; its unit system starts as the user's.
     */
    public Registration4ViewModel getRegistration4ViewModel() {
        // setMetric runs only when the step-4 model is created, so a later change to the user's
        // distance unit does not reach a step-4 model that already exists.
        if (registration4ViewModel == null) {
            registration4ViewModel = new Registration4ViewModel();
            registration4ViewModel.setMetric(ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric());
        }
        return registration4ViewModel;
    }

    /**
     * Takes the e-mail address and the names of the first two steps into the user settings.
     */
    public RegistrationViewModel fillRegistrationData() {
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // Each value is read with toString(), so the step fields must hold a value here; this only
        // overwrites the stored e-mail and names and sends nothing to the server.
        user.email.set(registration1ViewModel.email.get().toString());
        user.firstName.set(registration2ViewModel.firstName.get().toString());
        user.lastName.set(registration2ViewModel.lastName.get().toString());
        return this;
    }

    /**
     * Sets the defaults of the next step: the country list and the country of the device's locale.
     */
    public void saveDefaults(Context context) {
        registration3ViewModel.setApplicationContext(context);
    }

    /**
     * Checks the three steps and registers the account, then logs the new user in. The callback is
     * told on the UI thread whether it worked; a refusal is shown in a dialog.
     */
    public void validateInputAndRegister(final DradatroBaseFragmentActivity context, final RegistrationCallback callback) {
        // The checks short-circuit: if step one is invalid, steps two and three are not validated
        // at all, and the server is never contacted; the callback just gets false.
        if (!ModelValidator.ValidateModel(registration1ViewModel).isValid()
                || !ModelValidator.ValidateModel(registration2ViewModel).isValid()
                || !ModelValidator.ValidateModel(registration3ViewModel).isValid()) {
            finish(context, callback, false);
            return;
        }
        final String email = registration1ViewModel.email.get().toString();
        final String password = registration1ViewModel.password.get().toString();
        final String fbAccessToken = registration1ViewModel.fbAccessToken.get();
        // A null or empty Facebook token means e-mail registration; for example, a token of ""
        // gives true, so the password is stored and the Dradatro login provider is used below.
        final boolean emailRegistration = fbAccessToken == null || fbAccessToken.length() == 0;
        // The request is built from the step models at the moment of this call, not from the User
        // settings filled by fillRegistrationData.
        ServerClient.register(RequestFactory.registerUserRequest(createRegisterUserRequest()), new WebserviceCallback() {
            @Override
            public void onSuccess(int callId, Object response) {
                // Any other response type goes through the same error path below, passing along
                // this call's id.
                if (!(response instanceof RegisterUserResponse)) {
                    onError(callId, null, null);
                    return;
                }
                // Only the credential of the chosen way is stored; the other one keeps whatever
                // value it had.
                User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
                user.email.set(email);
                if (emailRegistration) {
                    user.password.set(password);
                } else {
                    user.fbAccessToken.set(fbAccessToken);
                    user.fbAccessTokenExpirationTime.set(registration1ViewModel.fbAccessTokenExpirationDate.get());
                }
                LoginCallback login = new LoginCallback(emailRegistration ? Webservice.LoginV2Provider.Dradatro : Webservice.LoginV2Provider.Facebook) {
                    @Override
                    public void onSuccess(LoginV2Response loginV2Response, boolean isRegistrationNeeded) {
                        // The user data fetch is only started here; finish reports success at once
                        // without waiting for UserInfoCallback.
                        ServerClient.fetchUserData(RequestFactory.userDataRequest(null), new UserInfoCallback());
                        finish(context, callback, true);
                    }

                    @Override
                    public void onError(int title, int message, int errorCode, LoginV2Response loginV2Response) {
                        // The account already exists at this point, but a failed login still shows
                        // the login's own title and message and reports false.
                        showError(context, title, message);
                        finish(context, callback, false);
                    }
                };
                if (emailRegistration) {
                    // E-mail login passes its request as the first argument and Facebook login as
                    // the second, with null in the other slot.
                    ServerClient.login(RequestFactory.emailLoginRequest(email, password), null, login);
                } else {
                    ServerClient.login(null, RequestFactory.facebookLoginRequest(fbAccessToken), login);
                }
            }

            @Override
            public void onError(int callId, Exception e, String response) {
                // 460: the address has an account already; -500: no connection.
                int message = callId == 460 ? AppResources.string.error_email_already_registered
                        : callId == -500 ? AppResources.string.error_no_connection : AppResources.string.error_registration_failed;
                // The title is the registration error title for every error code; only the message
                // varies.
                showError(context, AppResources.string.registration_error_title, message);
                finish(context, callback, false);
            }
        });
    }

    private RegisterUserRequest createRegisterUserRequest() {
        RegisterUserRequest request = new RegisterUserRequest();
        String fbAccessToken = registration1ViewModel.fbAccessToken.get();
        // The token type and token are sent only with a Facebook token, while the e-mail and
        // password are sent in both cases.
        if (fbAccessToken != null && fbAccessToken.length() > 0) {
            request.setTokenType("OAuth2.0");
            request.setAccessToken(fbAccessToken);
        }
        request.setEmail(registration1ViewModel.email.get().toString());
        request.setPassword(registration1ViewModel.password.get().toString());
        UserData userData = new UserData();
        userData.setFirstName(registration2ViewModel.firstName.get().toString());
        userData.setLastName(registration2ViewModel.lastName.get().toString());
        // true is female, as in the other registration steps
        userData.setGender(registration3ViewModel.gender.get() ? "f" : "m");
        // A missing birthday is sent as 0 rather than left out.
        userData.setBirthday(registration3ViewModel.birthday.get() == null ? 0L : registration3ViewModel.birthday.get().getTimeInMillis());
        String countryCode = registration3ViewModel.countryCode.get();
        userData.setCountryCode(countryCode);
        // The locale comes from the device default, independent of the country picked in step
        // three.
        userData.setLocale(Locale.getDefault().toString());
        // 0 = metric, 1 = imperial
        userData.setUnit((byte) (countryCode != null && registration3ViewModel.isMetricCountry(countryCode) ? 0 : 1));
        request.setUserData(userData);
        return request;
    }

    /**
     * Static, so it keeps no reference to this view model; the dialog is built and shown on the UI
     * thread because server callbacks may arrive on another thread.
     */
    private static void showError(final DradatroBaseFragmentActivity context, final int title, final int message) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageHelper.showDialog(context, MessageHelper.createDialog(context, title, message, AppResources.string.ok));
            }
        });
    }

    private static void finish(final DradatroBaseFragmentActivity context, final RegistrationCallback callback, final boolean success) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is dismissed before the callback runs, on success and
                // failure alike.
                context.dismissProgressDialog();
                callback.registrationDone(success);
            }
        });
    }
}
