/*
 * Maps each server call to a path template, and getUrl turns a template into a concrete path by
 * plain, literal text replacement of its numbered placeholders.
 */
package com.dradatro.android.webservice.requests;

/**
 * The server's calls and their paths below the base URL; {0}, {1} are filled in order with the
 * ids the call names.
 */
public enum WebRequestType
{
	SETTINGS_APP("/settings/app"),
	APP_EVENT_REPORT("/app/events"),
	APP_ME("/app/me"),
	AUTH_LOGIN_EMAIL("/auth/login/email"),
	AUTH_LOGIN_FACEBOOK("/auth/login/facebook"),
	AUTH_LOGIN_V2("/auth/v2/login/{0}"),
	AUTH_CHECK_USER_EXISTS("/auth/exists"),
	AUTH_LOGOUT("/auth/logout"),
	AUTH_REGISTER_USER("/auth/register"),
	AUTH_RESET_PASSWORD("/auth/password/reset"),
	ASSET_UPLOAD("/assets/upload"),
	USER_ME("/users/me"),
	USER_UPDATE_INFO("/users/{0}"),
	USER_AVATAR("/users/{0}/avatar"),
	EXTERNAL_MY_FITNESS_PAL_CONNECT("/external/myfitnesspal/connect"),
	EXTERNAL_MY_FITNESS_PAL_DISCONNECT("/external/myfitnesspal/disconnect"),
	GEOLOCATION_SEARCH_BY_NAME("/geolocation/search"),
	PROMO_CODE_REDEEM("/promotion/redeem"),
	ROUTE_RATE("/routes/{0}/rate"),
	ROUTE_SEARCH("/routes/search"),
	ROUTE_SYNC("/routes/sync"),
	ROUTE_TRACE("/routes/{0}/trace"),
	ROUTE_FLAG("/routes/{0}/flag"),
	SESSION_ADDITIONAL_INFORMATION("/sessions/{0}/additionalInfo"),
	SESSION_DETAILS("/sessions/{0}/details"),
	SESSION_DETAILS_ALT("/sessions/v2/{0}/details"),
	SESSION_END("/sessions/{0}/end"),
	SESSION_START("/sessions/start"),
	SESSION_SYNC_LIST("/sessions/syncList"),
	SESSION_UPDATE_LIVE_LOCATION("/sessions/{0}/location"),
	SESSION_UPDATE("/sessions/{0}/update"),
	SESSION_LIVE_UPDATE("/sessions/{0}/live"),
	SESSION_UPLOAD("/sessions/upload"),
	SESSION_UPLOAD_ALT("/sessions/v2/upload"),
	SESSION_UPLOAD_MANUAL("/sessions/uploadManual"),
	SESSION_PHOTO_UPLOAD("/sessions/photos"),
	SOCIAL_MEDIA_FB_SESSION_POST_CONTENT("/socialMedia/facebook/{0}"),
	SOCIAL_MEDIA_FB_SESSION_POST_CONTENT_ALT("/socialMedia/v2/facebook/{0}"),
	SOCIAL_MEDIA_TWITTER_SESSION_POST_CONTENT("/socialMedia/twitter/{0}"),
	SOCIAL_MEDIA_TWITTER_SESSION_POST_CONTENT_ALT("/socialMedia/v2/twitter/{0}"),
	SYNC_V2("/sessions/sync/v2"),
	SYNC_V3("/sessions/sync/v3"),
	TRAINING_PLANS_CATEGORIZED("/trainingPlans/categorized"),
	TRAINING_PLAN_DETAILS("/users/{0}/trainingPlans/details"),
	TRAINING_PLAN_PURCHASE("/trainingPlans/purchase"),
	STORY_RUN_PURCHASE("/storyRuns/purchase"),
	SUBSCRIPTION_PURCHASE("/subscriptions/purchase");

	/**
	 * Set once per constant and never changed, so every getUrl call starts from the same unfilled
	 * template.
	 */
	private final String urlTemplate;

	WebRequestType(String urlTemplate)
	{
		this.urlTemplate = urlTemplate;
	}

	/**
	 * Returns the template with its placeholders still unfilled.
	 */
	public String getUrlTemplate()
	{
		return urlTemplate;
	}

	/**
	 * The path with {n} replaced by the n-th argument.
	 */
	public String getUrl(Object... args)
	{
		String url = urlTemplate;
		// With null or no arguments the template comes back unchanged. An argument with no
		// matching placeholder has no effect, and a placeholder with no argument stays in the path
		// as "{n}".
		for (int i = 0; args != null && i < args.length; i++) {
			// The replacement is literal and covers every occurrence, for example
			// USER_AVATAR.getUrl(7) gives "/users/7/avatar". A null argument becomes the text
			// "null" through String.valueOf.
			url = url.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return url;
	}
}
