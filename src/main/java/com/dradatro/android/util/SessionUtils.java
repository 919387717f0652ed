/*
 * Gives the session detail screen ghost-run selection and colored trace info, both passed through
 * to DradatroUtils, and a check of whether maps can be shown.
 */
package com.dradatro.android.util;

import android.content.Context;

import com.dradatro.android.data.bolt.ColoredTraceInfo;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.data.bolt.SessionSummary;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Session helpers of the session detail screen.
 */
public final class SessionUtils {

    private SessionUtils() {
    }

    public static void setGhostRunSession(Context context, int sessionId) {
        DradatroUtils.setGhostRunSession(context, sessionId);
    }

    public static ColoredTraceInfo createColoredTraceInfo(Context context, SessionData sessionData, SessionSummary sessionSummary, int option) {
        return DradatroUtils.createColoredTraceInfo(context, sessionData, sessionSummary, option);
    }

    /**
     * Maps need Google Play services on the device.
     */
    public static boolean isMapAvailable(Context context) {
        // Any result other than SUCCESS, for example when Play services are missing or need an
        // update, counts as maps being unavailable.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
