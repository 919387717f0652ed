/*
 * Static entry points that hand a request object and a callback straight to the matching
 * Webservice call. No state is kept here, and results arrive only through the callback.
 */
package com.dradatro.android.network;

import at.dradatro.server.comm.resources.data.auth.LoginFacebookUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;

import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

/**
 * The registration and password screens' calls, made through Webservice.
 */
public final class ServerClient
{
	/**
	 * Private so the class is used only through its static methods.
	 */
	private ServerClient()
	{
	}

	public static void register(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		Webservice.registerUser(request, callback);
	}

	/** Logs in by e-mail when that request is given, else by Facebook; keeps the access token. */
	public static void login(ServerRequest<LoginUserRequest, LoginUserResponse> emailLogin,
		ServerRequest<LoginFacebookUserRequest, LoginUserResponse> facebookLogin, WebserviceCallback callback)
	{
		// If both requests are given, the e-mail request wins; if both are null, the null Facebook
		// request is passed on.
		if (emailLogin != null) {
			Webservice.loginDradatro(emailLogin, callback);
		} else {
			Webservice.loginFacebook(facebookLogin, callback);
		}
	}

	public static void fetchUserData(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		Webservice.getUsersMe(request, callback);
	}

	public static void resetPassword(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		Webservice.requestPasswordReset(request, callback);
	}
}
