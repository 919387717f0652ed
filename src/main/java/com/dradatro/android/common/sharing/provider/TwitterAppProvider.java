/*
 * Lazily builds the shared Twitter client on first use. It creates a TwitterApp, initializes it
 * with the consumer key and secret from the project configuration, then assigns its icon and text
 * resources. Later calls skip all of this, return the same instance and ignore the context they
 * pass.
 */
package com.dradatro.android.common.sharing.provider;

import android.content.Context;

import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.interfaces.TwitterAppInterface;
import com.dradatro.android.twitter.TwitterApp;

public final class TwitterAppProvider
{
    private static TwitterAppInterface instance;

    public static TwitterAppInterface getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new TwitterApp(); 

            ProjectConfiguration configuration = ApplicationStatus.getInstance().getProjectConfiguration();
            
            // The application context is passed instead of the caller's context, so the long-lived
            // static instance does not keep an Activity reachable.
            instance.initialize(context.getApplicationContext(), 
                                configuration.getTwitterAuthConsumerKey(), 
                                configuration.getTwitterAuthSecret());
            
            // Only the text is resolved to a string, using the first caller's context. The icon,
            // title and message are passed on as resource ids.
            instance.setResources(AppResources.drawable.twitter_icon,
                                  AppResources.string.twitter_title,
                                  context.getString(AppResources.string.twitter_text),
                                  AppResources.string.twitter_message);
        }

        return instance;
    }
}
