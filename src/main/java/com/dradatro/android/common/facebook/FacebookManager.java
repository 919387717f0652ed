/*
 * Signs the user in to Facebook and fetches their profile, then reports to a FacebookLoginCallback
 * either the profile with its token or an error. login opens the SDK's active session and allows
 * the login UI. Once the session is open, its token and expiry go to the shared FacebookApp, which
 * then requests the profile. The host activity must pass its activity results to onActivityResult,
 * or the session never learns how the login UI ended.
 */
package com.dradatro.android.common.facebook;

import android.app.Activity;
import android.content.Intent;

import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.interfaces.FacebookMeResponse;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Opens a Facebook session for the login screens and reports its outcome to a
 * {@link FacebookLoginCallback}.
 */
public final class FacebookManager {

    /** Told about changes of the Facebook authorization. */
    public interface AuthListener {
    }

    private FacebookManager() {
    }

    public static void login(Activity activity, final FacebookLoginCallback callback) {
        Session.openActiveSession(activity, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // Only the opened and closed states end the flow; any other state is ignored, and
                // the flow waits for the next call.
                if (state.isOpened()) {
                    // The callback is removed first, so later state changes of the same session
                    // don't start a second fetch or a second report.
                    session.removeCallback(this);
                    final FacebookApp facebookApp = FacebookAppProvider.getInstance();
                    facebookApp.onLoginSuceeded(session.getAccessToken(), session.getExpirationDate().getTime());
                    facebookApp.requestMe(new FacebookApp.MeResponseListener() {
                        @Override
                        public void onSuccess(FacebookMeResponse meResponse) {
                            callback.onMeFetched((MeResponse) meResponse, facebookApp.getToken(), facebookApp.getTokenExpiration());
                        }

                        @Override
                        public void onError(int status) {
                            callback.onError("Facebook profile not available: " + status, null);
                        }
                    });
                } else if (state.isClosed()) {
                    session.removeCallback(this);
                    callback.onError("Facebook login failed: " + state, exception);
                }
            }
        });
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
