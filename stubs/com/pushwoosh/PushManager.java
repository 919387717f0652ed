// Stand-in for the Pushwoosh SDK's PushManager: there is no push server, so registering does nothing and sending tags fails.
package com.pushwoosh;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

public class PushManager {
    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void onStartup(Context context) {
    }

    public void registerForPushNotifications() {
    }

    /**
     * The stub only logs the user id, where Pushwoosh would link it to this device on its server.
     */
    public void setUserId(Context context, String userId) {
        Log.d("Pushwoosh", "user " + userId);
    }

    public static String getPushwooshHWID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void sendTags(Context context, Map<String, Object> tags, SendPushTagsCallBack callback) {
        callback.taskStarted();
        callback.onSentTagsError(new IOException("No push server"));
    }
}
