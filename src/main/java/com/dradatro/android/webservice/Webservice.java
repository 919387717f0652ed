/*
 * Runs the app's server calls on a background pool. call builds the request's body, send posts it
 * with the default headers to the base URL plus the WebRequestType's path, and the answer is
 * parsed into a typed object for the callback. The access token and the stored e-mail or Facebook
 * login are shared static state: calls flagged doLogin log in first when no token is known and
 * retry once after a 401, and the login calls keep the token they get. An interceptor reaches only
 * clients built after setInterceptor, which drops the current one.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.assets.GeotaggedPhotoBean;
import at.dradatro.server.comm.resources.data.assets.GeotaggedPhotoBeanResponse;
import at.dradatro.server.comm.resources.data.auth.LoginFacebookUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseTrainingPlanRequest;
import at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailResponse;

import com.dradatro.android.network.ServerRequest;
import com.dradatro.android.webservice.HttpRequestTypes.HttpMethod;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;
import com.dradatro.android.webservice.requests.WebRequestType;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The app's server calls. Each call runs in the background: the request's body is sent as JSON to
 * the path its WebRequestType names below the base URL, and the callback gets the HTTP status with
 * the typed answer (onSuccess, 2xx) or the answer's text (onError); local failures report -500.
 * The base URL is a setting: the system property "dradatro.appws.baseUrl", or setBaseUrl.
 */
public final class Webservice
{
	/**
	 * Read only while no URL was set through setBaseUrl; setBaseUrl(null) returns to it.
	 */
	public static final String BASE_URL_PROPERTY = "dradatro.appws.baseUrl";

	/** Where the server runs when nothing else is set: this machine. */
	private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080";

	/** Failed before an answer came: no connection, or an unreadable answer. */
	public static final int STATUS_NO_CONNECTION = -500;

	public enum LoginV2Provider
	{
		Dradatro, Facebook, Google, Docomo
	}

	private static final Gson gson = new Gson();
	/**
	 * A cached pool makes threads as calls need them and reuses idle ones; as daemons, threads
	 * with a pending call don't keep a JVM from exiting.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			final Thread thread = new Thread(r, "Webservice");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static String baseUrl;
	/**
	 * The tokens and stored logins are volatile because pool threads write them (loginAgain,
	 * TokenKeeper) while other threads read them; baseUrl and client are only touched under the
	 * class lock.
	 */
	private static volatile String accessToken;
	private static volatile String customizationToken;
	private static volatile ServerRequest<LoginUserRequest, LoginUserResponse> loginRequest;
	private static volatile ServerRequest<LoginFacebookUserRequest, LoginUserResponse> facebookLoginRequest;
	private static WebServiceInterceptor interceptor;
	private static OkHttpClient client;

	private Webservice()
	{
	}

	/**
	 * Logging of the webservice code.
	 */
	public static final class Log
	{
		public static void e(String tag, String message, Throwable throwable)
		{
			android.util.Log.e(tag, message, throwable);
		}

		public static void e(String tag, String message)
		{
			android.util.Log.e(tag, message);
		}

		public static void i(String tag, String message)
		{
			android.util.Log.i(tag, message);
		}
	}

	/**
	 * Lets the interceptor set with setInterceptor add its hooks to a new HTTP client.
	 */
	public static final class ClientConfiguration
	{
		/**
		 * Application interceptors see each call once, and the network interceptors added in
		 * finishConfiguration see each request that goes over the network; both steps do nothing
		 * while no interceptor is set.
		 */
		public static void configure(OkHttpClient httpClient)
		{
			if (interceptor != null) {
				interceptor.addApplicationInterceptor(httpClient);
			}
		}

		public static void finishConfiguration(OkHttpClient httpClient)
		{
			if (interceptor != null) {
				interceptor.addNetworkInterceptor(httpClient);
			}
		}
	}

	public static synchronized void setBaseUrl(String url)
	{
		baseUrl = url;
	}

	public static synchronized String getBaseUrl()
	{
		// Fallback order is the URL set here, then the system property, then the loopback default;
		// the property is read on every call, so a change to it applies to the next call.
		if (baseUrl == null) {
			return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
		}
		return baseUrl;
	}

