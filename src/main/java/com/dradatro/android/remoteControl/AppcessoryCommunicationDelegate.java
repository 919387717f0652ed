package com.dradatro.android.remoteControl;

import com.dradatro.android.remoteControl.AppcessoryInterface.AppcessoryType;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;

/**
 * What a remote control may ask of the app: register itself, read the session's state and start,
 * pause, resume, stop or save the session.
 */
public interface AppcessoryCommunicationDelegate {

    void addControl(AppcessoryType control, AppcessoryInterface interf);

    void removeControl(AppcessoryType control);

    boolean isGpsSignalAvailable();

    ScreenState getCurrentScreenState();

    void onStartSession();

    void onPauseSession();

    void onResumeSession();

    void onStopSession(boolean skipAdditionalInfos);

    void requestRefreshScreen();

    boolean isSessionRunning();

    boolean isSessionPaused();

    boolean isHeartRateAvailable();

    boolean isCurrentHistorySessionNew();

    void saveSessionExternal(int sportType, int segment);
}
