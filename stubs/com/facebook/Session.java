// Stand-in for the Facebook SDK (com.facebook): no Facebook sign-in here. A session that is
// opened reports CLOSED_LOGIN_FAILED, as when the user cancels, and holds no token.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        activeSession = session;
        session.addCallback(callback);
        session.fail();
        return session;
    }

    public final void addCallback(StatusCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public final void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void fail() {
        state = SessionState.CLOSED_LOGIN_FAILED;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, state, new FacebookOperationCanceledException("Facebook sign-in is not available"));
        }
    }

    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public final SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    public final String getAccessToken() {
        return null;
    }

    public final Date getExpirationDate() {
        return new Date(0);
    }

    public final List<String> getPermissions() {
        return new ArrayList<String>();
    }

    public final void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
    }
}
