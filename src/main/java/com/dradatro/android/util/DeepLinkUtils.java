package com.dradatro.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dradatro.android.common.util.analytics.PushWooshHelper;
import com.dradatro.android.mountainbike.lite.R;

/**
 * What a start intent brings along for the home screen: a link into the app, or a push message's
 * extras.
 */
public final class DeepLinkUtils {

    private DeepLinkUtils() {
    }

    /**
     * True when the intent carries a link to the app's own deep link host.
     */
    public static boolean hasDeepLinkData(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri data = intent.getData();
        return data != null && context.getString(R.string.deepLinking_host).equals(data.getHost());
    }

    /**
     * True when the intent carries extras the home screen handles (a push message).
     */
    public static boolean hasForwardExtras(Intent intent) {
        return intent != null && intent.getExtras() != null && PushWooshHelper.hasPushReceiveExtra(intent);
    }
}
