/*
 * Shared base for watch connections. Outgoing app state is turned into CommunicationBean objects
 * and passed to the subclass's sendData. Incoming bytes or beans from a watch are decoded and
 * dispatched as commands to the AppcessoryCommunicationDelegate. onConnectionEstablished sets that
 * delegate and registers this control under its type, and commands that arrive before then are
 * dropped. disconnect runs the subclass's onDestroy before it unregisters the control, and
 * destroyWatchApp follows the same steps.
 */
package com.dradatro.android.remoteControl.smartwatch;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dradatro.android.remoteControl.AppcessoryCommunicationDelegate;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.remoteControl.smartwatch.beans.CommunicationBean;
import com.dradatro.android.remoteControl.smartwatch.beans.CommunicationBeanWatchData;
import com.dradatro.android.remoteControl.smartwatch.beans.VibrationPattern;

import java.util.List;

/**
 * A watch that talks to the app in CommunicationBeans: what the app publishes becomes a bean for
 * sendData, and the commands a watch sends are carried out through the delegate.
 */
public abstract class BaseAppcessoryImplementation implements AppcessoryInterface {
    /**
     * Uses this base class's simple name, so every subclass logs under one tag, and each message
     * carries the type instead.
     */
    private static final String TAG = BaseAppcessoryImplementation.class.getSimpleName();

    protected final Context context;
    /**
     * Stays null until onConnectionEstablished, and onDataReceived drops commands while it is
     * null.
     */
    protected AppcessoryCommunicationDelegate delegate;

    protected BaseAppcessoryImplementation(Context context) {
        this.context = context;
    }

    protected abstract AppcessoryType getType();

    protected abstract void sendData(CommunicationBean bean);

    /**
     * The watch asks to open the app on the phone.
     */
    protected abstract void startPhoneApp(String nodeId, CommunicationBean bean);

    protected abstract void setReminder(long timeInMillis);

    protected abstract void onDestroy();

    /**
     * @return whether a session stopped from the watch skips the additional info screen
     */
    protected abstract boolean shouldSkipAdditionalInfoActivity();

    @Override
    public void onConnectionEstablished(AppcessoryCommunicationDelegate delegate) {
        // Stored before registering, so command dispatch in onDataReceived can use it as soon as
        // the control is known.
        this.delegate = delegate;
        delegate.addControl(getType(), this);
    }

    @Override
    public void publishData(RemoteControlSessionData data, ScreenState screenState) {
        // Each call sends a full snapshot; when data is null the bean still carries the screen
        // state alone.
        sendData(CommunicationBean.create(data, screenState));
    }

    @Override
    public void publishImage(byte[] imageBlob) {
        // This bean carries only the image, and all other fields stay null.
        CommunicationBean bean = new CommunicationBean();
        bean.setImage(imageBlob);
        sendData(bean);
    }

    @Override
    public void publishGpsTrace(Location location) {
    }

    @Override
    public void publishText(String text) {
        CommunicationBean bean = new CommunicationBean();
        bean.setText(text);
        sendData(bean);
    }

    @Override
    public void publishVibration(List<VibrationPattern> patterns, int repetition) {
        sendData(CommunicationBean.createVibration(patterns, repetition));
    }

    @Override
    public void publishAlive(long msgID) {
    }

    @Override
    public void disconnect() {
        // Subclass cleanup runs first, and the control is unregistered only if a delegate was ever
        // set.
        onDestroy();
        if (delegate != null) {
            delegate.removeControl(getType());
        }
    }

    @Override
    public void destroyWatchApp() {
        // Follows the same steps as disconnect.
        disconnect();
    }

    protected void onDataReceived(String nodeId, byte[] data) {
        // Bytes that cannot be decoded give a null bean, which the overload below ignores.
        onDataReceived(nodeId, CommunicationBean.fromParcelableBytes(data));
    }

    /**
     * Carries out the command of a watch's bean. Beans without a command, like status reports,
     * change nothing here.
     */
    protected void onDataReceived(String nodeId, CommunicationBean bean) {
        // This check also guards the switch below, which unboxes the Integer action and would fail
        // on null.
        if (bean == null || bean.getAction() == null || delegate == null) {
            return;
        }
        Log.i(TAG, "command from " + getType() + ": " + bean.getAction());
        CommunicationBeanWatchData watchData = bean.getWatchData();
        // Values outside the known actions reach default and change nothing.
        switch (bean.getAction()) {
            case CommunicationBean.ACTION_START_APP:
                startPhoneApp(nodeId, bean);
                break;
            case CommunicationBean.ACTION_START_SESSION:
                startSession(nodeId, watchData);
                break;
            case CommunicationBean.ACTION_PAUSE_SESSION:
                delegate.onPauseSession();
                break;
            case CommunicationBean.ACTION_RESUME_SESSION:
                delegate.onResumeSession();
                break;
            case CommunicationBean.ACTION_STOP_SESSION:
                delegate.onStopSession(shouldSkipAdditionalInfoActivity());
                break;
            case CommunicationBean.ACTION_REFRESH_SCREEN:
                delegate.requestRefreshScreen();
                break;
            case CommunicationBean.ACTION_SAVE_SESSION:
                if (watchData != null && watchData.getSportId() != null) {
                    // A sport id is required, and a missing segment becomes 0, so sport 3 with no
                    // segment is saved as (3, 0).
                    delegate.saveSessionExternal(watchData.getSportId(), watchData.getSegment() != null ? watchData.getSegment() : 0);
                }
                break;
            case CommunicationBean.ACTION_SET_REMINDER:
                // Without a reminder time, no reminder is set.
                if (watchData != null && watchData.getReminderTime() != null) {
                    setReminder(watchData.getReminderTime());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hook for subclasses; this base version ignores the node id and watch data and only starts
     * the session.
     */
    protected void startSession(String nodeId, CommunicationBeanWatchData watchData) {
        delegate.onStartSession();
    }
}
