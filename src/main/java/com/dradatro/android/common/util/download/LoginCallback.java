/*
 * Turns the result of a login web-service call into app state and into one of two abstract
 * callbacks for subclasses. onSuccess records the login provider as a numeric type in the user
 * settings and stores the access token. For the older LoginUserResponse it also stores the user
 * id, login date and uidt, and fires a UserIdEvent when the id changes. onError picks a title and
 * message string resource from the error code and provider and passes them on, with a 403 response
 * body parsed as JSON.
 */
package com.dradatro.android.common.util.download;

import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;

import com.google.gson.Gson;
import com.dradatro.android.common.AppResources.StringResources;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.events.UserIdEvent;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.Webservice.LoginV2Provider;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

public abstract class LoginCallback implements WebserviceCallback {

	private final LoginV2Provider loginProvider;

	/**
	 * Passes null, which the other constructor rejects with IllegalArgumentException.
	 */
	@Deprecated
	public LoginCallback() {
		this(null);
	}

	/**
	 * Rejected because switching on a null enum in onSuccess and onError would throw
	 * NullPointerException.
	 */
	public LoginCallback(LoginV2Provider loginProvider) {
		if (loginProvider == null) {
			throw new IllegalArgumentException("loginProvider must not be null!");
		}
		this.loginProvider = loginProvider;
	}

	@Override
	public void onSuccess(int callId, Object response) {
		final User userSettings = ViewModel.getInstance().getSettingsViewModel().getUserSettings();

		// Codes 1, 2, 3 and 5 stand for Dradatro, Facebook, Google and Docomo; any other provider
		// stores -1.
		int loginType = -1;
		switch (loginProvider) {
		case Facebook:
			loginType = 2;
			break;
		case Google:
			loginType = 3;
			break;
		case Dradatro:
			loginType = 1;
			break;
		case Docomo:
			loginType = 5;
			// Docomo is the only provider that also sets a connection flag.
			userSettings.isDocomoConnected.set(true);
			break;
		}
		userSettings.loginType.set(loginType);

		if (response instanceof LoginV2Response) {
			LoginV2Response loginResponse = (LoginV2Response) response;
			// A null registered flag counts as false; the value is passed on as
			// isRegistrationNeeded.
			boolean newUser = loginResponse.getMe().getRegistered() != null ? loginResponse.getMe().getRegistered().booleanValue() : false;
			ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.set(loginResponse.getAccessToken());
			Webservice.setAccessToken(loginResponse.getAccessToken());
			onSuccess(loginResponse, newUser);
		} else if (response instanceof LoginUserResponse) {
			LoginUserResponse userLoginResponse = (LoginUserResponse) response;

			// Read before it is overwritten so a change of user can be detected below.
			final long lastLoggedInUserId = userSettings.id.get();
			final long newLoggedInUserId = userLoginResponse.getUserId();

			userSettings.id.set(newLoggedInUserId);
			userSettings.loginDate.set(System.currentTimeMillis());
			userSettings.uidt.set(userLoginResponse.getUidt());
			if (userLoginResponse.getAccessToken() != null) {
				ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.set(userLoginResponse.getAccessToken());
				Webservice.setAccessToken(userLoginResponse.getAccessToken());
			}
			// This path passes no LoginV2Response and never asks for registration.
			onSuccess(null, false);
			// Fired after the subclass callback and only when the id differs, for example old id 7
			// and new id 9.
			if (lastLoggedInUserId != newLoggedInUserId) {
				EventManager.getInstance().fire(new UserIdEvent(newLoggedInUserId));
			}
			userSettings.setClean();
		}
	}

	@Override
	public void onError(int callId, Exception e, String response) {
		LoginV2Response loginResponse = new LoginV2Response();
		// Only a 403 body is parsed; for other codes subclasses get an empty LoginV2Response
		// rather than null.
		if (response != null && callId == 403) {
			loginResponse = new Gson().fromJson(response, LoginV2Response.class);
		}

		int title;
		int message;
		switch (callId) {
		// -500 gets the same unauthorized message as HTTP 401.
		case -500:
		case 401:
			title = StringResources.login_error_title;
			message = StringResources.login_error_unauthorized;
			break;
		case 403:
			switch (loginProvider) {
			case Dradatro:
				title = StringResources.login_error_title;
				message = StringResources.login_error_forbidden_dradatro;
				break;
			case Google:
				title = StringResources.login_error_title;
				message = StringResources.login_error_forbidden_google;
				break;
			case Docomo:
				title = StringResources.docomo_login_forbidden_title;
				message = StringResources.docomo_login_forbidden_message;
				break;
			default:
				title = StringResources.login_error_title;
				message = StringResources.login_error_forbidden_google; // default uses the Google message.
				break;
			}
			break;
		case 402:
			title = StringResources.login_error_title;
			message = StringResources.login_error_payment_required;
			break;
		// Every other code gets the general login error, with separate strings for Docomo.
		default: {
			switch (loginProvider) {
			case Google:
				title = StringResources.login_error_title;
				message = StringResources.login_error_message;
				break;
			case Docomo:
				title = StringResources.docomo_login_error_title;
				message = StringResources.docomo_login_error_message;
				break;
			default:
				title = StringResources.login_error_title;
				message = StringResources.login_error_message;
				break;
			}
		}
		}
		onError(title, message, callId, loginResponse);
	}

	/**
	 * isRegistrationNeeded is the server's registered flag for V2 logins and false for the older
	 * response.
	 */
	public abstract void onSuccess(LoginV2Response loginV2Response, boolean isRegistrationNeeded);

	/**
	 * title and message are string resource ids chosen in onError.
	 */
	public abstract void onError(int title, int message, int errorCode, LoginV2Response loginV2Response);
}
