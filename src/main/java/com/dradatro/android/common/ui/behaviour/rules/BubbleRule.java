package com.dradatro.android.common.ui.behaviour.rules;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.ui.view.bubble.Bubble;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;

/**
 * A behaviour rule whose action is a tip bubble at a view of the window. Showing the bubble
 * records the rule's bubble id, so rules can count how often it was shown.
 */
public abstract class BubbleRule extends BehaviourRule {
    protected final Window window;
    protected final View target;
    protected final Context context;
    private final long bubbleId;
    private Bubble bubble;

    public BubbleRule(Window window, View target, Context context, long bubbleId) {
        this.window = window;
        this.target = target;
        this.context = context;
        this.bubbleId = bubbleId;
    }

    /**
     * The bubble to show, built with the given builder; null shows none.
     */
    public abstract Bubble createBubble(Bubble.Builder builder);

    /**
     * The view the bubble points at.
     */
    public View getTarget() {
        return target;
    }

    @Override
    public void onSatisfied(final TaskQueue.TaskCallback callback) {
        bubble = createBubble(new Bubble.Builder(context));
        if (bubble == null) {
            callback.onFinished(false);
            return;
        }
        BehaviourReporter.recordBehaviour(bubbleId, context);
        bubble.show(window, getTarget(), new Runnable() {
            @Override
            public void run() {
                callback.onFinished(true);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        if (bubble != null && bubble.isShowing()) {
            bubble.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        if (bubble != null) {
            bubble.dismiss();
        }
    }
}
