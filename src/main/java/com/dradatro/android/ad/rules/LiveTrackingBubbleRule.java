/*
 * Shows a live-tracking tip bubble, with getDelay returning 200, keyed by record 134217756. It
 * also reads that record as its own shown count, alongside a session count and record 402653184.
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

public final class LiveTrackingBubbleRule extends BubbleRule {
    public LiveTrackingBubbleRule(Window window, View targetView, Context context) {
        super(window, targetView, context, 134217756L);
    }

    @Override
    public final boolean evaluateInternally(LongSparseArray<BehaviourRecord> records) {
        BehaviourRecord liveTracking = records.get(134217756L);
        BehaviourRecord sessionCount = records.get(134217754L);
        BehaviourRecord autoPause = records.get(402653184L);
        // Example: own count 0, autoPause count 0 and session count 2 passes. A session count of
        // 1, or an own count of 1 or more, keeps the bubble hidden.
        return liveTracking.getCount() < 1 && autoPause.getCount() < 1 && sessionCount.getCount() >= 2;
    }

    @Override
    public final Bubble createBubble(Bubble.Builder builder) {
        return builder.setTitle(R.string.live_tracking).setMessage(R.string.use_live_tracking).build();
    }

    @Override
    public final long getDelay() {
        return 200;
    }

    @Override
    public final Long[] getRequestedIds() {
        return new Long[]{Long.valueOf(134217756), Long.valueOf(134217754), Long.valueOf(402653184)};
    }
}
