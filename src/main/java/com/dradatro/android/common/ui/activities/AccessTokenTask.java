package com.dradatro.android.common.ui.activities;

import android.os.AsyncTask;

import com.dradatro.android.common.docomo.DocomoHelper;

import org.apache.http.HttpStatus;

/**
 * Raw AsyncTask: doInBackground returns a Boolean that onPostExecute receives as Object. Results
 * are written straight into the activity's fields on the background thread, then read on the main
 * thread through the callback.
 */
final class AccessTokenTask extends AsyncTask
{

    private final DocomoAuthActivity activity;
    private final String authCode;
    private final DocomoAuthActivity.ResultCallback callback;

    AccessTokenTask(DocomoAuthActivity activity, String authCode, DocomoAuthActivity.ResultCallback callback)
    {
        this.activity = activity;
        this.authCode = authCode;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(final Object[] args)
    {
        boolean result = false;

        final DocomoHelper.DocomoResponse accessTokenResponse = DocomoHelper.requestAccessToken(authCode);
        // A non-200 token response leaves every activity field untouched, so the result is
        // failure.
        if (accessTokenResponse.getCode() == HttpStatus.SC_OK)
        {
            // Get information from the response
            final String responseBody = accessTokenResponse.getBody();
            activity.accessToken = DocomoHelper.getAccessToken(responseBody);
            activity.refreshToken = DocomoHelper.getRefreshToken(responseBody);

            final DocomoHelper.DocomoResponse profileResponse = DocomoHelper.requestProfile(activity.accessToken);

            final int httpStatusCode = profileResponse.getCode();
            final String profileResponseBody = profileResponse.getBody();

            // On a profile error, the status and parsed error code are recorded. Tokens already
            // stored stay set but do not make the task succeed.
            if (httpStatusCode == HttpStatus.SC_OK)
            {
                // Only if the request was successful, parse the profile and copy the
                // information to the DocomoProfile instance
                activity.profile.userKey = DocomoHelper.getAccountId(profileResponseBody);
                activity.profile.userSecret = DocomoHelper.getMailAddress(profileResponseBody);
            }
            else
            {
                // Grab the error information for the result intent
                activity.errorCode = httpStatusCode;
                activity.errorMessage = DocomoHelper.getResponseErrorCode(profileResponseBody);
            }
        }

        // The task was successful iff the access token, refresh token, account id and email address
        // are set
        result = activity.accessToken != null && activity.refreshToken != null &&
                activity.profile.userKey != null && activity.profile.userSecret != null;
        return result;
    }

    @Override
    protected final void onPostExecute(final Object isSuccess)
    {
        super.onPostExecute(isSuccess);
        // In case the user didn't cancel the task, handle the result
        if (this.callback != null)
        {
            // Copy the result to a boolean - it can be null, so default to false in case of a null pointer
            boolean success = false;
            // A null result is treated as failure.
            if (isSuccess != null)
            {
                success = ((Boolean) isSuccess).booleanValue();
            }

            // Notify the callback of the result
            if (success)
            {
                this.callback.onSuccess();
            }
            else
            {
                this.callback.onFailure();
            }
        }
    }
}
