package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.auth.LoginFacebookUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;

import com.dradatro.android.network.ServerRequest;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

/**
 * The calls of the start and login screens, made through Webservice.
 */
public final class WebServiceClient
{
	private WebServiceClient()
	{
	}

	public static void getAppSettings(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		Webservice.getAppSettings(request, callback);
	}

	/** Logs in again in the background and keeps the new access token. */
	public static void loginDradatro(ServerRequest<LoginUserRequest, LoginUserResponse> request)
	{
		Webservice.loginDradatro(request, null);
	}

	/** Logs in again with the Facebook token in the background and keeps the new access token. */
	public static void loginFacebook(ServerRequest<LoginFacebookUserRequest, LoginUserResponse> request)
	{
		Webservice.loginFacebook(request, null);
	}

	public static void getUserData(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		Webservice.getUsersMe(request, callback);
	}

	/** Whether an account belongs to the Facebook user the request names. */
	public static void findFacebookUser(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		Webservice.checkUserExists(request, callback);
	}
}
