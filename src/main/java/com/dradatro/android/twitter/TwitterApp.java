/*
 * Links the user's Twitter account through twitter4j and OAuth. initialize must run before any
 * other method, because it builds the client from the consumer key and secret and restores a saved
 * access token. authorize gets a request token on a background thread and shows a TwitterDialog on
 * the UI thread. The dialog's AuthorizationListener then trades the callback's verifier for an
 * access token, stores it and reports the result to the listener on the main thread. The request
 * token is kept in a field between these two steps.
 */
package com.dradatro.android.twitter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.interfaces.TwDialogListener;
import com.dradatro.android.interfaces.TwitterAppInterface;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The user's Twitter account through twitter4j: authorizing the app in a TwitterDialog (OAuth),
 * the access token kept in a TwitterSessionStore, and posting a status.
 */
public final class TwitterApp implements TwitterAppInterface {
    private static final String CALLBACK_URL = "twitterapp://connect";
    private static final String TAG = "TwitterApp";

    private Twitter twitter;
    private TwitterSessionStore sessionStore;
    /**
     * Written by authorize's worker thread and read later by AuthorizationListener when it
     * exchanges the verifier, so both steps must use the same instance.
     */
    private RequestToken requestToken;
    private TwDialogListener listener;
    private int iconResId;
    private int messageResId;

    @Override
    public void initialize(Context context, String consumerKey, String consumerSecret) {
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(consumerKey, consumerSecret);
        sessionStore = new TwitterSessionStore(context);
        // A token saved by an earlier authorization is put on the client straight away, so
        // updateStatus works without showing the dialog again.
        AccessToken accessToken = sessionStore.getAccessToken();
        if (accessToken != null) {
            twitter.setOAuthAccessToken(accessToken);
        }
    }

    /**
     * The authorization dialog shows the icon and the message; the dialog's own title is used.
     */
    @Override
    public void setResources(int iconResId, int titleResId, String text, int messageResId) {
        this.iconResId = iconResId;
        this.messageResId = messageResId;
    }

    @Override
    public void setListener(TwDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Gets a request token, shows Twitter's authorization page and, once the user allowed the
     * app, stores the access token; the listener is told how it ended.
     */
    @Override
    public void authorize(final Activity activity) {
        // getOAuthRequestToken is a network call, so it runs off the UI thread; only the dialog
        // creation is passed back to the activity's UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                    final String url = requestToken.getAuthorizationURL();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new TwitterDialog(activity, url, new AuthorizationListener(), messageResId, iconResId).show();
                        }
                    });
                } catch (TwitterException e) {
                    LogFacade.error(TAG, "request token failed", e);
                    // cancel is false here because the request failed rather than being declined;
                    // notifyError does nothing when no listener is set.
                    notifyError(activity, false, e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public boolean hasAccessToken() {
        return sessionStore.getAccessToken() != null;
    }

    @Override
    public void resetAccessToken() {
        sessionStore.clearSession();
        // Clearing the client's token as well as the store keeps hasAccessToken and the client in
        // agreement until the next authorize.
        twitter.setOAuthAccessToken(null);
    }

    @Override
    public void updateStatus(String status) throws Exception {
        // Runs a network call on the caller's thread and passes any twitter4j failure on to the
        // caller.
        twitter.updateStatus(status);
    }

    private void notifyError(Activity activity, final boolean cancel, final String reason) {
        if (listener == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(cancel, reason);
            }
        });
    }

    /**
     * Told by the dialog when Twitter redirects to the callback URL.
     */
    private final class AuthorizationListener implements TwDialogListener {

        @Override
        public void onComplete(final String response) {
            // Twitter adds oauth_verifier to the callback only when the user allowed the app;
            // without it the result is reported as a cancel with reason "denied".
            final String verifier = Uri.parse(response).getQueryParameter("oauth_verifier");
            if (verifier == null) {
                if (listener != null) {
                    listener.onError(true, "denied");
                }
                return;
            }
            // The main-looper handler posts the results back, because no Activity is at hand here
            // to call runOnUiThread.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Exchanges the stored request token and the verifier for the access token
                        // on a worker thread; the client is updated before the token is saved, and
                        // the screen name is saved along with it.
                        AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                        twitter.setOAuthAccessToken(accessToken);
                        sessionStore.saveSession(accessToken, accessToken.getScreenName());
                        final String screenName = accessToken.getScreenName();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onComplete(screenName);
                                }
                            }
                        });
                    } catch (TwitterException e) {
                        LogFacade.error(TAG, "access token failed", e);
                        final String message = e.getMessage();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onError(false, message);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        /**
         * Dialog errors are passed through unchanged, on the thread the dialog calls from.
         */
        @Override
        public void onError(boolean cancel, String reason) {
            if (listener != null) {
                listener.onError(cancel, reason);
            }
        }
    }
}
