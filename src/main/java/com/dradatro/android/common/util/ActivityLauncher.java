package com.dradatro.android.common.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts an activity with a fade from the current one, where the platform has custom activity
 * animations (Android 4.1 on).
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Starts the target; with clearTop, the activities above an existing instance of it are
     * closed.
     */
    public static void launch(Activity activity, Class<?> target, boolean clearTop) {
        Intent intent = new Intent(activity, target);
        if (clearTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        ActivityOptions options = ActivityOptions.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out);
        activity.startActivity(intent, options.toBundle());
    }
}
