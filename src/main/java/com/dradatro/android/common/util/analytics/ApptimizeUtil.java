package com.dradatro.android.common.util.analytics;

import android.util.Log;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeTestInfo;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.Map;

/** Simplifies the integration of Apptimize. */
public final class ApptimizeUtil {
    /** Stores reference to the singleton instance. */
    private static ApptimizeUtil instance;
    /** Whether tracking is enabled or not. */
    private boolean enabled = false;


    /** Returns reference to the singleton instance of this class. */
    public static ApptimizeUtil getInstance() {
        if(instance == null) {
            instance = new ApptimizeUtil();
        }
        return instance;
    }

    /** Returns if tracking is enabled or not. */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Enables tracking.
     * @param enabled Not used; tracking is always enabled.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = true;
    }

    /**
     * Returns a variation suffix if the Apptimize variation exists for a specific key.
     * @param key The key to check for a matching Apptimize variation.
     */
    public static String getVariantSuffix(String key) {
        String defaultSuffix = "";

        if(key != null) {
            Map<String, ApptimizeTestInfo> testInfoMap = Apptimize.getTestInfo();

            // The key only needs to be contained in a test key, and the first match found by
            // iterating the map is used.
            for(String k : testInfoMap.keySet()) {
                if(k.contains(key)) {
                    ApptimizeTestInfo aTestInfo = testInfoMap.get(k);
                    // For test name T and variant V the result is ".T.V".
                    return "." + aTestInfo.getTestName() + "." + aTestInfo.getEnrolledVariantName();
                }
            }
        }

        // An empty suffix is returned when key is null or no test matches.
        return defaultSuffix;
    }

    /** Sets user related attributes for Apptimize. */
    public final void setUserAttributes(int runSessionCount) {
        String gender;
        if(ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
            String aGender = ViewModel.getInstance().getSettingsViewModel().getUserSettings().gender.get();
            if(aGender.equals("m")) {
                gender = "male";
            } else if(aGender.equals("f")) {
                gender = "female";
            } else {
                gender = "unknown";
            }
        } else {
            gender = "unknown";
        }

        Apptimize.setUserAttribute("gender", gender);
        Apptimize.setUserAttribute("age", !ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn() ?
                        "unknown" : String.valueOf(ViewModel.getInstance().getSettingsViewModel().getUserSettings().getAge()));
        Apptimize.setUserAttribute("status", !ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn() ?
                        "logged_out" : ViewModel.getInstance().getSettingsViewModel().getUserSettings().membershipStatus.get());
        // The app session count is taken from the stored app start count.
        Apptimize.setUserAttribute("appsessioncount", ViewModel.getInstance().getSettingsViewModel().getAppSettings().appStartCount.get().intValue());
        Apptimize.setUserAttribute("runsessioncount", runSessionCount);
        Apptimize.setUserAttribute("facebookconnected", String.valueOf(ViewModel.getInstance().getSettingsViewModel().getUserSettings().isFacebookLogin()));
    }

    /**
     * Sends an Apptimize event.
     * @param eventName The name of the event which should be send.
     */
    public static void sendEvent(String eventName) {
        try {
            Apptimize.track(eventName);
        } catch (Exception e) {
            Log.w("ApptimizeUtil", "sendEvent", e);
        }
    }
}
