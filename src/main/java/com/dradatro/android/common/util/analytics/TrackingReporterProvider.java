package com.dradatro.android.common.util.analytics;

import com.dradatro.android.analytics.AnalyticsTracker;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.tracking.TrackingReporter2;

/** Tracking reporting provider which returns the tracking reporter. */
public final class TrackingReporterProvider {
    /** Returns a tracking reporter which is used for tracking. */
    public static AnalyticsTracker getTrackingReporter() {
        // The reporter is read from the project configuration on every call, so each app's
        // configuration decides which tracker is used.
        return ApplicationStatus.getInstance().getProjectConfiguration().getTrackingReporter();
    }

    /** Returns the reporter of screens, events and purchases. */
    public static TrackingReporter2 getTrackingReporter2() {
        return TrackingReporter2.getInstance();
    }
}
