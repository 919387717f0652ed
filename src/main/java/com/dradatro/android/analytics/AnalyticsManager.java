/*
 * A process-wide singleton, created eagerly in a static field, that holds no state and forwards
 * each getTracker call to TrackingReporterProvider.getTrackingReporter2.
 */
package com.dradatro.android.analytics;

import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.util.tracking.TrackingReporter2;

/**
 * Hands out the app's screen tracker.
 */
public final class AnalyticsManager {

    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public TrackingReporter2 getTracker() {
        return TrackingReporterProvider.getTrackingReporter2();
    }
}
