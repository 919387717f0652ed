/*
 * Forwards screen, event and purchase reports to the AnalyticsTracker that
 * TrackingReporterProvider returns, fetched anew for each call. Several public methods are
 * aliases: reportScreenView, trackScreenView and trackPage all end in trackScreen. reportEvent and
 * the two-argument trackEvent end in the five-argument trackEvent, and reportPurchase ends in
 * trackPurchase. The shared instance is created lazily under a lock.
 */
package com.dradatro.android.common.util.tracking;

import android.app.Activity;
import android.content.Context;

import com.dradatro.android.analytics.AnalyticsTracker;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;

/**
 * Reports screens, events and purchases to the app's tracking reporter (the configuration's
 * AnalyticsTracker).
 */
public final class TrackingReporter2 {
    private static TrackingReporter2 instance;

    private TrackingReporter2() {
    }

    public static synchronized TrackingReporter2 getInstance() {
        if (instance == null) {
            instance = new TrackingReporter2();
        }
        return instance;
    }

    /**
     * The tracker is not cached, so each report uses whatever the provider returns at the time of
     * the call.
     */
    private static AnalyticsTracker tracker() {
        return TrackingReporterProvider.getTrackingReporter();
    }

    public void trackScreen(Activity activity, String screen) {
        tracker().trackScreen(activity, screen);
    }

    /**
     * Same as trackScreen; a context that is no activity is reported without one.
     */
    public void reportScreenView(Context context, String screen) {
        trackScreen(context instanceof Activity ? (Activity) context : null, screen);
    }

    public void trackScreenView(Context context, String screen) {
        reportScreenView(context, screen);
    }

    public void trackPage(Context context, String page) {
        reportScreenView(context, page);
    }

    public void trackEvent(Context context, String category) {
        // Action, label and value are passed as null.
        trackEvent(context, category, null, null, null);
    }

    public void trackEvent(Context context, String category, String action, String label, Long value) {
        // Events go to the tracker's trackDuration method in the same argument order, and a null
        // value is passed through as it is.
        tracker().trackDuration(context, category, action, label, value);
    }

    public void reportEvent(Context context, String category, String action, String label, Long value) {
        trackEvent(context, category, action, label, value);
    }

    public void trackEventWithLabel(Context context, int category, String label) {
        tracker().trackEventWithLabel(context, category, label);
    }

    /**
     * A purchase of productId at price in currency, from source.
     */
    public void trackPurchase(Context context, String currency, double price, String productId, String source) {
        // Purchases go to trackMetric with the arguments in the same order.
        tracker().trackMetric(context, currency, price, productId, source);
    }

    public void reportPurchase(Context context, String currency, double price, String productId, String source) {
        trackPurchase(context, currency, price, productId, source);
    }
}
