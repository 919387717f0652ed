package com.dradatro.android.common.util.reporting;

import com.dradatro.android.common.util.DradatroBaseApplication;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.viewmodel.ViewModel;

/**
 * Reports a new account to the app's tracking: 1 for an e-mail registration, 2 for one with a
 * Facebook token (the login types of the user settings).
 */
public final class RegistrationReporter {
    private static RegistrationReporter instance;

    private RegistrationReporter() {
    }

    public static synchronized RegistrationReporter getInstance() {
        if (instance == null) {
            instance = new RegistrationReporter();
        }
        return instance;
    }

    public void reportRegistration() {
        String fbAccessToken = ViewModel.getInstance().getRegistrationViewModel().getRegistration1ViewModel().fbAccessToken.get();
        int loginType = fbAccessToken == null || fbAccessToken.length() == 0 ? 1 : 2;
        TrackingReporterProvider.getTrackingReporter().trackAchievement(DradatroBaseApplication.getInstance(), loginType);
    }
}
