/*
 * Screen views are only written to the debug log; track and reportScreenView do the same thing.
 */
package com.dradatro.android.common.util.tracking;

import android.content.Context;
import android.util.Log;

/**
 * Reports which screens the user opens.
 */
public final class TrackingReporter {
    private static TrackingReporter instance;

    public static synchronized TrackingReporter getInstance() {
        if (instance == null) {
            instance = new TrackingReporter();
        }
        return instance;
    }

    public void track(Context context, String screen) {
        reportScreenView(context, screen);
    }

    public void reportScreenView(Context context, String screen) {
        // Log.d output goes to logcat under the tag TrackingReporter, and the view is sent nowhere
        // else.
        Log.d("TrackingReporter", "screen " + screen);
    }
}
