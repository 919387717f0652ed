package com.dradatro.android.util;

import android.content.Context;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.AppLinkUtil;

/**
 * The store link of the pro app, tagged with the screen or upsell it was opened from.
 */
public final class ProUrlUtil {

    private ProUrlUtil() {
    }

    public static String getProUrl(Context context, String origin) {
        return AppLinkUtil.getProAppLink(context, origin, null, ApplicationStatus.getInstance().getProjectConfiguration().getTargetAppBranch(), "pro");
    }
}
