package com.dradatro.android.interfaces;

/**
 * Told first when a Facebook login succeeds, before the login listener.
 */
public interface FacebookAppInterface {
    void onLoginSuceeded(String accessToken, long expirationDate);
}
