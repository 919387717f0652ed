/*
 * A behaviour rule that asks for a single record ID, checks that record's timestamp against the
 * current date in evaluateInternally, and, when satisfied, records the same ID through
 * BehaviourReporter and finishes the task callback with false.
 */
package com.dradatro.android.behaviour.rules;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;

/**
 * Counts the days on which the user finished a session (at most one record a day).
 */
public final class AfterSessionActivityRule extends BehaviourRule {
    private static final long ID = 16777218L;
    private final Context context;

    public AfterSessionActivityRule(Context context) {
        this.context = context;
    }

    @Override
    public Long[] getRequestedIds() {
        return new Long[]{ID};
    }

    @Override
    public boolean evaluateInternally(LongSparseArray<BehaviourRecord> records) {
        BehaviourRecord record = records.get(ID);
        // No record, or a count of 0, means the behaviour was never recorded, so the first
        // evaluation is always satisfied.
        if (record == null || record.getCount() == 0) {
            return true;
        }
        java.util.Calendar last = java.util.Calendar.getInstance();
        last.setTimeInMillis(record.getTimestamp());
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Both calendars use the default time zone. For example, a last record at 23:50 on day 100
        // and a check at 00:10 on day 101 gives true, while two times on day 100 give false. The
        // year test keeps day 100 of last year from matching today.
        return last.get(java.util.Calendar.YEAR) != now.get(java.util.Calendar.YEAR) || last.get(java.util.Calendar.DAY_OF_YEAR) != now.get(java.util.Calendar.DAY_OF_YEAR);
    }

    @Override
    public void onSatisfied(TaskQueue.TaskCallback callback) {
        BehaviourReporter.recordBehaviour(ID, context);
        // The callback is finished synchronously, right after the recording call.
        callback.onFinished(false);
    }

    @Override
    public void destroy() {
    }
}
