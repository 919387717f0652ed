package com.dradatro.android.interfaces;

import android.app.Activity;
import android.content.Context;

/**
 * The Twitter account of the user: authorizing the app, the stored access token and posting a
 * status.
 */
public interface TwitterAppInterface {

    void initialize(Context context, String consumerKey, String consumerSecret);

    void setResources(int iconResId, int titleResId, String text, int messageResId);

    void setListener(TwDialogListener listener);

    void authorize(Activity activity);

    boolean hasAccessToken();

    void resetAccessToken();

    void updateStatus(String status) throws Exception;
}
