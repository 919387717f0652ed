package com.dradatro.android.common.facebook;

/**
 * Result of {@link FacebookManager#login}: the user's profile with the session's token, or an
 * error.
 */
public interface FacebookLoginCallback {
    void onMeFetched(MeResponse meResponse, String accessToken, long expirationDate);

    void onError(String error, Throwable throwable);
}
