// Stand-in for the Life Fitness SDK: what an app registers with the EquipmentManager to hear from the console.
package com.lf.api;

import com.lf.api.model.StreamData;
import com.lf.api.model.WorkoutInfo;
import com.lf.api.model.WorkoutResult;

import java.util.List;

public interface ConsoleObserver {

    void onAutoLoginRequest();

    void onConnected();

    void onConnection();

    void onConsoleMaxInclineReceived(double maxIncline);

    void onConsoleMaxTimeReceived(int maxTime);

    void onConsoleUnitsReceived(byte units);

    void onDisconnected();

    void onDisplaySettingsRequest();

    void onError(Exception e);

    void onInit();

    /**
     * @return the presets offered to the console, or null for none
     */
    List<WorkoutInfo> onSendingWorkoutPreset();

    void onSetWorkoutInclineAckReceived(boolean success);

    void onSetWorkoutLevelAckReceived(boolean success);

    void onSetWorkoutThrAckReceived(boolean success);

    void onSetWorkoutWattsAckReceived(boolean success);

    void onShowConsoleMessageAckReceived(boolean success);

    void onStreamReceived(StreamData stream);

    void onWorkoutPaused();

    void onWorkoutPresetSent(int presetCRC);

    void onWorkoutResultReceived(WorkoutResult result);

    void onWorkoutResume();
}
