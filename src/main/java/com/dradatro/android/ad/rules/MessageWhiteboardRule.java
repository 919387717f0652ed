/*
 * Shows queued whiteboard messages once the session screen is idle. evaluateInternally requires
 * the session control fragment to be out of its countdown, an existing current-session view model
 * with no running session, and pending messages. onSatisfied then hands the task callback to the
 * whiteboard so it can show the messages in its activity.
 */
package com.dradatro.android.ad.rules;

import android.app.Activity;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.ui.activities.MessageWhiteBoardActivity;
import com.dradatro.android.common.util.MessageWhiteBoard;
import com.dradatro.android.fragments.bolt.SessionControlFragment;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.viewmodel.DradatroViewModel;

public final class MessageWhiteboardRule extends BehaviourRule {
    SessionControlFragment sessionControlFragment;

    public MessageWhiteboardRule(SessionControlFragment sessionControlFragment) {
        this.sessionControlFragment = sessionControlFragment;
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final boolean evaluateInternally(LongSparseArray<BehaviourRecord> record) {
        // The null check comes before isSessionRunning, so a missing view model yields false
        // instead of being dereferenced.
        return !this.sessionControlFragment.isInCountdown() && DradatroViewModel.getInstance().getExistingCurrentSessionViewModel() != null && !DradatroViewModel.getInstance().getExistingCurrentSessionViewModel().isSessionRunning() && MessageWhiteBoard.getInstance().hasMessages();
    }

    @Override
    public final void onSatisfied(TaskQueue.TaskCallback taskCallback) {
        Activity parentActivity = this.sessionControlFragment.getActivity();
        // A detached or finishing activity cannot show the messages, so the task finishes with
        // true straight away.
        if (parentActivity != null && !parentActivity.isFinishing()) {
            DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.PHONE_ATTENTION);
            MessageWhiteBoard.getInstance().showMessages(parentActivity, MessageWhiteBoardActivity.class, taskCallback);
            return;
        }
        taskCallback.onFinished(true);
    }
}
