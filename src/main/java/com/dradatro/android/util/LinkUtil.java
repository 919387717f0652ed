package com.dradatro.android.util;

import android.content.Context;
import android.net.Uri;

/**
 * Links to the web portal, tagged with where in the app they were opened.
 */
public final class LinkUtil {

    private static final String PORTAL = "https://www.routes-portal.example";

    private LinkUtil() {
    }

    /**
     * Example: key "earth_view_playback" in the lite app gives
     * ".../?utm_source=dradatro_lite&utm_medium=android&utm_campaign=earth_view_playback".
     */
    public static String getLink(Context context, String key) {
        String source = "com.dradatro.android.pro2".equals(context.getApplicationContext().getPackageName()) ? "dradatro_pro" : "dradatro_lite";
        return Uri.parse(PORTAL).buildUpon()
                .appendQueryParameter("utm_source", source)
                .appendQueryParameter("utm_medium", "android")
                .appendQueryParameter("utm_campaign", key)
                .build().toString();
    }
}
