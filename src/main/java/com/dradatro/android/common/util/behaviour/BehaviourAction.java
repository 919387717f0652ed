/*
 * Wraps a behaviour rule as a queue task. The task's duration is the rule's delay, and starting it
 * hands the queue callback to the rule's onSatisfied. Cancelling it destroys the rule, and
 * isBlocking reports the rule's onBackPressed result.
 */
package com.dradatro.android.common.util.behaviour;

import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.queue.QueueTask;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.util.log.LogFacade;

public class BehaviourAction extends QueueTask
{
    final BehaviourRule rule;
    private static final String TAG = BehaviourAction.class.getName();

    public BehaviourAction(BehaviourRule rule)
    {
        this.rule = rule;
        this.duration = rule.getDelay();
    }

    @Override
    public final void cancel()
    {
        this.rule.destroy();
    }

    @Override
    public final boolean isBlocking()
    {
        return this.rule.onBackPressed();
    }

    @Override
    public final void start(TaskQueue.TaskCallback callback)
    {
        // A NullPointerException thrown by the rule is logged here rather than passed on to the
        // queue.
        try {
            this.rule.onSatisfied(callback);
        } catch (NullPointerException npe) {
            LogFacade.error(TAG, "Error during the evalutation of the rule " + this.rule.getClass().getName(), npe);
        }
    }
}
