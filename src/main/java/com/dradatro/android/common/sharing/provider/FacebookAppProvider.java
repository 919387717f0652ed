/*
 * Lazily creates a single FacebookApp on the first getInstance call and returns that same object
 * on every later call.
 */
package com.dradatro.android.common.sharing.provider;

import com.dradatro.android.common.facebook.FacebookApp;

public final class FacebookAppProvider
{
    private static FacebookApp instance;

    public static FacebookApp getInstance()
    {
        if (instance == null)
        {
            instance = new FacebookApp(); 
        }

        return instance;
    }
}
