/*
 * Wraps the Facebook SDK's static active Session: authorize opens it, requestExtendedPermission
 * asks it for a publish permission, onActivityResult passes login results to it, and logout closes
 * it. The access token and its expiry are kept in fields. onLoginSuceeded fills them, onResume
 * calls it when it finds an open session, and logout clears them. requestMe fetches the profile
 * with an asynchronous Graph request and reports the result through a MeResponseListener.
 */
package com.dradatro.android.common.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dradatro.android.interfaces.FacebookAppInterface;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.dradatro.android.interfaces.FacebookMeResponse;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.Calendar;
import java.util.Collections;

/**
 * The app's access to Facebook through the Facebook SDK's active session: authorization, extended
 * permissions, the session's token and the user's profile.
 */
public class FacebookApp implements FacebookAppInterface {

    /** Answer to {@link #requestMe}: the profile, or the HTTP-like status of the failure. */
    public interface MeResponseListener {
        void onSuccess(FacebookMeResponse facebookMeResponse);

        void onError(int status);
    }

    private String appId;
    private String token;
    private long tokenExpiration;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getToken() {
        return token;
    }

    public long getTokenExpiration() {
        return tokenExpiration;
    }

    @Override
    public void onLoginSuceeded(String accessToken, long expirationDate) {
        this.token = accessToken;
        this.tokenExpiration = expirationDate;
    }

    public void authorize(Activity activity, FacebookLoginListener listener) {
        // Passing true lets the SDK show its login UI. The mapper becomes the session's status
        // callback for this login.
        Session.openActiveSession(activity, true, new StatusCallBackMapper(listener, this));
    }

    /** Asks for one more permission; without the Facebook app the granted ones are checked. */
    public void requestExtendedPermission(Activity activity, String permission, boolean facebookAppInstalled, FacebookLoginListener listener) {
        Session session = Session.getActiveSession();
        // There must be an active session here, because a null session makes this call throw
        // NullPointerException. The callback is added before the request so that it sees the state
        // change the request causes.
        session.addCallback(new StatusCallBackMapper(listener, Collections.singletonList(permission), facebookAppInstalled, this));
        session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, Collections.singletonList(permission)));
    }

    /**
     * The context is not read and only the active session's open state counts, which is why
     * requestMe can pass null.
     */
    public boolean hasValidSession(Context context) {
        Session session = Session.getActiveSession();
        return session != null && session.isOpened();
    }

    public boolean hasPermission(String permission) {
        Session session = Session.getActiveSession();
        if (session != null) {
            // Granted permission names are compared without regard to case.
            for (String granted : session.getPermissions()) {
                if (granted.equalsIgnoreCase(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Closes the session and forgets its token. */
    public void logout() {
        Session session = Session.getActiveSession();
        if (session != null) {
            // This also clears the token information the SDK cached, so the next authorize starts
            // without it.
            session.closeAndClearTokenInformation();
        }
        this.token = null;
        this.tokenExpiration = 0L;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            // The result has to reach the session so the SDK can finish a login or permission flow
            // that was started from this activity.
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** Takes over the token of a session that is open when the screen comes back. */
    public void onResume(Activity activity) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            // The SDK's expiration Date is turned into epoch milliseconds, the form kept in
            // tokenExpiration.
            onLoginSuceeded(session.getAccessToken(), session.getExpirationDate().getTime());
        }
    }

    /**
     * Fetches the signed-in user's profile with the Graph API's "me" request. Without an open
     * session the answer is 401, without a profile 404.
     */
    public void requestMe(final MeResponseListener listener) {
        // The 401 and 404 are chosen by this method itself and do not come from a server.
        if (!hasValidSession(null)) {
            listener.onError(401);
        } else {
            // The request runs asynchronously, so the listener is called later from the SDK's
            // callback, not before requestMe returns.
            Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
                @Override
                public void onCompleted(final GraphUser graphUser, Response response) {
                    if (graphUser == null) {
                        // A null user also covers a failed request, and the Response's error is
                        // not passed on.
                        listener.onError(404);
                        return;
                    }
                    // Each getter reads from graphUser when it is called, so the answer holds a
                    // reference to the Graph user rather than a copy of its fields.
                    listener.onSuccess(new MeResponse() {
                        @Override
                        public Long getId() {
                            // The id string is parsed with Long.valueOf, which throws
                            // NumberFormatException if it is not a number.
                            return Long.valueOf(graphUser.getId());
                        }

                        @Override
                        public String getEmail() {
                            // Email and gender are read as raw Graph properties, so each is null
                            // when the response does not contain it.
                            return (String) graphUser.getProperty("email");
                        }

                        @Override
                        public String getFirstName() {
                            return graphUser.getFirstName();
                        }

                        @Override
                        public String getLastName() {
                            return graphUser.getLastName();
                        }

                        @Override
                        public String getGender() {
                            return (String) graphUser.getProperty("gender");
                        }

                        @Override
                        public Calendar getBirthday() {
                            return null;
                        }
                    });
                }
            }).executeAsync();
        }
    }
}
