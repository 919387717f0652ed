/*
 * Turns the arguments of each auth, user, promotion, purchase, sync and route call into a request
 * object. The private request helper wraps that object as a RequestHandler that hands back this
 * fixed body, and it parses the server's JSON answer with one shared Gson into the given response
 * class. Nothing is sent here. Purchase requests stamp a timestamp and a verification value from
 * the same Date, and the avatar request uses the file itself as its body.
 */
package com.dradatro.android.common.util.download;

import android.content.Context;

import at.dradatro.server.comm.resources.data.auth.CheckUserExistRequest;
import at.dradatro.server.comm.resources.data.auth.CheckUserExistResponse;
import at.dradatro.server.comm.resources.data.auth.LoginFacebookUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.auth.ResetPasswordRequest;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Request;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunResponse;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseTrainingPlanRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseTrainingPlanResponse;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeRequest;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.routes.RouteTraceResponse;
import at.dradatro.server.comm.resources.data.settings.AppSettings;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionUploadRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.SyncSessionRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.SyncSessionResponse;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UploadAvatarResponse;

import com.dradatro.android.webservice.RequestHandler;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.WebserviceRequest;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds the requests of the login, user, promotion, purchase and sync calls: each gives the body
 * to send and reads the answer with Gson.
 */
public class PromoRequestBuilder
{
	/**
	 * Gson instances may be shared across threads, so this one serves every parse.
	 */
	private static final Gson gson = new Gson();

	/**
	 * Public entry to the shared Gson, also used by each handler's parseResponse.
	 */
	public static <T> T fromJson(String json, Class<T> type)
	{
		return gson.fromJson(json, type);
	}

	/** A request without body whose answer is read as the given type. */
	private static <Req, Resp> WebserviceRequest<Req, Resp> request(final Req body, final Class<Resp> answerType)
	{
		// The handler ignores the params given to createRequest and returns the body captured
		// here, which is null for the calls without one.
		return new RequestHandler<Req, Resp>()
		{
			@Override
			public Req createRequest(Object... params)
			{
				return body;
			}

			@Override
			public Resp parseResponse(String response)
			{
				// A null answerType, as for the password reset, means the answer is not parsed and
				// the call yields null.
				return answerType == null ? null : fromJson(response, answerType);
			}
		};
	}

	public static WebserviceRequest<Void, AppSettings> createAppSettingsRequest()
	{
		// No body: only the settings answer is read.
		return request(null, AppSettings.class);
	}

	public static WebserviceRequest<LoginUserRequest, LoginUserResponse> createLoginRequest(String email, String password)
	{
		// The e-mail and password go into the body as given, without trimming or checks.
		final LoginUserRequest login = new LoginUserRequest();
		login.setEmail(email);
		login.setPassword(password);
		return request(login, LoginUserResponse.class);
	}

	public static WebserviceRequest<LoginFacebookUserRequest, LoginUserResponse> createFacebookLoginRequest(String accessToken)
	{
		final LoginFacebookUserRequest login = new LoginFacebookUserRequest();
		login.setAccessToken(accessToken);
		// Only the access token is sent; the answer type is the same LoginUserResponse as for the
		// e-mail login.
		return request(login, LoginUserResponse.class);
	}

	/**
	 * Login with another provider's user id and token (Google, Docomo); the three nulls the
	 * callers pass are the e-mail, first and last name when known.
	 */
	public static WebserviceRequest<LoginV2Request, LoginV2Response> createLoginV2Request(Context context, String userId, String token, String email,
		String firstName, String lastName, String extraParameter)
	{
		// Each value goes in as given, so a null e-mail or name reaches the body as null.
		final LoginV2Request login = new LoginV2Request();
		login.setUserId(userId);
		login.setToken(token);
		login.setEmail(email);
		login.setFirstName(firstName);
		login.setLastName(lastName);
		login.setExtraParameter(extraParameter);
		return request(login, LoginV2Response.class);
	}

	public static WebserviceRequest<CheckUserExistRequest, CheckUserExistResponse> createCheckUserExistsRequest(String email, long fbUserId)
	{
		final CheckUserExistRequest check = new CheckUserExistRequest();
		check.setEmail(email);
		// An id of 0 or below counts as no Facebook id and leaves that field unset on the request.
		if (fbUserId > 0) {
			check.setFbUserId(fbUserId);
		}
		return request(check, CheckUserExistResponse.class);
	}

	public static WebserviceRequest<ResetPasswordRequest, Void> createResetPasswordRequest(String email)
	{
		final ResetPasswordRequest reset = new ResetPasswordRequest();
		reset.setEmail(email);
		return request(reset, null);
	}

	/** The signed-in user's data; the id is not needed, the access token names the user. */
	public static WebserviceRequest<Void, MeResponse> createUsersMeRequest(Long userId)
	{
		return request(null, MeResponse.class);
	}

