/*
 * Receives the install referrer broadcast and hands the same intent to Adjust's referrer receiver
 * and to the Google Analytics campaign receiver. Each receiver gets it only when the project
 * configuration enables that kind of tracking.
 */
package com.dradatro.android.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.util.analytics.AdjustTracker;
import com.dradatro.android.common.util.log.LogFacade;

public class InstallRefererReceiver extends BroadcastReceiver
{
    public InstallRefererReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ProjectConfiguration projectConfiguration = ApplicationStatus.getInstance().getProjectConfiguration();
        if (projectConfiguration.isAppSessionTrackingEnabled())
        {
            // Each tracker runs in its own try block, so an exception from Adjust does not stop
            // the Google Analytics forwarding below.
            try
            {
                // Adjust install tracking
                AdjustReferrerReceiver adjustReferrerReceiver = new AdjustReferrerReceiver();
                adjustReferrerReceiver.onReceive(context, intent);

                // The raw "referrer" extra is also passed to AdjustTracker for UTM parameter
                // tracking.
                String referrer = intent.getStringExtra("referrer");
                AdjustTracker.getInstance().trackUtmParameters(referrer, false, false);
            }
            catch(Exception e)
            {
                LogFacade.error("InstallRefererReceiver", "Adjust-InstallTracking exception " + e.getMessage());
            }
        }

        String logTag = projectConfiguration.getApplicationLogTag();
        if (projectConfiguration.isGoogleAnalyticsTrackingEnabled())
        {
            try
            {
                //google analytics install tracking
                CampaignTrackingReceiver trackingReceiver = new CampaignTrackingReceiver();
                trackingReceiver.onReceive(context, intent);
            }
            catch(Exception e)
            {
                // Analytics failures are logged at debug level under the app's log tag, while
                // Adjust failures use error level and a fixed tag.
                LogFacade.debug(logTag, "Failed to track Google Analytics install " + e.getMessage());
            }
        }

    }
}
