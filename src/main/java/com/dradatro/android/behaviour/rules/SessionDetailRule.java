/*
 * A behaviour rule bound to one fragment: it is satisfied only while that fragment is attached.
 * When satisfied, it records its ID through BehaviourReporter and finishes the task callback with
 * false; destroy has nothing to release.
 */
package com.dradatro.android.behaviour.rules;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;

/**
 * Counts how often the detail of a just finished session was shown, while its screen is still
 * there.
 */
public final class SessionDetailRule extends BehaviourRule {
    private static final long ID = 16777231L;
    private final Context context;
    private final Fragment fragment;

    public SessionDetailRule(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public Long[] getRequestedIds() {
        return new Long[]{ID};
    }

    @Override
    public boolean evaluateInternally(LongSparseArray<BehaviourRecord> records) {
        // Records are ignored and only the fragment state counts. Once the fragment is detached,
        // isAdded is false, so an evaluation that runs after the screen is gone records nothing.
        return fragment.isAdded();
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
