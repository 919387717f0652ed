// Stand-in for the Adjust SDK's Adjust: logs what it is given; nothing is sent anywhere.
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "onCreate " + adjustConfig.getEnvironment());
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null) {
            Log.d(TAG, "event " + event.getEventToken() + " " + event.getCallbackParameters());
        }
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