	public static synchronized void setInterceptor(WebServiceInterceptor webServiceInterceptor)
	{
		interceptor = webServiceInterceptor;
		// Dropping the client makes the next getClient build a new one with this interceptor's
		// hooks, while a call already running keeps the client it took.
		client = null;
	}

	static synchronized OkHttpClient getClient()
	{
		// Built lazily under the class lock, so concurrent first calls share one client; it waits
		// 30 s to connect and 60 s per read, and application interceptors go in before network
		// ones.
		if (client == null) {
			final OkHttpClient httpClient = new OkHttpClient();
			httpClient.setConnectTimeout(30, TimeUnit.SECONDS);
			httpClient.setReadTimeout(60, TimeUnit.SECONDS);
			ClientConfiguration.configure(httpClient);
			ClientConfiguration.finishConfiguration(httpClient);
			client = httpClient;
		}
		return client;
	}

	public static void setAccessToken(String token)
	{
		accessToken = token;
	}

	public static String getAccessToken()
	{
		return accessToken;
	}

	public static void setCustomizationToken(String token)
	{
		customizationToken = token;
	}

	/** The e-mail login used when a call must log in again. */
	public static void setLoginCredentials(ServerRequest<LoginUserRequest, LoginUserResponse> request)
	{
		// The e-mail and Facebook logins exclude each other: storing one clears the other, and if
		// both were ever set, loginAgain would try the e-mail login first.
		loginRequest = request;
		facebookLoginRequest = null;
	}

	public static void setLoginRequest(ServerRequest<LoginUserRequest, LoginUserResponse> request)
	{
		setLoginCredentials(request);
	}

	/** The Facebook login used when a call must log in again. */
	public static void setFacebookCredentials(ServerRequest<LoginFacebookUserRequest, LoginUserResponse> request)
	{
		facebookLoginRequest = request;
		loginRequest = null;
	}

	public static void setFacebookLoginRequest(ServerRequest<LoginFacebookUserRequest, LoginUserResponse> request)
	{
		setFacebookCredentials(request);
	}

	public static void clearCredentials()
	{
		loginRequest = null;
		facebookLoginRequest = null;
	}

	/**
	 * The headers every call sends: JSON, and the access and customization tokens when known.
	 */
	public static Hashtable<String, String> getDefaultHeaders()
	{
		final Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("Accept", "application/json");
		// Each volatile token is read once into a local, so the check and the put see the same
		// value even if another thread changes it; an empty token sends no header.
		final String token = accessToken;
		if (token != null && token.length() > 0) {
			headers.put("Authorization", "Bearer " + token);
		}
		final String customization = customizationToken;
		if (customization != null && customization.length() > 0) {
			headers.put("X-Customization-Token", customization);
		}
		return headers;
	}

	/** The purchase time as sent to the server: UTC, to the second. */
	public static String getPurchaseTimestamp(Date now)
	{
		// A new format per call, because SimpleDateFormat is not safe to share between threads;
		// 'Z' is a literal letter, which the UTC zone makes correct.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(now);
	}

	/**
	 * Ties a purchase token to its time: the hex SHA-256 of "timestamp|token". The server
	 * computes the same and refuses a purchase whose verification differs.
	 */
	public static String getPurchaseVerification(Date now, String purchaseToken)
	{
		// A null token hashes like an empty one, so the hashed text then ends in "|".
		return sha256(getPurchaseTimestamp(now) + "|" + (purchaseToken == null ? "" : purchaseToken));
	}

