/*
 * Shows a share tip bubble anchored to the session detail share menu item, with getDelay returning
 * 200. No target is given to the base rule; instead getTarget looks the view up in the context
 * each time it is called.
 */
package com.dradatro.android.ad.rules;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.view.Window;

import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.ui.behaviour.rules.BubbleRule;
import com.dradatro.android.common.ui.view.bubble.Bubble;
import com.dradatro.android.mountainbike.lite.R;

public final class ShareBubbleRule extends BubbleRule {
    public ShareBubbleRule(Window window, Context context) {
        super(window, null, context, 134217757L);
    }

    @Override
    public final boolean evaluateInternally(LongSparseArray<BehaviourRecord> records) {
        BehaviourRecord shareBubble = records.get(134217757L);
        BehaviourRecord proMode = records.get(251658241L);
        BehaviourRecord autoPause = records.get(419430400L);
        // Example: own count 0, proMode count 3 and autoPause count 0 passes. A proMode count of 2
        // keeps the bubble hidden.
        return shareBubble.getCount() < 1 && proMode.getCount() >= 3 && autoPause.getCount() < 1;
    }

    @Override
    public final Bubble createBubble(Bubble.Builder builder) {
        return builder.setTitle(R.string.share_your_sucesss).setMessage(R.string.show_friends).build();
    }

    @Override
    public final long getDelay() {
        return 200;
    }

    @Override
    public final Long[] getRequestedIds() {
        return new Long[]{Long.valueOf(134217757), Long.valueOf(251658241), Long.valueOf(419430400)};
    }

    @Override
    public final View getTarget() {
        // The context must be an Activity, or this cast throws.
        return ((Activity) this.context).findViewById(R.id.menu_session_detail_share);
    }
}
