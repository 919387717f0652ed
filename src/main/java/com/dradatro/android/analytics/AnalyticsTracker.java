/*
 * Declares the tracking calls the app can make: screen views per activity, events by numeric id or
 * category and label, metrics, durations and achievements, each needing an Android context.
 */
package com.dradatro.android.analytics;

import android.app.Activity;
import android.content.Context;

public interface AnalyticsTracker {

    void trackScreen(Activity activity, String identifier);

    void trackEvent(Context context, int trackingEventId);

    void trackEventWithLabel(Context context, int category, String label);

    void trackMetric(Context context, String category, double value, String customDimension, String action);

    void trackDuration(Context context, String category, String variable, String label, Long value);

    void trackAchievement(Context context, int achievement);
}
