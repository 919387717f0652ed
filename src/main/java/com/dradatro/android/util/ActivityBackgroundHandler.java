/*
 * Switches an activity window's background off, or back to the app's window colour, through queued
 * messages. Each request first cancels anything still pending, so only the latest call takes
 * effect: a restore issued before a delayed clear fires cancels that clear.
 */
package com.dradatro.android.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.dradatro.android.mountainbike.lite.R;

public final class ActivityBackgroundHandler extends Handler {
    private static final int MSG_CLEAR_BACKGROUND = 2;
    private static final int MSG_RESTORE_BACKGROUND = 4;
    private Activity activity;

    public ActivityBackgroundHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // A null or finishing activity turns any message into a no-op, so a late delivery after
        // the activity closes changes nothing.
        if (this.activity != null && !this.activity.isFinishing()) {
            if (message.what == MSG_CLEAR_BACKGROUND) {
                this.activity.getWindow().setBackgroundDrawable(null);
            } else if (message.what == MSG_RESTORE_BACKGROUND) {
                this.activity.getWindow().setBackgroundDrawableResource(R.color.background_window);
            }
        }
    }

    public final void clearBackgroundDelayed(long delayMillis) {
        removeCallbacksAndMessages(null);
        sendEmptyMessageDelayed(MSG_CLEAR_BACKGROUND, delayMillis);
    }

    public final void restoreBackground() {
        removeCallbacksAndMessages(null);
        sendEmptyMessage(MSG_RESTORE_BACKGROUND);
    }
}
