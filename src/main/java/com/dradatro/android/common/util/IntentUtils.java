package com.dradatro.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dradatro.android.common.R;
import com.dradatro.android.common.util.analytics.PushWooshHelper;

/**
 * Which start intents may open the main screen without a logged-in user: those that bring along
 * something the main screen shows (a push message, or a link into the app).
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * True for an intent that carries a push message's extras.
     */
    public static boolean canSkipLogin(Intent intent) {
        return PushWooshHelper.hasPushReceiveExtra(intent);
    }

    /**
     * True for an intent that links to the app's own deep link host.
     */
    public static boolean canSkipLoginFor(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri data = intent.getData();
        return data != null && context.getString(R.string.deepLinking_host).equals(data.getHost());
    }
}
