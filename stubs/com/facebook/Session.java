// Stand-in for the Facebook SDK (com.facebook): the stand-in account signs in. A session that is
// opened holds the token of the system property facebook.standin.token and reports OPENED; without
// that setting it reports CLOSED_LOGIN_FAILED, as when the user cancels, and holds no token. An
// open session grants the publish permissions asked for (OPENED_TOKEN_UPDATED); any other refuses.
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

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private static Session activeSession;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<String> permissions = new ArrayList<String>();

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
        session.accessToken = System.getProperty("facebook.standin.token");
        if (session.accessToken == null) {
            session.change(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Facebook sign-in is not available"));
        } else {
            session.change(SessionState.OPENED, null);
        }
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

    private void change(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, state, exception);
        }
    }

    /**
     * Always false, as no login dialog is started here; the SDK hands its own request's result to
     * the session and returns true.
     */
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
        return accessToken;
    }

    /**
     * A fixed epoch date, where the SDK gives the token's real expiry.
     */
    public final Date getExpirationDate() {
        return new Date(0);
    }

    public final List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public final void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (isOpened()) {
            permissions.addAll(request.permissions);
            change(SessionState.OPENED_TOKEN_UPDATED, null);
        } else {
            change(state, new FacebookOperationCanceledException("Facebook sign-in is not available"));
        }
    }

    /**
     * Sets CLOSED without calling the status callbacks, which the SDK notifies of the close.
     */
    public final void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
    }
}
