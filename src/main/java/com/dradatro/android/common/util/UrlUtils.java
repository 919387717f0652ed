/*
 * Both methods pass their arguments unchanged to the matching AppUtils method, so the URL handling
 * itself is done there.
 */
package com.dradatro.android.common.util;

import android.content.Context;

/**
 * Web links opened from the app.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    public static String processMobileUrl(Context context, String url) {
        return AppUtils.processMobileUrl(context, url);
    }

    public static void startUrlActivity(Context context, String url, String packageName) {
        AppUtils.startUrlActivity(context, url, packageName);
    }
}
