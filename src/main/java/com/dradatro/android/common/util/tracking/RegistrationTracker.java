/*
 * Sends fixed analytics event names with an empty attribute array through
 * AnalyticsTracker.trackEvent. There is one name for each of the two sign-up ways and one for each
 * of the four registration steps.
 */
package com.dradatro.android.common.util.tracking;

import android.content.Context;

import com.dradatro.android.common.analytics.AnalyticsTracker;
import com.dradatro.android.webservice.EventData;

/**
 * Reports how far users get through sign-up and registration.
 */
public final class RegistrationTracker {
    private static RegistrationTracker instance;

    /**
     * synchronized keeps two threads from each creating an instance on the first call.
     */
    public static synchronized RegistrationTracker getInstance() {
        if (instance == null) {
            instance = new RegistrationTracker();
        }
        return instance;
    }

    public void trackEmailSignUp(Context context) {
        AnalyticsTracker.trackEvent("RegisterLogin.SignUp.Email", new EventData.Attribute[0]);
    }

    public void trackFacebookSignUp(Context context) {
        AnalyticsTracker.trackEvent("RegisterLogin.SignUp.Facebook", new EventData.Attribute[0]);
    }

    /**
     * The step numbers live only in the event names, so renaming a string changes the event that
     * analytics receives.
     */
    public void trackRegistrationStep1() {
        AnalyticsTracker.trackEvent("Register.Step1", new EventData.Attribute[0]);
    }

    public void trackRegistrationStep2() {
        AnalyticsTracker.trackEvent("Register.Step2", new EventData.Attribute[0]);
    }

    public void trackRegistrationStep3() {
        AnalyticsTracker.trackEvent("Register.Step3", new EventData.Attribute[0]);
    }

    public void trackRegistrationStep4() {
        AnalyticsTracker.trackEvent("Register.Step4", new EventData.Attribute[0]);
    }
}
