/*
 * Turns the server's answer to "does this Facebook user exist" into either a login or a
 * registration. An existing user is logged in through loginV2Facebook with FacebookLoginCallback.
 * Otherwise a RegisterUserRequest is built from the Facebook profile and handed, with a fresh
 * RegistrationHelper, to FacebookPictureLoader on the UI thread, which fetches the avatar and then
 * registers or opens RegistrationActivity. A failed check only hides the progress indicator.
 */
package com.dradatro.android.common.util;

import at.dradatro.server.comm.resources.data.auth.CheckUserExistResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.common.ui.activities.RegistrationActivity;
import com.dradatro.android.common.ui.helpers.RegistrationHelper;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.interfaces.FacebookMeResponse;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

import java.util.Locale;
import java.util.TimeZone;

final class CheckUserExistsCallback implements WebserviceCallback {
    final FacebookMeResponse facebookResponse;
    final LoginRegistrationHelper helper;

    CheckUserExistsCallback(LoginRegistrationHelper loginRegistrationHelper, FacebookMeResponse facebookMeResponse) {
        this.helper = loginRegistrationHelper;
        this.facebookResponse = facebookMeResponse;
    }

    @Override
    public final void onError(int callId, Exception exception, String response) {
        this.helper.hideProgress();
    }

    @Override
    public final void onSuccess(int callId, Object response) {
        CheckUserExistResponse checkUserExistResponse = (CheckUserExistResponse) response;
        // A null response, a null flag and false are all treated as "not registered" and take the
        // registration path.
        if (checkUserExistResponse == null || checkUserExistResponse.getExists() == null || !checkUserExistResponse.getExists().booleanValue()) {
            final RegisterUserRequest registerUserRequest = new RegisterUserRequest();
            int unit = 1;
            String gender = "";
            // Without a Facebook profile there is nothing to build the request from, so the flow
            // stops here.
            if (this.facebookResponse == null) {
                this.helper.hideProgress();
                return;
            }
            final RegistrationHelper registrationHelper;
            // Gender mapping: null or "male" gives "M", "female" gives "F", and any other value
            // keeps the empty string.
            if (this.facebookResponse.getGender() == null || this.facebookResponse.getGender().equals("male")) {
                gender = "M";
            } else if (this.facebookResponse.getGender().equals("female")) {
                gender = "F";
            }
            String countryCode = DradatroUtils.getCountryCode(this.helper.activity);
            UserData userData = new UserData();
            userData.setFirstName(this.facebookResponse.getFirstName());
            userData.setLastName(this.facebookResponse.getLastName());
            userData.setGender(gender);
            if (this.facebookResponse.getBirthday() != null) {
                long timestampInMs = this.facebookResponse.getBirthday().getTimeInMillis();
                // Shifts the birthday by the device zone's offset at that instant. With a zone at
                // +1 hour (3,600,000 ms), a birthday of T ms is stored as T + 3,600,000.
                userData.setBirthday(TimeZone.getDefault().getOffset(timestampInMs) + timestampInMs);
            }
            userData.setLocale(Locale.getDefault().toString());
            userData.setCountryCode(countryCode);
            // Unit code 0 is used for metric countries and 1 for all others.
            if (RegistrationActivity.isMetricCountry(countryCode)) {
                unit = 0;
            }
            userData.setUnit((byte) unit);
            userData.setAgbAccepted(false);
            // The OAuth token is attached only when FacebookAppProvider holds a non-null,
            // non-empty token.
            if (!(FacebookAppProvider.getInstance().getToken() == null || FacebookAppProvider.getInstance().getToken().equals(""))) {
                registerUserRequest.setTokenType("OAuth2.0");
                registerUserRequest.setAccessToken(FacebookAppProvider.getInstance().getToken());
            }
            registerUserRequest.setUserData(userData);
            registrationHelper = new RegistrationHelper(this.helper.activity);
            // RegistrationDialogListener receives the outcome once registrationHelper.register()
            // runs inside FacebookPictureLoader.
            registrationHelper.setCallback(new RegistrationDialogListener(this.helper));
            final String avatarUrl = String.format("http://graph.facebook.com/%s/picture?width=800&height=800", new Object[]{this.facebookResponse.getId()});
            // If the activity is null or finishing, the method returns without loading the picture
            // and without hiding the progress indicator.
            if (this.helper.activity != null && !this.helper.activity.isFinishing()) {
                this.helper.activity.runOnUiThread(new FacebookPictureLoader(this.helper, avatarUrl, this.facebookResponse, registrationHelper, registerUserRequest));
                return;
            }
            return;
        }
        // The user already exists, so log in with the current Facebook token instead of
        // registering.
        FacebookLoginCallback loginCallback = new FacebookLoginCallback(this.helper, Webservice.LoginV2Provider.Facebook, this.facebookResponse);
        Webservice.loginV2Facebook(null, PromoRequestBuilder.createFacebookLoginRequest(FacebookAppProvider.getInstance().getToken()), loginCallback);
    }
}
