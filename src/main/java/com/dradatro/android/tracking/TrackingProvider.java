/*
 * A single shared instance whose getTracker asks TrackingReporterProvider for the
 * TrackingReporter2 on every call, so it holds no tracker of its own and returns whatever that
 * provider currently gives.
 */
package com.dradatro.android.tracking;

import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.util.tracking.TrackingReporter2;

/**
 * Hands out the app's screen and event tracker.
 */
public final class TrackingProvider {

    private static final TrackingProvider INSTANCE = new TrackingProvider();

    private TrackingProvider() {
    }

    public static TrackingProvider getInstance() {
        return INSTANCE;
    }

    public TrackingReporter2 getTracker() {
        return TrackingReporterProvider.getTrackingReporter2();
    }
}
