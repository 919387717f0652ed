// Stand-in for the Apptimize SDK's Apptimize: no A/B tests run, so no test is enrolled; attributes and events are logged.
package com.apptimize;

import android.util.Log;

import java.util.Collections;
import java.util.Map;

public final class Apptimize {
    private Apptimize() {
    }

    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return Collections.emptyMap();
    }

    public static void setUserAttribute(String name, String value) {
        Log.d("Apptimize", "attribute " + name + "=" + value);
    }

    public static void setUserAttribute(String name, int value) {
        Log.d("Apptimize", "attribute " + name + "=" + value);
    }

    public static void track(String eventName) {
        Log.d("Apptimize", "event " + eventName);
    }
}
