/*
 * Answers each ConsoleObserver callback it overrides by logging the event name and any argument
 * under a per-class tag, so subclasses override only the events they act on. The tag is fixed once
 * in the constructor from the runtime class, so log lines carry the concrete subclass name. No
 * state besides the tag is kept, and no callback here acts on the equipment or the connection.
 */
package com.dradatro.android.lifefitness;

import com.lf.api.ConsoleObserver;
import com.lf.api.model.WorkoutInfo;
import com.lf.api.model.WorkoutResult;
import com.lf.api.model.StreamData;
import com.dradatro.android.common.util.log.LogFacade;

import java.util.List;

public abstract class BaseEquipmentListener implements ConsoleObserver {
  /**
   * Set from getClass() at construction, so it holds the concrete subclass's simple name rather
   * than this base class's name.
   */
  protected final String LIFE_FITNESS_TAG;

  public BaseEquipmentListener() {
    String className = getClass().getSimpleName();
    // Anonymous subclasses have an empty simple name, so all of them share the fallback tag.
    if (className == null || className.length() == 0) {
      className = "LF_anonym";
    }
    this.LIFE_FITNESS_TAG = className;
  }

  @Override
  public void onAutoLoginRequest() {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onAutoLoginRequest");
  }

  @Override
  public void onConnected() {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onConnected");
  }

  @Override
  public void onConnection() {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onConnection");
  }

  @Override
  public void onConsoleMaxInclineReceived(double maxIncline) {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onConsoleMaxInclineRecieved:" + maxIncline);
  }

  @Override
  public void onConsoleMaxTimeReceived(int maxTime) {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onConsoleMaxTimeReceived: " + maxTime);
  }

  @Override
  public void onConsoleUnitsReceived(byte units) {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onConsoleUnitsReceived:" + units);
  }

  @Override
  public void onDisconnected() {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onDisconnected");
  }

  @Override
  public void onDisplaySettingsRequest() {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onDisplaySettingsRequest:");
  }

  /**
   * Logs only the event name; a subclass that needs the exception must override this, as
   * EquipmentObserver does.
   */
  @Override
  public void onError(Exception e) {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onError");
  }

  @Override
  public void onInit() {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onInit");
  }

  /**
   * Returns null, so unless a subclass overrides this, no preset list is handed to the library.
   */
  @Override
  public List<WorkoutInfo> onSendingWorkoutPreset() {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onSendingWorkoutPreset");
    return null;
  }

  @Override
  public void onSetWorkoutInclineAckReceived(boolean success) {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onSetWorkoutInclineAckReceived:" + success);
  }

  @Override
  public void onSetWorkoutLevelAckReceived(boolean success) {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onSetWorkoutLevelAckReceived:" + success);
  }

  @Override
  public void onSetWorkoutThrAckReceived(boolean success) {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onSetWorkoutThrAckReceived:" + success);
  }

  @Override
  public void onSetWorkoutWattsAckReceived(boolean success) {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onSetWorkoutWattsAckReceived:" + success);
  }

  @Override
  public void onShowConsoleMessageAckReceived(boolean success) {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onShowConsoleMessageAckReceived:" + success);
  }

  /**
   * Logs the whole StreamData through its toString; EquipmentObserver overrides this to turn the
   * stream into app data.
   */
  @Override
  public void onStreamReceived(StreamData stream) {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onStreamReceived:" + stream);
  }

  @Override
  public void onWorkoutPaused() {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onWorkoutPaused");
  }

  @Override
  public void onWorkoutPresetSent(int presetCRC) {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onWorkoutPresetSent:" + presetCRC);
  }

  @Override
  public void onWorkoutResultReceived(WorkoutResult result) {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onWorkoutResultReceived:" + result);
  }

  @Override
  public void onWorkoutResume() {
    LogFacade.info(this.LIFE_FITNESS_TAG, "onWorkoutResume");
  }
}
