package com.dradatro.android.util.analytics;

import android.content.Context;

import com.dradatro.android.common.util.analytics.TrackingReporterProvider;

/**
 * Tracks the app's user actions (story run clicks, session usage) as events of the app's tracking
 * reporter: the action is the event and the label tells what it was about.
 */
public final class AnalyticsTracker {
    private static AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void trackEvent(Context context, String action, String label) {
        TrackingReporterProvider.getTrackingReporter().trackDuration(context, "user_action", action, label, null);
    }
}
