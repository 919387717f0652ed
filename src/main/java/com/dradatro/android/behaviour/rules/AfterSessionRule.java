/*
 * A behaviour rule with no condition: evaluateInternally returns true whatever records hold. Each
 * evaluation therefore reaches onSatisfied, which records the rule's ID through BehaviourReporter
 * and finishes the callback with false.
 */
package com.dradatro.android.behaviour.rules;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;

/**
 * Counts finished sessions: every session shown after it was recorded adds one to the session count that other rules read.
 */
public final class AfterSessionRule extends BehaviourRule {
    private static final long ID = 16777217L;
    private final Context context;

    public AfterSessionRule(Context context) {
        this.context = context;
    }

    @Override
    public Long[] getRequestedIds() {
        return new Long[]{ID};
    }

    @Override
    public boolean evaluateInternally(LongSparseArray<BehaviourRecord> records) {
        // Records are ignored and there is no per-day limit as in AfterSessionActivityRule, so
        // every evaluation leads to another recording.
        return true;
    }

    @Override
    public void onSatisfied(TaskQueue.TaskCallback callback) {
        BehaviourReporter.recordBehaviour(ID, context);
        callback.onFinished(false);
    }

    @Override
    public void destroy() {
    }
}
