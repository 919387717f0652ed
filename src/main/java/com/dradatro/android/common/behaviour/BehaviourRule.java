package com.dradatro.android.common.behaviour;

import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.queue.TaskQueue;

/**
 * A rule on the recorded behaviours (see BehaviourReporter): when it holds, its action (a bubble,
 * a dialog, an ad) is queued on the activity and run after the rule's delay.
 */
public abstract class BehaviourRule {

    /**
     * Behaviour ids whose records the rule needs besides the reported one; none unless a rule
     * names them.
     */
    public Long[] getRequestedIds() {
        return new Long[0];
    }

    protected abstract boolean evaluateInternally(LongSparseArray<BehaviourRecord> records);

    /**
     * Shows what the rule stands for; the callback is told when it is done.
     */
    public abstract void onSatisfied(TaskQueue.TaskCallback callback);

    public boolean evaluate(LongSparseArray<BehaviourRecord> records) {
        return evaluateInternally(records);
    }

    /**
     * Milliseconds to wait before onSatisfied.
     */
    public long getDelay() {
        return 0;
    }

    /**
     * True when the rule's action is on screen and closes on back.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Removes whatever the rule put on screen.
     */
    public void destroy() {
    }
}
