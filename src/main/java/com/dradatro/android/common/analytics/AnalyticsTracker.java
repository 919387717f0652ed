package com.dradatro.android.common.analytics;

import com.dradatro.android.common.compuware.CompuwareLog;
import com.dradatro.android.webservice.EventData;
import com.dradatro.android.webservice.WebServiceInterceptor;

/**
 * Events and timed events of the login and registration screens, reported as the app's
 * monitoring events and actions.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    public static void trackEvent(String eventName, EventData.Attribute... attributes) {
        WebServiceInterceptor.EventParameter[] parameters = new WebServiceInterceptor.EventParameter[attributes.length];
        for (int i = 0; i < attributes.length; i++) {
            parameters[i] = new WebServiceInterceptor.EventParameter(attributes[i].getName(), attributes[i].getValue());
        }
        CompuwareLog.reportEvent(eventName, parameters);
    }

    /** Starts the time of an event; endTimedEvent with the same name ends it. */
    public static void startTimedEvent(String eventName) {
        CompuwareLog.enterAction(eventName);
    }

    public static void endTimedEvent(String eventName) {
        CompuwareLog.leaveAction(eventName);
    }
}