	static String sha256(String text)
	{
		try {
			final byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			final StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps a negative byte from sign-extending, so each byte gives
				// exactly two lowercase hex digits (-1 gives "ff") and the 32-byte digest gives 64
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- settings and app events

	public static void getAppSettings(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		// doLogin false still sends a known access token, since every call gets the default
		// headers; it only skips logging in first and the retry after a 401.
		call(WebRequestType.SETTINGS_APP, HttpMethod.GET, request, false, callback);
	}

	public static void reportInstallApp(ServerRequest<?, ?> event, WebserviceCallback callback)
	{
		call(WebRequestType.APP_EVENT_REPORT, HttpMethod.POST, event, false, callback);
	}

	// ---- login and registration

	/**
	 * Logs in with e-mail and password (when given) or else with the Facebook token; the callback
	 * gets a LoginV2Response.
	 */
	public static void loginV2(ServerRequest<LoginUserRequest, LoginUserResponse> dradatroLogin,
		ServerRequest<LoginFacebookUserRequest, LoginUserResponse> facebookLogin, WebserviceCallback callback)
	{
		// The e-mail login wins when both are given and facebookLogin is then ignored; when both
		// are null, the Facebook branch runs with a null request, so call sends no body.
		if (dradatroLogin != null) {
			loginV2(LoginV2Provider.Dradatro, dradatroLogin, callback);
		} else {
			loginV2(LoginV2Provider.Facebook, facebookLogin, callback);
		}
	}

	/**
	 * Works like loginV2 with two requests: the provider follows which request is non-null.
	 */
	public static void loginV2Dradatro(ServerRequest<LoginUserRequest, LoginUserResponse> dradatroLogin,
		ServerRequest<LoginFacebookUserRequest, LoginUserResponse> facebookLogin, WebserviceCallback callback)
	{
		loginV2(dradatroLogin, facebookLogin, callback);
	}

	public static void loginV2Facebook(ServerRequest<LoginUserRequest, LoginUserResponse> dradatroLogin,
		ServerRequest<LoginFacebookUserRequest, LoginUserResponse> facebookLogin, WebserviceCallback callback)
	{
		loginV2(dradatroLogin, facebookLogin, callback);
	}

	/** Logs in with the given provider's credentials; the callback gets a LoginV2Response. */
	public static void loginV2(LoginV2Provider provider, ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		// The provider's name, lower-cased with Locale.US so the device language can't change it,
		// is the URL argument (Facebook gives "facebook"). Gson reads the answer as
		// LoginV2Response, and this call keeps no token.
		call(WebRequestType.AUTH_LOGIN_V2, HttpMethod.POST, request, LoginV2Response.class, false, null, callback,
			provider.name().toLowerCase(Locale.US));
	}

	public static void loginDradatro(ServerRequest<LoginUserRequest, LoginUserResponse> request, WebserviceCallback callback)
	{
		// Stored before the call, so later doLogin calls log in again with these credentials even
		// when this login fails; doLogin false here keeps the login call from logging in first.
		setLoginCredentials(request);
		call(WebRequestType.AUTH_LOGIN_EMAIL, HttpMethod.POST, request, false, new TokenKeeper(callback));
	}

	public static void loginFacebook(ServerRequest<LoginFacebookUserRequest, LoginUserResponse> request, WebserviceCallback callback)
	{
		setFacebookCredentials(request);
		call(WebRequestType.AUTH_LOGIN_FACEBOOK, HttpMethod.POST, request, false, new TokenKeeper(callback));
	}

	public static void checkUserExists(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		call(WebRequestType.AUTH_CHECK_USER_EXISTS, HttpMethod.POST, request, false, callback);
	}

	public static void registerUser(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		call(WebRequestType.AUTH_REGISTER_USER, HttpMethod.POST, request, false, callback);
	}

	public static void requestPasswordReset(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		call(WebRequestType.AUTH_RESET_PASSWORD, HttpMethod.POST, request, false, callback);
	}

	// ---- user

	public static void getUsersMe(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		// doLogin true: the call logs in first when no token is known and retries once after a
		// 401.
		call(WebRequestType.USER_ME, HttpMethod.GET, request, true, callback);
	}

	public static void uploadUserData(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		call(WebRequestType.USER_ME, HttpMethod.PUT, request, true, callback);
	}

	/** The request's body is the image file; it is sent as it is. */
	public static void uploadAvatar(long userId, ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		// userId fills the URL; when the request's body is a File, send reads it and sends it as
		// image/jpeg.
		call(WebRequestType.USER_AVATAR, HttpMethod.POST, request, null, true, null, callback, userId);
	}

	/**
	 * A refused code is reported with the server's promo error code (1 already redeemed, 2 no
	 * longer valid, 3 unknown code) instead of the HTTP status.
	 */
	public static void redeemPromoCode(ServerRequest<?, ?> request, boolean doLogin, final WebserviceCallback callback)
	{
		call(WebRequestType.PROMO_CODE_REDEEM, HttpMethod.POST, request, doLogin, new WebserviceCallback()
		{
			@Override
			public void onSuccess(int callId, Object response)
			{
				callback.onSuccess(callId, response);
			}

			@Override
			public void onError(int callId, Exception e, String response)
			{
				// Only a 4xx that has a text is searched for errorCode: 409 with {"errorCode":2}
				// reaches the caller as 2, while -500 and 5xx, whose status / 100 isn't 4, keep
				// their status, as does a text without that field.
				int code = callId;
				if (response != null && callId / 100 == 4) {
					try {
						code = new org.json.JSONObject(response).getInt("errorCode");
					} catch (org.json.JSONException ex) {
						// no promo error code: keep the status
					}
				}
				callback.onError(code, e, response);
			}
		});
	}

	// ---- sessions

	public static void syncSessions(ServerRequest<?, ?> request, boolean doLogin, WebserviceCallback callback)
	{
		call(WebRequestType.SYNC_V3, HttpMethod.POST, request, doLogin, callback);
	}

	public static void getSessionDetails(int serverSessionId, ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		call(WebRequestType.SESSION_DETAILS, HttpMethod.POST, request, null, true, null, callback, serverSessionId);
	}

	/** The full session with all its traces, run on the given executor. */
	public static void getRunSessionDetails(int serverSessionId, Executor callExecutor, WebserviceCallback callback)
	{
		// The body is built once on the caller's thread, and createRequest returns it unchanged;
		// each trace asks for version 1 through its own IncludeTraceData.
		final RunSessionDetailRequest body = new RunSessionDetailRequest();
		body.setIncludeGpsTrace(includeTrace());
		body.setIncludeHeartRateTrace(includeTrace());
		body.setIncludeSpeedTrace(includeTrace());
		body.setIncludeElevationTrace(includeTrace());
		body.setIncludeCadenceTrace(includeTrace());
		// Only createRequest is overridden, so the answer is read as RunSessionDetailResponse
		// through answerType; callExecutor runs the call instead of the shared pool.
		call(WebRequestType.SESSION_DETAILS, HttpMethod.POST, new WebserviceRequest<RunSessionDetailRequest, RunSessionDetailResponse>()
		{
			@Override
			public RunSessionDetailRequest createRequest(Object... params)
			{
				return body;
			}
		}, RunSessionDetailResponse.class, true, callExecutor, callback, serverSessionId);
	}

	private static IncludeTraceData includeTrace()
	{
		final IncludeTraceData include = new IncludeTraceData();
		include.setInclude(true);
		include.setVersion(1);
		return include;
	}

	public static void startLiveSession(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		call(WebRequestType.SESSION_START, HttpMethod.POST, request, true, callback);
	}

	public static void updateLiveSession(ServerRequest<?, ?> request, int serverSessionId, WebserviceCallback callback)
	{
		call(WebRequestType.SESSION_LIVE_UPDATE, HttpMethod.POST, request, null, true, null, callback, serverSessionId);
	}

	public static void endLiveSession(ServerRequest<?, ?> request, int serverSessionId, WebserviceCallback callback)
	{
		call(WebRequestType.SESSION_END, HttpMethod.POST, request, null, true, null, callback, serverSessionId);
	}

	/** Sends the photo's data with its image; the callback gets a GeotaggedPhotoBeanResponse. */
	public static void uploadGeotaggedPhoto(final GeotaggedPhotoBean photo, WebserviceCallback callback)
	{
		call(WebRequestType.SESSION_PHOTO_UPLOAD, HttpMethod.POST, new WebserviceRequest<GeotaggedPhotoBean, GeotaggedPhotoBeanResponse>()
		{
			@Override
			public GeotaggedPhotoBean createRequest(Object... params)
			{
				// The image is read from the photo's file inside createRequest, so on the pool
				// thread, and written into the same bean; a file that can't be read leaves the
				// image null.
				photo.setImage(readFile(photo.getFile()));
				return photo;
			}

			@Override
			public GeotaggedPhotoBeanResponse parseResponse(String response)
			{
				return gson.fromJson(response, GeotaggedPhotoBeanResponse.class);
			}
		}, true, callback);
	}

	// ---- routes

	public static void syncRoutes(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		call(WebRequestType.ROUTE_SYNC, HttpMethod.POST, request, true, callback);
	}

	/** The callback gets the routes found as a RouteSearchResponse. */
	public static void searchRoutes(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		call(WebRequestType.ROUTE_SEARCH, HttpMethod.POST, request, false, callback);
	}

	public static void getRouteTrace(ServerRequest<?, ?> request, String routeId, WebserviceCallback callback)
	{
		// routeId fills the URL; a GET carries no body even when the request builds one.
		call(WebRequestType.ROUTE_TRACE, HttpMethod.GET, request, null, false, null, callback, routeId);
	}

	// ---- training plans and story runs

	public static void getCategorizedTrainingPlans(ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		call(WebRequestType.TRAINING_PLANS_CATEGORIZED, HttpMethod.POST, request, false, callback);
	}

	public static void getTrainingPlanDetails(String userId, ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		call(WebRequestType.TRAINING_PLAN_DETAILS, HttpMethod.POST, request, null, true, null, callback, userId);
	}

	public static void verifyTrainingPlanPurchase(boolean doLogin, ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		call(WebRequestType.TRAINING_PLAN_PURCHASE, HttpMethod.POST, request, doLogin, callback);
	}

	public static void verifyStoryRunPurchase(boolean doLogin, ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		call(WebRequestType.STORY_RUN_PURCHASE, HttpMethod.POST, request, doLogin, callback);
	}

	public static void purchaseStoryRun(boolean doLogin, ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		verifyStoryRunPurchase(doLogin, request, callback);
	}

	/** The callback gets the recorded subscription as a PurchaseSubscriptionResponse. */
	public static void verifySubscriptionPurchase(boolean doLogin, ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		call(WebRequestType.SUBSCRIPTION_PURCHASE, HttpMethod.POST, request, doLogin, callback);
	}

	/** Sends a purchase request to the call its body belongs to. */
	public static void execute(boolean doLogin, ServerRequest<?, ?> request, WebserviceCallback callback)
	{
		// createRequest runs here on the caller's thread to pick the call and again in the
		// background for the body; any other body throws at once instead of reaching the callback.
		final Object body = request.createRequest();
		if (body instanceof PurchaseStoryRunRequest) {
			verifyStoryRunPurchase(doLogin, request, callback);
		} else if (body instanceof PurchaseTrainingPlanRequest) {
			verifyTrainingPlanPurchase(doLogin, request, callback);
		} else {
			throw new IllegalArgumentException("no call for " + body);
		}
	}

	// ---- the calls' common path

	private static void call(WebRequestType type, HttpMethod method, ServerRequest<?, ?> request, boolean doLogin, WebserviceCallback callback)
	{
		// No answer type, executor or URL arguments: the request's parseResponse reads the answer
		// and the shared pool runs the call.
		call(type, method, request, null, doLogin, null, callback);
	}

	/**
	 * Runs one call. answerType, when given, reads the answer instead of the request's own
	 * parseResponse. With doLogin the stored credentials log in first when no access token is
	 * known, and once more when the server refuses the token (401).
	 */
	private static void call(final WebRequestType type, final HttpMethod method, final ServerRequest<?, ?> request, final Class<?> answerType,
		final boolean doLogin, final Executor callExecutor, final WebserviceCallback callback, final Object... urlArgs)
	{
		final Runnable run = new Runnable()
		{
			@Override
			public void run()
			{
				// Stays -500 until an answer arrives, so an exception from createRequest, the
				// login or the network is reported as -500.
				int status = STATUS_NO_CONNECTION;
				String text = null;
				try {
					// The body is built once and reused for the retry after a 401.
					final Object body = request != null ? request.createRequest() : null;
					// The login's result is not checked: if it fails, the call goes out without an
					// Authorization header, and a 401 then tries the login once more.
					if (doLogin && accessToken == null) {
						loginAgain();
					}
					WebserviceRequest<Void, Void> http = send(type, method, body, urlArgs);
					// At most one retry, and the second answer is used whatever its status.
					if (doLogin && http.getResponseCode() == 401 && loginAgain()) {
						http = send(type, method, body, urlArgs);
					}
					status = http.getResponseCode();
					text = (String) http.getResponse();
					// Any status outside 200..299 goes to onError with the server's text and no
					// exception, and nothing is parsed.
					if (status / 100 != 2) {
						if (callback != null) {
							callback.onError(status, null, text);
						}
						return;
					}
					final Object answer;
					// With neither an answerType nor a request, the callback gets the raw text.
					if (answerType != null) {
						answer = gson.fromJson(text, answerType);
					} else if (request != null) {
						answer = request.parseResponse(text);
					} else {
						answer = text;
					}
					if (callback != null) {
						callback.onSuccess(status, answer);
					}
				} catch (Exception e) {
					// A parse failure after a 2xx also lands here and is reported as -500 with the
					// text; so does an exception thrown inside onSuccess, after which the callback
					// hears onError as well.
					Log.e("WebService_lib", type + " failed", e);
					if (callback != null) {
						callback.onError(STATUS_NO_CONNECTION, e, text);
					}
				}
			}
		};
		(callExecutor != null ? callExecutor : executor).execute(run);
	}

	private static WebserviceRequest<Void, Void> send(WebRequestType type, HttpMethod method, Object body, Object... urlArgs) throws IOException
	{
		// The base URL and the type's path, with urlArgs filled in, are joined as plain strings
		// with nothing added between them; the base URL is read for every send.
		final WebserviceRequest<Void, Void> http = new WebserviceRequest<Void, Void>(getBaseUrl() + type.getUrl(urlArgs));
		final Hashtable<String, String> headers = getDefaultHeaders();
		for (String key : headers.keySet()) {
			http.addHeader(key, headers.get(key));
		}
		// A File body is read and sent as image/jpeg, any other body as UTF-8 JSON from Gson; a
		// null body calls no setBody, so the request keeps its defaults.
		if (body instanceof File) {
			http.setBody(readFile((File) body), "image/jpeg");
		} else if (body != null) {
			http.setBody(gson.toJson(body).getBytes("UTF-8"), "application/json");
		}
		http.execute(method);
		return http;
	}

	/**
	 * Logs in with the stored credentials and keeps the new access token. False when there are
	 * none or the server refuses them.
	 */
	private static boolean loginAgain() throws IOException
	{
		// Each stored login is read once, so a credential change on another thread can't split the
		// check from its use.
		final ServerRequest<LoginUserRequest, LoginUserResponse> emailLogin = loginRequest;
		final ServerRequest<LoginFacebookUserRequest, LoginUserResponse> fbLogin = facebookLoginRequest;
		final WebserviceRequest<Void, Void> http;
		if (emailLogin != null) {
			http = send(WebRequestType.AUTH_LOGIN_EMAIL, HttpMethod.POST, emailLogin.createRequest());
		} else if (fbLogin != null) {
			http = send(WebRequestType.AUTH_LOGIN_FACEBOOK, HttpMethod.POST, fbLogin.createRequest());
		} else {
			return false;
		}
		// A refused login leaves the old token as it was and returns false; network errors
		// propagate as IOException to call, which reports -500.
		if (http.getResponseCode() / 100 != 2) {
			return false;
		}
		final LoginUserResponse response = gson.fromJson((String) http.getResponse(), LoginUserResponse.class);
		if (response == null || response.getAccessToken() == null) {
			return false;
		}
		// Written before returning true, so the retried send picks up the token through
		// getDefaultHeaders.
		accessToken = response.getAccessToken();
		return true;
	}

	static byte[] readFile(File file)
	{
		if (file == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Sized from the file's length up front; the loop repeats because one read may return
			// fewer bytes than asked.
			final byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				final int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return data;
		} catch (IOException e) {
			// An unreadable file gives null, which send turns into an empty body and
			// uploadGeotaggedPhoto keeps as a null image.
			Log.e("WebService_lib", "could not read " + file, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// read already
				}
			}
		}
	}

	/**
	 * Keeps the access token of a successful login before the caller's callback hears of it.
	 */
	private static final class TokenKeeper implements WebserviceCallback
	{
		private final WebserviceCallback callback;

		TokenKeeper(WebserviceCallback callback)
		{
			this.callback = callback;
		}

		@Override
		public void onSuccess(int callId, Object response)
		{
			// Only a parsed LoginUserResponse with a token updates it; the login calls have no
			// answerType, so this depends on their requests' parseResponse returning that type.
			if (response instanceof LoginUserResponse && ((LoginUserResponse) response).getAccessToken() != null) {
				accessToken = ((LoginUserResponse) response).getAccessToken();
			}
			if (callback != null) {
				callback.onSuccess(callId, response);
			}
		}

		@Override
		public void onError(int callId, Exception e, String response)
		{
			// Errors pass through unchanged and leave the stored token alone.
			if (callback != null) {
				callback.onError(callId, e, response);
			}
		}
	}
}
