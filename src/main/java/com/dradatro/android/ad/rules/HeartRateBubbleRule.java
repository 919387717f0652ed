/*
 * Shows a heart-rate monitor tip bubble, with getDelay returning 200, based on three requested
 * records. The bubble needs no counted sensor connects, no counted record 369098752, and a session
 * count that is a multiple of five.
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

public final class HeartRateBubbleRule extends BubbleRule {
    public HeartRateBubbleRule(Window window, View targetView, Context context) {
        super(window, targetView, context, 134217764L);
    }

    @Override
    public final boolean evaluateInternally(LongSparseArray<BehaviourRecord> records) {
        BehaviourRecord sensorConnects = records.get(117440548L);
        BehaviourRecord sessionCount = records.get(134217754L);
        BehaviourRecord autoPause = records.get(369098752L);
        // The modulo check passes at session counts 0, 5, 10 and so on. With no sensor connects
        // and no autoPause count, a session count of 7 fails and 10 passes.
        return sensorConnects.getCount() < 1 && autoPause.getCount() < 1 && sessionCount.getCount() % 5 == 0;
    }

    @Override
    public final Bubble createBubble(Bubble.Builder builder) {
        return builder.setTitle(R.string.heart_rate).setMessage(R.string.get_a_dradatro_heart_rate_monitor).build();
    }

    @Override
    public final long getDelay() {
        return 200;
    }

    @Override
    public final Long[] getRequestedIds() {
        return new Long[]{Long.valueOf(117440548), Long.valueOf(134217754), Long.valueOf(369098752)};
    }
}
