/*
 * Offers to restore a recoverable session from SessionRecovery data through a two-step dialog
 * tagged "recovery". evaluateInternally passes only when the fragment has an activity, no session
 * is running and the stored info is recoverable. onSatisfied builds two listeners. dialogListener
 * answers the first question and, on yes, turns the same dialog into a run-time question handled
 * by restoreListener, which fires a StartSessionEvent. The dialog is kept in a field so destroy
 * can dismiss it.
 */
package com.dradatro.android.ad.rules;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.fragments.BaseDialogFragment;
import com.dradatro.android.fragments.MessageDialogFragment;
import com.dradatro.android.fragments.bolt.SessionControlFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.SessionRecovery;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.converter.TIMEFORMAT;

public class SessionRecoveryRule extends BehaviourRule {
    private static final String LOG_TAG = SessionRecoveryRule.class.getName();
    private MessageDialogFragment.DialogListener restoreListener;
    private MessageDialogFragment.DialogListener dialogListener;
    private MessageDialogFragment recoveryDialog;
    private SessionControlFragment sessionControlFragment;

    public SessionRecoveryRule(SessionControlFragment sessionControlFragment) {
        this.sessionControlFragment = sessionControlFragment;
    }

    @Override
    public boolean evaluateInternally(LongSparseArray<BehaviourRecord> longSparseArray) {
        boolean sessionRunning;
        final CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        FragmentActivity activity = this.sessionControlFragment.getActivity();
        if (activity != null) {
            SessionRecovery.Info info = SessionRecovery.getInfo(activity.getApplicationContext());
            sessionRunning = currentSessionViewModel.isSessionRunning();
            boolean isRecoverable = info.isRecoverable();
            if (!sessionRunning && isRecoverable) {
                return true;
            }
        }
        // Every other case, including a detached fragment, returns false through the reused local.
        sessionRunning = false;
        return sessionRunning;
    }

    @Override
    public void onSatisfied(final TaskQueue.TaskCallback taskCallback) {
        // Reusing a dialog already added under the tag avoids showing a second copy; the listeners
        // are still reattached to it below.
        this.recoveryDialog = (MessageDialogFragment) this.sessionControlFragment.getFragmentManager().findFragmentByTag("recovery");
        final Context applicationContext = this.sessionControlFragment.getActivity().getApplicationContext();
        final SessionRecovery.Info info = SessionRecovery.getInfo(applicationContext);
        if (info.isRecoverable()) {
            this.dialogListener = new MessageDialogFragment.DialogListener() {
                @Override
                public final void onDismissed() {
                    // The negative path does not call the task callback itself; only this handler
                    // reports the task as finished.
                    taskCallback.onFinished(true);
                }

                @Override
                public final void onNegativeClick(MessageDialogFragment dialog) {
                    DialogUtils.dismissFragment(dialog);
                    Context context = applicationContext;
                    int sessionId = info.getSessionId();
                    // The stored session is rewritten with its own workout type and subtype, read
                    // back from the database by the recovered id.
                    WorkoutType session = SessionDatabase.getInstance(context).getSession(sessionId);
                    SessionDatabase.getInstance(context).updateSessionType(sessionId, session.getWorkoutType(), session.getSubType());
                    sessionControlFragment.setDefaultStatusRemoteControl();
                }

                @Override
                public final void onPositiveClick(MessageDialogFragment dialog) {
                    Long startTime = info.getStartTime();
                    // Elapsed time is the current time minus the stored start, in milliseconds.
                    // For example, a start 90,000 ms ago gives 90,000 before it is formatted as
                    // hh:mm:ss.
                    CharSequence elapsedTime = TIMEFORMAT.formatValue(System.currentTimeMillis() - startTime, "hh:mm:ss");
                    String restoreTimeText = applicationContext.getString(R.string.restore_session_time, elapsedTime.toString());
                    dialog.updateContent(applicationContext.getString(R.string.session_recovery_title), restoreTimeText, applicationContext.getString(R.string.yes), applicationContext.getString(R.string.no));
                    // The field is read at click time, so restoreListener, which is assigned after
                    // this listener is built, is already set. From here on the same dialog answers
                    // to it.
                    dialog.setListener(restoreListener);
                }
            };
            // Both answers restart the session from the stored session id. Yes sets
            // useTimeAsRunTime to true and No sets it to false; both report the task finished
            // here.
            this.restoreListener = new MessageDialogFragment.DialogListener() {
                // Nothing is reported on dismissal, because both buttons finish the task
                // themselves.
                @Override
                public final void onDismissed() {
                }

                @Override
                public final void onNegativeClick(MessageDialogFragment dialog) {
                    startSession(false);
                    DialogUtils.dismissFragment(dialog);
                    taskCallback.onFinished(true);
                }

                @Override
                public final void onPositiveClick(MessageDialogFragment dialog) {
                    startSession(true);
                    DialogUtils.dismissFragment(dialog);
                    taskCallback.onFinished(true);
                }

                private void startSession(boolean useTimeAsRunTime) {
                    StartSessionEvent startSessionEvent = new StartSessionEvent(info.getWorkoutType(), info.getSubType());
                    startSessionEvent.setUseTimeAsRunTime(useTimeAsRunTime);
                    startSessionEvent.setRecoverFromId(info.getSessionId());
                    EventManager.getInstance().fire(startSessionEvent);
                }
            };
            if (this.recoveryDialog == null) {
                this.recoveryDialog = BaseDialogFragment.createInstance(MessageDialogFragment.class, 0, applicationContext.getString(R.string.session_recovery_title), applicationContext.getString(R.string.restore_session), applicationContext.getString(R.string.yes), applicationContext.getString(R.string.no), true);
                try {
                    // A dialog the fragment is already showing, or a running countdown, takes
                    // precedence: the task finishes with true and no recovery dialog is shown.
                    if (this.sessionControlFragment.isDialogshown() || this.sessionControlFragment.isInCountdown()) {
                        taskCallback.onFinished(true);
                        return;
                    }
                    this.recoveryDialog.show(this.sessionControlFragment.getFragmentManager(), "recovery");
                } catch (IllegalStateException e) {
                    // show throws IllegalStateException when the fragment manager has already
                    // saved its state; the task is then finished with true.
                    Logger.error(LOG_TAG, "Error when showing dialog to resume session", e);
                    taskCallback.onFinished(true);
                }
            }
            this.recoveryDialog.setListener(this.dialogListener);
            // The dialog is not cancelable, so back presses and outside touches cannot close it;
            // only the buttons move the flow on.
            this.recoveryDialog.setCancelable(false);
        }
    }

    @Override
    public void destroy() {
        if (this.recoveryDialog != null) {
            // dismissAllowingStateLoss still works after the host has saved its state, where a
            // plain dismiss would throw.
            this.recoveryDialog.dismissAllowingStateLoss();
        }
    }
}