	public static WebserviceRequest<Void, MeResponse> createUsersMeParams(Long userId)
	{
		// Another name for createUsersMeRequest, with the same result.
		return createUsersMeRequest(userId);
	}

	public static WebserviceRequest<RegisterUserRequest, RegisterUserResponse> createRegisterParams(RegisterUserRequest registerUserRequest)
	{
		// The caller builds the register body, and it is passed through unchanged.
		return request(registerUserRequest, RegisterUserResponse.class);
	}

	/** The image file is the body. */
	public static WebserviceRequest<File, UploadAvatarResponse> createAvatarParams(File avatar)
	{
		return request(avatar, UploadAvatarResponse.class);
	}

	public static WebserviceRequest<File, UploadAvatarResponse> buildAvatarRequest(File avatar)
	{
		// Same request as createAvatarParams.
		return createAvatarParams(avatar);
	}

	public static WebserviceRequest<RedeemPromoCodeRequest, RedeemPromoCodeResponse> buildRedeemPromoCodeRequest(String promoCode, Context context)
	{
		final RedeemPromoCodeRequest redeem = new RedeemPromoCodeRequest();
		// Only the promo code goes into the body.
		redeem.setPromoCode(promoCode);
		return request(redeem, RedeemPromoCodeResponse.class);
	}

	/**
	 * One page of the session sync: the local changes (new, deleted, changed sessions) go up, the
	 * server's sessions changed after syncedUntil come back, at most maxItems of them. The first
	 * six arguments narrow the answer (sport types, time range, fields) and are sent when given.
	 */
	public static WebserviceRequest<SyncSessionRequest, SyncSessionResponse> buildSyncSessionsRequest(List<Integer> sportTypes, Long from, Long to,
		String orderBy, Boolean includeDeleted, List<String> fields, long syncedUntil, int maxItems, List<RunSessionUploadRequest> deletedSessions,
		List<RunSessionUploadRequest> changedSessions, List<RunSessionUploadRequest> newSessions)
	{
		// Every argument is copied to the body as given, nulls included; syncedUntil and maxItems
		// are primitives and so always carry a value.
		final SyncSessionRequest sync = new SyncSessionRequest();
		sync.setSportTypes(sportTypes);
		sync.setFrom(from);
		sync.setTo(to);
		sync.setOrderBy(orderBy);
		sync.setIncludeDeleted(includeDeleted);
		sync.setFields(fields);
		sync.setSyncedUntil(syncedUntil);
		sync.setMaxItems(maxItems);
		sync.setDeletedSessions(deletedSessions);
		sync.setChangedSessions(changedSessions);
		sync.setNewSessions(newSessions);
		return request(sync, SyncSessionResponse.class);
	}

	/** Price and currency are sent only together, and only for a positive price. */
	public static WebserviceRequest<PurchaseStoryRunRequest, PurchaseStoryRunResponse> createStoryRunPurchaseRequest(String storyRunKey, String purchaseToken,
		String currency, float price, Date now)
	{
		final PurchaseStoryRunRequest purchase = new PurchaseStoryRunRequest();
		purchase.setStoryRunKey(storyRunKey);
		purchase.setPurchaseToken(purchaseToken);
		// The timestamp and the verification both come from the same now, so they describe one
		// instant; the verification also depends on the purchase token.
		purchase.setPurchaseTimestamp(Webservice.getPurchaseTimestamp(now));
		purchase.setPurchaseVerification(Webservice.getPurchaseVerification(now, purchaseToken));
		// A null currency also drops the price: a null currency with price 4.99 sends neither, and
		// so does price 0 with any currency.
		if (currency != null && price > 0) {
			purchase.setPrice(price);
			purchase.setCurrency(currency);
		}
		return request(purchase, PurchaseStoryRunResponse.class);
	}

	public static WebserviceRequest<PurchaseTrainingPlanRequest, PurchaseTrainingPlanResponse> createTrainingPlanPurchaseRequest(String purchaseToken, Date now,
		Integer planId, Date startDate)
	{
		final PurchaseTrainingPlanRequest purchase = new PurchaseTrainingPlanRequest();
		// Locale.US keeps the day string in ASCII digits whatever the device language, and a new
		// formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe; a null
		// startDate makes format throw.
		purchase.setTrainingStartDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(startDate));
		purchase.setTrainingPlanId(planId);
		purchase.setPurchaseToken(purchaseToken);
		// As for story runs, both values derive from the one now.
		purchase.setPurchaseTimestamp(Webservice.getPurchaseTimestamp(now));
		purchase.setPurchaseVerification(Webservice.getPurchaseVerification(now, purchaseToken));
		return request(purchase, PurchaseTrainingPlanResponse.class);
	}

	/** A route's trace; the route id is part of the address. */
	public static WebserviceRequest<Void, RouteTraceResponse> getRouteTraceRequest()
	{
		// There is no body and no id here: the handler carries only the answer type.
		return request(null, RouteTraceResponse.class);
	}
}
