/*
 * Turns each non-null StreamData from the console into a LifeFitnessData sample. It scales the raw
 * fields, stamps the sample with the current time and the subclass's source type, and passes it to
 * the subclass's onDataReceived. Subclasses supply only the source type and that sink.
 */
package com.dradatro.android.lifefitness;

import com.lf.api.model.StreamData;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.LifeFitnessData;
import com.dradatro.android.sensor.Sensor;

public abstract class EquipmentObserver extends BaseEquipmentListener {
  public abstract Sensor.SourceType getSourceType();

  public abstract void onDataReceived(LifeFitnessData lifeFitnessData);

  @Override
  public void onStreamReceived(StreamData streamData) {
    LogFacade.info(LIFE_FITNESS_TAG, "EquipmentObserver::onStreamReceived: " + streamData);
    if (streamData != null) {
      // One clock read serves both timestamps, so the two are always equal.
      long currentTimeMillis = System.currentTimeMillis();
      LifeFitnessData lifeFitnessData = new LifeFitnessData();
      // Conversions: distance is multiplied by 10 and speed divided by 10 (125 gives 12.5).
      // Seconds become milliseconds (90.5 gives 90500), climb is divided by 100 and rounded half
      // up (250 gives 3), heart rate is rounded (72.6 gives 73) and calories are truncated.
      lifeFitnessData.setDistance((float) streamData.getAccumulatedDistance() * 10.0f);
      lifeFitnessData.setSensorTimestamp(currentTimeMillis);
      lifeFitnessData.setSourceType(getSourceType());
      lifeFitnessData.setTimestamp(currentTimeMillis);
      lifeFitnessData.setHeartRate((int) Math.round(streamData.getCurrentHeartRate()));
      lifeFitnessData.setSpeed(((float) streamData.getCurrentSpeed()) / 10.0f);
      lifeFitnessData.setDuration((int) (streamData.getElapsedSeconds() * 1000.0d));
      lifeFitnessData.setCalories((int) streamData.getAccumulatedCalories());
      lifeFitnessData.setElevationGained((int) Math.round(streamData.getAccumulatedDistanceClimbed() / 100.0d));
      onDataReceived(lifeFitnessData);
      LogFacade.info(LIFE_FITNESS_TAG, "EquipmentObserver::lifeFitnessData -> send: " + lifeFitnessData);
    }
  }

  @Override
  public void onError(Exception e) {
    LogFacade.error(LIFE_FITNESS_TAG, "EquipmentObserver::onError: " + e.getMessage(), e);
  }

  @Override
  public void onConnected() {
    LogFacade.info(LIFE_FITNESS_TAG, "EquipmentObserver::onConnected");
  }
}
