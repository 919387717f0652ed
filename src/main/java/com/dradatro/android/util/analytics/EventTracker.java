/*
 * Declares tracking calls for sport activities and in-app purchases on top of the inherited
 * analytics tracker contract.
 */
package com.dradatro.android.util.analytics;

import android.content.Context;

import com.dradatro.android.analytics.AnalyticsTracker;

public interface EventTracker extends AnalyticsTracker {
	void trackSportActivity(Context context, final String sportType, final String message);

	void trackInAppPurchase(Context context, final String sportType, final String id);
}
