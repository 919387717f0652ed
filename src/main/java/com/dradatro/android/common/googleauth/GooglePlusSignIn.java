/*
 * Signs a user in with Google+ through a GoogleApiClient, reads the profile and fetches an OAuth
 * token on an AsyncTask. connect stores the callback and reconnects. onConnected reads the account
 * name, person id, birthday and avatar, calls onReady, then starts PlusTokenTask, whose result
 * goes to onTokenReceived or onError. A connection failure with a resolution, or a token error the
 * user can recover from, opens an activity with code 9998 or 9999. The host must forward the
 * result to onActivityResult, which on RESULT_OK reconnects or fetches again, and otherwise calls
 * onResolutionDenied.
 */
package com.dradatro.android.common.googleauth;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class GooglePlusSignIn implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Each scope is added to the client and also joined, space-separated after "oauth2:", into the
     * scope string for the token request.
     */
    public static final String[] SCOPES = {
            "https://www.googleapis.com/auth/plus.login",
            "profile",
            "https://www.googleapis.com/auth/userinfo.profile",
            "https://www.googleapis.com/auth/userinfo.email"
    };

    /**
     * These fields are filled in onConnected and the token task; reset clears the account, the
     * user id and the token.
     */
    private String accountName = null;
    private String userId = null;
    private String token = null;
    private String birthday = null;
    private String avatarUrl = null;
    private String extraParameter = null;

    protected Activity activity;
    protected GoogleApiClient client;
    /**
     * True while a connection resolution activity is open and until its result arrives.
     */
    protected boolean resolving;
    protected Callback callback;

    public interface Callback {
        void onTokenReceived(String accountName, String userId, String token);

        void onConnectionFailed();

        void onResolutionDenied();

        void onError(Exception e);

        void onReady();
    }

    public GooglePlusSignIn(final Activity activity) {
        this.activity = activity;
        this.client = createClientBuilder(activity).build();
    }

    private GoogleApiClient.Builder createClientBuilder(final Context context) {
        final GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(context)
          .addApi(Plus.API, new Plus.PlusOptions.Builder()
            .addActivityTypes("http://schemas.google.com/AddActivity").build())
          .addConnectionCallbacks(this)
          .addOnConnectionFailedListener(this);

        for (String scope : SCOPES) {
            clientBuilder.addScope(new Scope(scope));
        }

        return clientBuilder;
    }

    public final void connect(Callback callback) {
        this.callback = callback;

        // Disconnecting first makes connect start a new connection, so onConnected runs again for
        // the new callback.
        if (this.client.isConnected()) {
            this.client.disconnect();
        }
        this.client.connect();
    }

    /**
     * Replaces the receiver of later events without touching the connection.
     */
    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    /*
     * Connection đã được kết nối
     */
    public final void onConnected(Bundle hint) {
        this.accountName = Plus.AccountApi.getAccountName(client);
        // A null person stops the sign-in with an error before any token is fetched.
        final Person currentPerson = Plus.PeopleApi.getCurrentPerson(client);
        if (currentPerson != null) {
            this.userId = currentPerson.getId();
            if (currentPerson.hasBirthday()) {
                this.birthday = currentPerson.getBirthday();
            }
            if (currentPerson.hasImage()) {
                // Asks for a larger avatar: a URL ending in "sz=50" ends in "sz=480" instead, and
                // a URL without that text is kept as it is.
                this.avatarUrl = currentPerson.getImage().getUrl().replace("sz=50", "sz=480");
            }

            // onReady fires before the token is known; the token arrives later through
            // onTokenReceived.
            if (callback != null) callback.onReady();

            // getToken blocks and must not run on the main thread, so the fetch goes to a
            // background task.
            new PlusTokenTask().execute();
        } else {
            reportError(new IllegalStateException("Couldn't get current person"));
        }
    }

    /**
     * Drops the stored token from GoogleAuthUtil's cache, so that a later fetch returns a fresh
     * one.
     */
    public final void invalidateToken() {
        GoogleAuthUtil.invalidateToken(activity, this.token);
    }

    private class PlusTokenTask extends AsyncTask<Object, Void, String> {

        private Exception error;

        @Override
        protected final void onPreExecute() {}

        @Override
        protected final String doInBackground(Object... params) {
            return fetchToken();
        }

        @Override
        protected final void onPostExecute(String token) {
            super.onPostExecute(token);
            // The token is stored even when it is null, so a failed fetch clears the previous one.
            GooglePlusSignIn.this.token = token;
            // A null token with no error means a consent activity was started; nothing is reported
            // here, and the outcome comes through onActivityResult.
            if (token != null) {
                if (callback != null) callback.onTokenReceived(accountName, userId, GooglePlusSignIn.this.token);
            } else if (this.error != null) {
                reportError(this.error);
            }
        }

        /**
         * Fetches an OAuth token for the signed-in account. A recoverable error starts the
         * resolution activity, any other error is kept for onPostExecute.
         */
        private String fetchToken() {
            String token = null;
            try {
                final Bundle extras = new Bundle();
                extras.putBoolean("suppressProgressScreen", true);
                final String scopeStrings = "oauth2:" + TextUtils.join(" ", SCOPES);
                token = GoogleAuthUtil.getToken(activity, accountName, scopeStrings, extras);
            } catch (UserRecoverableAuthException e) {
                // The token stays null and no error is set. The REQUEST_CODE_AUTH_ERR case in
                // onActivityResult starts a new task once the user consents.
                activity.startActivityForResult(e.getIntent(), REQUEST_CODE_AUTH_ERR);
            } catch (IOException e) {
                this.error = e;
            } catch (GoogleAuthException e) {
                this.error = e;
            } catch (Exception e) {
                this.error = e;
            }

            return token;
        }
    }

    private void reportError(Exception e) {
        if (callback != null) callback.onError(e);
    }

    /*
     * Connection đã bị đóng
     */
    public final void onConnectionSuspended(int cause) {
        // A suspension reconnects at once and is not reported to the callback.
        this.client.connect();
    }

    /*
     * Kết nối thất bại
     */
    public final void onConnectionFailed(ConnectionResult result) {
        if (!this.resolving) {
            if (result.hasResolution()) {
                try {
                    this.resolving = true;
                    result.startResolutionForResult(this.activity, REQUEST_CODE_RESOLVE_ERR);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution cannot be launched, the client reconnects, and a new
                    // failure comes back to this method.
                    this.resolving = false;
                    this.client.connect();
                }
            } else {
                if (callback != null) callback.onConnectionFailed();
            }
        }
    }

    public final void onActivityResult(int requestCode, int responseCode) {
        switch (requestCode) {
            case REQUEST_CODE_RESOLVE_ERR:
                Log.d("GoogleApp", "onActivityResult, REQUEST_CODE_RESOLVE_ERR " + responseCode);
                this.resolving = false;
                // The value -1 is Activity.RESULT_OK; the client reconnects only if it is not
                // already connecting or connected.
                if (responseCode == -1) {
                    if (!this.client.isConnecting() && !this.client.isConnected()) {
                        this.client.connect();
                    }
                } else if (callback != null) callback.onResolutionDenied();
                break;
            case REQUEST_CODE_AUTH_ERR:
                Log.d("GoogleApp", "onActivityResult, REQUEST_CODE_AUTH_ERR " + responseCode);
                // Try again:
                if (responseCode == -1) {
                    // After consent, a new task fetches the token again.
                    new PlusTokenTask().execute();
                } else if (callback != null) callback.onResolutionDenied();
                break;
        }
    }

    public final String getAvatarUrl() {
        return this.avatarUrl;
    }

    public final String getBirthday() {
        return this.birthday;
    }

    /**
     * A birthday stored with the year 0000 gets currentYear in its place before it is parsed as
     * yyyy-MM-dd in the default time zone, so the result is local midnight of that day. It returns
     * 0 when there is no birthday or parsing fails.
     */
    public final long getBirthdayMillis(int currentYear) {
        long millis = 0;
        if (hasBirthday()) {
            try {
                String birthdayWithYear = this.birthday.replace("0000-", currentYear + "-");

                // Parse birthday string to millis
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date date = format.parse(birthdayWithYear);
                millis = date.getTime();
            } catch (Exception e) {
                Log.w("GoogleApp", "Failed to parse G+ birthday: " + this.birthday);
            }
        }
        return millis;
    }

    /**
     * Forgets the account and its token and disconnects, so that the next connect signs in anew.
     */
    public final void reset() {
        // The token is forgotten but not invalidated; call invalidateToken first to drop it from
        // the cache.
        this.accountName = null;
        this.userId = null;
        this.token = null;
        if (this.client.isConnected()) {
            this.client.disconnect();
        }
    }

    /** The server auth code of an offline-access sign-in; this sign-in asks for none. */
    public final boolean hasExtraParameter() {
        return !TextUtils.isEmpty(this.extraParameter);
    }

    public final String getExtraParameter() {
        return this.extraParameter;
    }

    public final boolean hasBirthday() {
        return !TextUtils.isEmpty(this.birthday);
    }

    public final boolean hasBirthdayWithYear() {
        return !TextUtils.isEmpty(this.birthday) && !this.birthday.startsWith("0000-");
    }

    /**
     * The two codes must differ, so that onActivityResult can tell a connection resolution from a
     * token consent.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 9998;
    private static final int REQUEST_CODE_AUTH_ERR = 9999;
}
