/*
 * Reports web requests and app-defined actions, events, values and errors to a monitoring helper,
 * while tracking is enabled in the project configuration. Request URLs are matched against regexes
 * built from each WebRequestType URL template. An OkHttp application interceptor opens the matched
 * action before the request runs, and a network interceptor closes it when the response arrives.
 * The helper is started lazily on first use, and the started flag keeps startup and shutdown from
 * running twice. Every public entry point synchronizes on this instance, so these calls and the
 * flag change one at a time.
 */
package com.dradatro.android.common.compuware;

import android.content.Context;
import android.util.Log;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.compuware.CompuwareHelperImpl;
import com.dradatro.android.interfaces.CompuwareHelperInterface;
import com.dradatro.android.webservice.WebServiceInterceptor;
import com.dradatro.android.webservice.requests.WebRequestType;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class CompuwareInterceptor implements WebServiceInterceptor {
	/**
	 * Created on the first getHelper call, so code that runs before startup still gets an
	 * instance.
	 */
	private CompuwareHelperInterface helper;

	/**
	 * True between a successful helper startup and the next shutdown; enterAction reads it to
	 * start the helper lazily.
	 */
	private boolean started;
	private final Context context;
	private final String appKey;
	/**
	 * Read once in the constructor, so a later configuration change does not switch the verbose
	 * logging on or off.
	 */
	private final boolean developerVersion;

	// maps a url regex to the action name reported for it
	private final Map<String, String> urlRules = new HashMap<String, String>();

	public CompuwareInterceptor(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;

		// Each registration derives one regex from the type's URL template and maps it to the
		// action name reported for matching requests.
		registerRule(WebRequestType.APP_EVENT_REPORT, "WebRequestAppEventReport");
		registerRule(WebRequestType.APP_ME, "WebRequestAppMe");
		registerRule(WebRequestType.AUTH_LOGIN_EMAIL, "WebRequestAuthLoginEmail");
		registerRule(WebRequestType.SETTINGS_APP, "WebRequestSettingsApp");
		registerRule(WebRequestType.ASSET_UPLOAD, "WebRequestAssetUpload");
		registerRule(WebRequestType.AUTH_CHECK_USER_EXISTS, "WebRequestAuthCheckUserExists");
		registerRule(WebRequestType.AUTH_LOGIN_EMAIL, "WebRequestAuthLoginEmail");
		registerRule(WebRequestType.AUTH_LOGIN_FACEBOOK, "WebRequestAuthLoginFacebook");
		registerRule(WebRequestType.AUTH_LOGOUT, "WebRequestAuthLogout");
		registerRule(WebRequestType.AUTH_REGISTER_USER, "WebRequestAuthRegisterUser");
		registerRule(WebRequestType.AUTH_RESET_PASSWORD, "WebRequestAuthResetPassword");
		registerRule(WebRequestType.EXTERNAL_MY_FITNESS_PAL_CONNECT, "WebRequestExternalMyFitnessPalConnect");
		registerRule(WebRequestType.EXTERNAL_MY_FITNESS_PAL_DISCONNECT, "WebRequestExternalMyFitnessPalDisconnect");
		registerRule(WebRequestType.GEOLOCATION_SEARCH_BY_NAME, "WebRequestGeolocationSearchByName");
		registerRule(WebRequestType.PROMO_CODE_REDEEM, "WebRequestPromoCodeRedeem");
		registerRule(WebRequestType.ROUTE_RATE, "WebRequestRouteRate");
		registerRule(WebRequestType.ROUTE_SEARCH, "WebRequestRouteSearch");
		registerRule(WebRequestType.ROUTE_SYNC, "WebRequestRouteSync");
		registerRule(WebRequestType.ROUTE_TRACE, "WebRequestRouteTrace");
		registerRule(WebRequestType.ROUTE_FLAG, "WebRequestRouteFlag");
		registerRule(WebRequestType.SESSION_ADDITIONAL_INFORMATION, "WebRequestSessionAdditionalInformation");
		registerRule(WebRequestType.SESSION_DETAILS, "WebRequestSessionDetails");
		registerRule(WebRequestType.SESSION_DETAILS_ALT, "WebRequestSessionDetails");
		registerRule(WebRequestType.SESSION_END, "WebRequestSessionEnd");
		registerRule(WebRequestType.SESSION_START, "WebRequestSessionStart");
		registerRule(WebRequestType.SESSION_SYNC_LIST, "WebRequestSessionSyncList");
		registerRule(WebRequestType.SESSION_UPDATE_LIVE_LOCATION, "WebRequestSessionUpdateLiveLocation");
		registerRule(WebRequestType.SESSION_UPDATE, "WebRequestSessionUpdateLiveLocation");
		registerRule(WebRequestType.SESSION_LIVE_UPDATE, "WebRequestSessionUpdateLiveLocation");
		registerRule(WebRequestType.SESSION_UPLOAD, "WebRequestSessionUpload");
		registerRule(WebRequestType.SESSION_UPLOAD_ALT, "WebRequestSessionUpload");
		registerRule(WebRequestType.SESSION_UPLOAD_MANUAL, "WebRequestSessionUploadManual");
		registerRule(WebRequestType.SETTINGS_APP, "WebRequestSettingsApp");
		registerRule(WebRequestType.SOCIAL_MEDIA_FB_SESSION_POST_CONTENT, "WebRequestSocialMediaFBSessionPostContent");
		registerRule(WebRequestType.SOCIAL_MEDIA_FB_SESSION_POST_CONTENT_ALT, "WebRequestSocialMediaFBSessionPostContent");
		registerRule(WebRequestType.SOCIAL_MEDIA_TWITTER_SESSION_POST_CONTENT, "WebRequestSocialMediaTwitterSessionPostContent");
		registerRule(WebRequestType.SOCIAL_MEDIA_TWITTER_SESSION_POST_CONTENT_ALT, "WebRequestSocialMediaTwitterSessionPostContent");
		registerRule(WebRequestType.USER_ME, "WebRequestUserMe");
		registerRule(WebRequestType.SYNC_V2, "WebRequestSyncV2");
		registerRule(WebRequestType.SYNC_V3, "WebRequestSyncV3");

		// The user id segment uses a digits-only placeholder instead of the default lower-case
		// letters and digits.
		registerRuleWithPattern(WebRequestType.USER_UPDATE_INFO, "WebRequestUserUpdateInfo", "([0-9]*)");

		started = false;
		developerVersion = ApplicationStatus.getInstance().getProjectConfiguration().isDeveloperVersion();
	}

	public final CompuwareHelperInterface getHelper() {
		// Lazy creation without its own lock; callers here run inside synchronized methods or
		// interceptor callbacks.
		if (helper == null) {
			helper = new CompuwareHelperImpl();
		}
		return helper;
	}

	// Registers a url rule for a request type, using the default placeholder pattern
	private void registerRule(WebRequestType webRequestType, String actionName) {
		registerRuleWithPattern(webRequestType, actionName, "([a-z0-9]*)");
	}

	private void registerRuleWithPattern(WebRequestType webRequestType, String actionName, String pattern) {
		String regex = ".*" + webRequestType.getUrlTemplate().replaceAll("\\{(\\d+)\\}", pattern + ".*");
		// A regex built twice from the same template replaces the earlier entry.
		urlRules.put(regex, actionName);
	}

	@Override
	public final synchronized void addApplicationInterceptor(final OkHttpClient client) {
		try {
			// The tracking switch is read only when the interceptor is added; a client built while
			// tracking is off never gets one.
			if (isTrackingEnabled()) {
				client.interceptors().add(new Interceptor() {
					@Override
					public final Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						if (request != null) {
							String url = request.urlString();
							String actionName = findRuleForUrl(url);
							if (actionName != null) {
								// enterAction starts the helper if needed, then the helper may
								// return a changed request, and that request is the one sent.
								enterAction(actionName);
								return chain.proceed(getHelper().requestInterception(request, url));
							}
						}
						// Requests that match no rule pass through unchanged and open no action.
						return chain.proceed(request);
					}
				});
			}
		} catch (Exception e) {
			Log.e("CompuwareInterceptor", null, e);
		}
	}

	@Override
	public final synchronized void startup() {
		try {
			if (isTrackingEnabled()) {
				if (!started) {
					String compuwareUrl;
					// The configuration chooses between a production and a non-production
					// monitoring endpoint.
					if (ApplicationStatus.getInstance().getProjectConfiguration().useProductionEnvironment())
						compuwareUrl = "https://monitoring.example";
					else
						compuwareUrl = "https://staging-monitoring.example:8082";

					getHelper().startup(context, appKey, compuwareUrl, false, null);
					getHelper().enableCrashReporting(true);
					// Set only after both helper calls return, so an exception leaves started
					// false and the next call tries again.
					started = true;
				}
			}
		} catch (Exception e) {
			Log.e("CompuwareInterceptor", null, e);
		}
	}

	@Override
	public final synchronized void shutdown() {
		try {
			if (isTrackingEnabled()) {
				if (started) {
					// Clearing started afterwards lets a later enterAction restart the helper.
					getHelper().shutdown();
					started = false;
				}
			}
		} catch (Exception e) {
			Log.e("CompuwareInterceptor", null, e);
		}
	}

	@Override
	public final synchronized void enterAction(String actionName) {
		try {
			if (isTrackingEnabled()) {
				// A call to startup here re-enters the same lock, which Java allows for
				// synchronized methods.
				if (!started)
					startup();

				if (developerVersion)
					Log.v(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(),
							"Compuware: enterAction: " + actionName + ", Thread ID: " + android.os.Process.myTid());

				getHelper().beforeInvocation(actionName);
			}
		} catch (Exception e) {
			Log.e("CompuwareInterceptor", null, e);
		}
	}

	@Override
	public final synchronized void leaveAction(String actionName) {
		try {
			if (isTrackingEnabled()) {
				if (developerVersion)
					Log.v(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(),
							"Compuware: leaveAction: " + actionName + ", Thread ID: " + android.os.Process.myTid());

				// No startup check here, unlike enterAction, so a leave is passed to the helper
				// even when no enter started it.
				getHelper().afterInvocation(actionName);
			}
		} catch (Exception e) {
			Log.e("CompuwareInterceptor", null, e);
		}
	}

	@Override
	public final synchronized void reportError(String message, Throwable throwable) {
		try {
			if (isTrackingEnabled()) {
				if (developerVersion)
					Log.w(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(),
							"Compuware: reportError: " + message, throwable);
				getHelper().reportError(message, throwable);
			}
		} catch (Exception e) {
			Log.e("CompuwareInterceptor", null, e);
		}
	}

	private synchronized boolean isTrackingEnabled() {
		// Read on every call, so toggling the flag takes effect without rebuilding this object.
		return ApplicationStatus.getInstance().getProjectConfiguration().isCompuwareTrackingEnabled();
	}

	@Override
	public final synchronized void reportEvent(String event, EventParameter... parameters) {
		if (isTrackingEnabled()) {
			// Values are reported between enterAction and leaveAction, so they attach to an action
			// named after the event. Parameters that are null, have no name, or have a null value
			// are skipped.
			enterAction(event);
			if (parameters != null && parameters.length != 0)
				for (EventParameter p : parameters)
					if (p != null) {
						Object value = p.getValue();
						String name = p.getName();
						if (value != null && name != null && name.length() != 0)
							getHelper().reportValue(name, value);
					}
			leaveAction(event);

			if (developerVersion) {
				// The log text joins the parameters' toString values with ", ", for example "a,
				// b", and is "null" when none were passed.
				String eventsString = "null";
				if (parameters != null && parameters.length > 0) {
					eventsString = "";
					boolean skipFirstSeparator = true;
					for (EventParameter parameter : parameters) {
						if (skipFirstSeparator)
							skipFirstSeparator = false;
						else
							eventsString += ", ";
						eventsString += parameter;
					}
				}
				Log.v("CompuwareInterceptor", "reporting event: " + event + ", events: " + eventsString);
			}
		}
	}

	@Override
	public final void addNetworkInterceptor(final OkHttpClient client) {
		try {
			if (isTrackingEnabled()) {
				client.networkInterceptors().add(new Interceptor() {
					@Override
					public final Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						Response response = chain.proceed(request);
						// the action is looked up by the url of the request that produced this response
						String location = response.request().urlString();
						String actionName = findRuleForUrl(location);
						// URLs that match no rule close nothing, which pairs with the application
						// interceptor opening nothing for them.
						if (actionName != null)
							leaveAction(actionName);
						return response;
					}
				});
			}
		} catch (Exception e) {
			Log.e("CompuwareInterceptor", null, e);
		}
	}

	// Returns the action name of the first rule matching the url, or null
	public final String findRuleForUrl(String url) {

		// HashMap iteration order is not registration order, so when several regexes match one
		// URL, the registration order does not decide which action name is returned.
		for (String pattern : urlRules.keySet()) {
			if (url.matches(pattern)) {
				return urlRules.get(pattern);
			}
		}

		return null;
	}

}
