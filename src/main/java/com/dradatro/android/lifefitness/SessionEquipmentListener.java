package com.dradatro.android.lifefitness;

import android.content.Context;

import com.lf.api.model.StreamData;
import com.lf.api.model.WorkoutResult;

/**
 * Follows the console's workout as a session: the first stream of a running workout (state 1)
 * asks for a session start, a finished workout (state 3 or 4) asks for its stop, and the workout
 * result or the console's disconnect ends it.
 */
public abstract class SessionEquipmentListener extends BaseEquipmentListener {
  private static final int WORKOUT_STATE_RUNNING = 1;
  private static final int WORKOUT_STATE_FINISHED = 3;
  private static final int WORKOUT_STATE_ABORTED = 4;

  protected final Context context;
  private boolean sessionStarted;

  public SessionEquipmentListener(Context context) {
    this.context = context;
  }

  public abstract void onSessionStarted();

  public abstract void onSessionEnded();

  public abstract void onStartRequested();

  public abstract void onStopRequested();

  @Override
  public void onStreamReceived(StreamData stream) {
    super.onStreamReceived(stream);
    if (stream == null) {
      return;
    }
    int state = stream.getWorkoutState();
    if (state == WORKOUT_STATE_RUNNING && !this.sessionStarted) {
      this.sessionStarted = true;
      onStartRequested();
      onSessionStarted();
    } else if ((state == WORKOUT_STATE_FINISHED || state == WORKOUT_STATE_ABORTED) && this.sessionStarted) {
      onStopRequested();
    }
  }

  @Override
  public void onWorkoutResultReceived(WorkoutResult result) {
    super.onWorkoutResultReceived(result);
    endSession();
  }

  @Override
  public void onDisconnected() {
    super.onDisconnected();
    if (this.sessionStarted) {
      onStopRequested();
    }
    endSession();
  }

  private void endSession() {
    if (this.sessionStarted) {
      this.sessionStarted = false;
      onSessionEnded();
    }
  }
}
