/*
 * Shows a one-time tip bubble about auto pause, anchored to the given window and view. The id
 * passed to the superclass is the same tip-shown id that evaluateInternally reads, and the tip
 * appears only once a second behaviour count reaches 10.
 */
package com.dradatro.android.ad.rules;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.view.Window;

import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.ui.behaviour.rules.BubbleRule;
import com.dradatro.android.common.ui.view.bubble.Bubble;
import com.dradatro.android.mountainbike.lite.R;

public final class AutoPauseTipRule extends BubbleRule
{
	public AutoPauseTipRule(final Window window, final View targetView, final Context context)
	{
		super(window, targetView, context, 134217755L);
	}

	public final Bubble createBubble(final Bubble.Builder builder)
	{
		return builder.setTitle(R.string.try_auto_pause).setMessage(R.string
				.no_more_manual_pauses).build();
	}

	public final boolean evaluateInternally(final LongSparseArray<BehaviourRecord> longSparseArray)
	{
		BehaviourRecord autoPauseTipShown = longSparseArray.get(134217755L);
		BehaviourRecord ppSessions = longSparseArray.get(385875968L);
		// True only while the tip count is 0 and the other count is at least 10. Counts 0 and 10
		// pass; 1 and 50, or 0 and 9, do not.
		return autoPauseTipShown.getCount() < 1L && ppSessions.getCount() >= 10L;
	}

	public final Long[] getRequestedIds()
	{
		return new Long[] {134217755L, 385875968L};
	}
}
