/*
 * Reports whether the device has an active network that is connected or connecting, using the
 * system connectivity service.
 */
package com.dradatro.android.leaderboard.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkChecker
{
    private Context context;

    public NetworkChecker(Context context)
    {
        // Holding the application context rather than the caller's keeps this object from holding
        // on to an activity.
        this.context = context.getApplicationContext();
    }

    public final boolean isOnline()
    {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
