/*
 * Shows a colored-traces tip bubble for the given view, keyed by the record id it hands to the
 * base rule. The rule is satisfied only while that same record, the only one it requests, has a
 * count below one.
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

public final class ColoredTracesBubbleRule extends BubbleRule {
    public ColoredTracesBubbleRule(Window window, View targetView, Context context) {
        super(window, targetView, context, 134217759L);
    }

    @Override
    public final boolean evaluateInternally(LongSparseArray<BehaviourRecord> records) {
        BehaviourRecord coloredTracesBubble = records.get(134217759L);
        // A count of 0 passes; a count of 1 or more keeps the bubble hidden.
        return coloredTracesBubble.getCount() < 1;
    }

    @Override
    public final Bubble createBubble(Bubble.Builder builder) {
        return builder.setTitle(R.string.live_in_color).setMessage(R.string.adjust_colored_traces).build();
    }

    @Override
    public final Long[] getRequestedIds() {
        return new Long[]{Long.valueOf(134217759)};
    }
}
