// Stand-in for Google Play services' GooglePlayServicesUtil: the stand-in services are always present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /**
     * This always returns SUCCESS in this stub, while the real method checks whether Google Play
     * services is installed, enabled and up to date.
     */
    public static int isGooglePlayServicesAvailable(android.content.Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
