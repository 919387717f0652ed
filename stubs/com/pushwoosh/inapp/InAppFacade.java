// Stand-in for the Pushwoosh SDK's InAppFacade: logs in-app events.
package com.pushwoosh.inapp;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public final class InAppFacade {
    private InAppFacade() {
    }

    public static void postEvent(Activity activity, String event, Map<String, Object> attributes) {
        Log.d("Pushwoosh", "event " + event + " " + attributes);
    }
}
