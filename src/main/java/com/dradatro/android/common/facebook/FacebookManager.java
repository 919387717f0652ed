package com.dradatro.android.common.facebook;

import android.app.Activity;
import android.content.Intent;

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
                if (state.isOpened()) {
                    session.removeCallback(this);
                    // This Facebook SDK has no profile request, so an open session cannot go on.
                    callback.onError("Facebook profile not available", exception);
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
