package com.dradatro.android.interfaces;

/**
 * Told how a Facebook login or permission request ended.
 */
public interface FacebookLoginListener {

    void onLoginSucceeded(String accessToken, long expiration);

    /**
     * @param cancelledByUserOrForbidden true when the user cancelled or refused, false for an
     *                                   error of its own
     */
    void onLoginFailed(boolean cancelledByUserOrForbidden, Exception exception);
}
