package com.dradatro.android.common.tracking;

import com.dradatro.android.common.compuware.CompuwareLog;

/**
 * Timed actions of the app's monitoring: enterAction starts one, leaveAction with the same name
 * ends it.
 */
public final class Tracker {

    private Tracker() {
    }

    public static void enterAction(String actionName) {
        CompuwareLog.enterAction(actionName);
    }

    public static void leaveAction(String actionName) {
        CompuwareLog.leaveAction(actionName);
    }
}
