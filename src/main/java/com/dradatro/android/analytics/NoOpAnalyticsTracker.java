/*
 * Implements each of the six AnalyticsTracker methods with an empty body, so any call, with any
 * arguments including null, returns at once and records nothing. The class and all its methods are
 * final, so no subclass can add behaviour to them.
 */
package com.dradatro.android.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Tracker that ignores every call.
 */
public final class NoOpAnalyticsTracker implements AnalyticsTracker {
    @Override
    public final void trackEventWithLabel(Context context, int category, String label) {

    }

    @Override
    public final void trackAchievement(Context context, int achievement) {

    }

    @Override
    public final void trackEvent(Context context, int trackingEventId) {

    }

    @Override
    public final void trackScreen(Activity activity, String identifier) {

    }

    @Override
    public final void trackDuration(Context context, String category, String variable, String label, Long value) {

    }

    @Override
    public final void trackMetric(Context context, String category, double value, String customDimension, String action) {

    }
}
