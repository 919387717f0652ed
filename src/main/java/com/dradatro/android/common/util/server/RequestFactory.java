/*
 * Static shortcuts that pass each registration, login, user-data and password-reset request to
 * PromoRequestBuilder with the arguments unchanged, except that a missing Facebook id becomes -1.
 */
package com.dradatro.android.common.util.server;

import at.dradatro.server.comm.resources.data.auth.CheckUserExistRequest;
import at.dradatro.server.comm.resources.data.auth.CheckUserExistResponse;
import at.dradatro.server.comm.resources.data.auth.LoginFacebookUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.auth.ResetPasswordRequest;
import at.dradatro.server.comm.resources.data.user.MeResponse;

import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.network.ServerRequest;

/**
 * The registration and password screens' request builder.
 */
public final class RequestFactory
{
	/**
	 * A null fbUserId is sent as -1L, so a caller without a Facebook account can pass null; the
	 * e-mail is passed on unchanged.
	 */
	public static ServerRequest<CheckUserExistRequest, CheckUserExistResponse> createCheckUserExistRequest(String email, Long fbUserId)
	{
		return PromoRequestBuilder.createCheckUserExistsRequest(email, fbUserId == null ? -1L : fbUserId.longValue());
	}

	public static ServerRequest<LoginUserRequest, LoginUserResponse> emailLoginRequest(String email, String password)
	{
		return PromoRequestBuilder.createLoginRequest(email, password);
	}

	/**
	 * Only the Facebook access token is sent; no e-mail goes with it.
	 */
	public static ServerRequest<LoginFacebookUserRequest, LoginUserResponse> facebookLoginRequest(String accessToken)
	{
		return PromoRequestBuilder.createFacebookLoginRequest(accessToken);
	}

	public static ServerRequest<RegisterUserRequest, RegisterUserResponse> registerUserRequest(RegisterUserRequest registerUserRequest)
	{
		return PromoRequestBuilder.createRegisterParams(registerUserRequest);
	}

	/**
	 * userId is passed on as given, null included.
	 */
	public static ServerRequest<Void, MeResponse> userDataRequest(Long userId)
	{
		return PromoRequestBuilder.createUsersMeRequest(userId);
	}

	/**
	 * The response type parameter is Void, so there is no response object to read.
	 */
	public static ServerRequest<ResetPasswordRequest, Void> resetPasswordRequest(String email)
	{
		return PromoRequestBuilder.createResetPasswordRequest(email);
	}
}
