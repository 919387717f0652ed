/*
 * Returns an OverScroller's current speed, or 0 below API 14 where getCurrVelocity is missing;
 * ChartView feeds it to its edge glows.
 */
package com.dradatro.android.ui.charting;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.OverScroller;

public final class ScrollerHelper {
	@TargetApi(14)
	public static float getVelocity(OverScroller scroller) {
		float velocity = 0.0F;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			velocity = scroller.getCurrVelocity();
		return velocity;
	}
}
