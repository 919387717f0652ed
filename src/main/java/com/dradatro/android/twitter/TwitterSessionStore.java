/*
 * Keeps a Twitter access token, its secret and a user name in the private shared preferences file
 * "Twitter_Preferences", and rebuilds the token when asked. One editor is created in the
 * constructor and reused by saveSession and clearSession, each of which commits its changes
 * synchronously.
 */
package com.dradatro.android.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

public final class TwitterSessionStore {
	
	private static final String ACCESS_TOKEN_KEY = "auth_key";
	private static final String ACCESS_SECRET_KEY = "auth_secret_key";
	private static final String USER_NAME_KEY = "user_name";

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	
	public TwitterSessionStore(Context context) {
		this.prefs = context.getSharedPreferences("Twitter_Preferences",
				Context.MODE_PRIVATE);
		this.editor = this.prefs.edit();
	}
	
	public final void saveSession(AccessToken accessToken, String userName) {
		editor.putString(ACCESS_TOKEN_KEY, accessToken.getToken());
		editor.putString(ACCESS_SECRET_KEY, accessToken.getTokenSecret());
		editor.putString(USER_NAME_KEY, userName);
		// commit writes to storage before returning.
		editor.commit();
	}
	
	public final void clearSession() {
		// Putting null removes the key, so afterwards getAccessToken returns null and getUserName
		// returns "".
		editor.putString(ACCESS_TOKEN_KEY, null);
		editor.putString(ACCESS_SECRET_KEY, null);
		editor.putString(USER_NAME_KEY, null);
		editor.commit();
	}
	
	public final String getUserName() {
		// A missing user name comes back as an empty string, not null.
		return prefs.getString(USER_NAME_KEY, "");
	}
	
	public final AccessToken getAccessToken() {
		String token = prefs.getString(ACCESS_TOKEN_KEY, null);
		String secret = prefs.getString(ACCESS_SECRET_KEY, null);

		AccessToken accessToken = null;

		// A token is built only when both parts are stored; otherwise null is returned, as after
		// clearSession.
		if (token != null && secret != null) {
			accessToken = new AccessToken(token, secret);
		}

		return accessToken;
	}

}
