/*
 * Feeds sensor events into the session state that SessionManager keeps, and takes session time
 * from each sample's own duration rather than from session time events. Heart rate events are
 * recorded directly. Life fitness device readings update distance, speed, calories and duration,
 * and also yield a speed record and, when no heart rate sensor is connected, a heart rate sample.
 * A distance split event fires each time the distance reaches the next multiple past
 * distanceAtLastSplit, which startSession resets to zero.
 */
package com.dradatro.android.goals;

import android.content.Context;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.LifeFitnessData;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.data.SpeedData;
import com.dradatro.android.data.WeatherData;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SessionDistanceEvent;
import com.dradatro.android.events.sensor.SessionTimeEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorUtil;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;
import com.dradatro.android.viewmodel.DradatroViewModel;

public final class SessionSensorHandler extends SessionManager {
    /**
     * Distance at which the last split event was counted; it grows by splitDistance for each split
     * fired.
     */
    private float distanceAtLastSplit = 0.0f;

    public SessionSensorHandler(Context context) {
        super(context);
    }

    @Override
    protected final int applySessionTime(SensorData sensorData) {
        return sensorData.getDuration();
    }

    @Override
    public final void startSession(StartSessionEvent event) {
        super.startSession(event);
        this.distanceAtLastSplit = 0.0f;
    }

    @Override
    public final void onSensorValueReceived(ProcessedSensorEvent<?> event) {
        // Bulk events are ignored, and while a session runs, samples with a negative duration are
        // dropped.
        if (event != null && event.getSensorData() != null && !event.isBulkEvent()) {
            if (this.sessionRunning && event.getSensorData().getDuration() < 0) {
                return;
            }
            switch (event.getSourceCategory()) {
                case HEART_RATE:
                    DradatroViewModel.getInstance().getCurrentSessionViewModel().setHeartRateSensorConnected(true);
                    processHeartRateData((RawHeartRateData) event.getSensorData(), true);
                    return;
                case LIFE_FITNESS:
                    LifeFitnessData lifeFitnessData = (LifeFitnessData) event.getSensorData();
                    onLifeFitnessDataReceived(lifeFitnessData);
                    // the life fitness device only serves as heart rate source if no real heart rate sensor is connected
                    if (!this.currentSession.isHeartRateSensorConnected()) {
                        RawHeartRateData rawHeartRateData = new RawHeartRateData();
                        copySensorData(lifeFitnessData, rawHeartRateData);
                        rawHeartRateData.setHeartRate(lifeFitnessData.getHeartRate());
                        rawHeartRateData.setSourceType(Sensor.SourceType.HEARTRATE_LIFE_FITNESS);
                        processHeartRateData(rawHeartRateData, false);
                    }
                    SpeedData speedData = new SpeedData();
                    copySensorData(lifeFitnessData, speedData);
                    speedData.setSourceType(Sensor.SourceType.SPEED_SENSOR);
                    speedData.setSpeed(lifeFitnessData.getSpeed());
                    // The speed sample goes straight into the session database; there is no
                    // throttling.
                    SessionDatabase.getInstance(this.context).addSpeedData(speedData);
                    return;
                case WEATHER:
                    setWeather((WeatherData) event.getSensorData());
                    return;
                default:
            }
        }
    }

    @Override
    public final void onSessionTimeChanged(SessionTimeEvent event) {
    }

    private void onLifeFitnessDataReceived(LifeFitnessData lifeFitnessData) {
        // A distance of -1 skips all session updates here, but the caller still builds the heart
        // rate and speed records.
        if (lifeFitnessData.getDistance() != -1.0f) {
            float distance = lifeFitnessData.getDistance();
            this.currentSession.updateDistance(distance);
            this.currentSession.updateSpeed(lifeFitnessData.getSpeed());
            this.currentSession.updateCalories(lifeFitnessData.getCalories());
            this.currentSession.updateDuration((long) lifeFitnessData.getDuration(), null);
            // At most one split fires per sample. Example: with splitDistance 1000 and the last
            // split at 0, a reading of 2100 fires one event with 2100 and moves the mark to 1000,
            // so the next reading of 2000 or more fires again.
            if (distance >= this.distanceAtLastSplit + this.splitDistance) {
                int roundedDistance = Math.round(distance);
                EventManager.getInstance().fireAsync(new SessionDistanceEvent(roundedDistance));
                fireDistanceEvent(roundedDistance);
                this.distanceAtLastSplit += this.splitDistance;
            }
            postDashboardUpdate();
        }
    }

    @Override
    protected final void processHeartRateData(RawHeartRateData rawHeartRateData, boolean fromHeartRateSensor) {
        if (rawHeartRateData != null) {
            if (this.sessionRunning && rawHeartRateData.getHeartRate() >= 0) {
                // Sensor details are saved on the first real sensor sample; finally marks the
                // sensor as tracked even if the lookup fails, so it is not retried.
                if (!this.currentSession.isHrSensorTracked() && fromHeartRateSensor) {
                    try {
                        String vendor = SensorUtil.getVendorForSensor(rawHeartRateData.getSourceType(), Sensor.SourceCategory.HEART_RATE);
                        String sensorName = SensorUtil.getNameForSensor(rawHeartRateData.getSourceType(), Sensor.SourceCategory.HEART_RATE, null);
                        String connectionType = SensorUtil.getConnectionTypeForSensor(rawHeartRateData.getSourceType(), Sensor.SourceCategory.HEART_RATE, DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().preferredDeviceAddress.get());
                        String firmwareVersion = SensorUtil.getFirmwareVersionForSensor(rawHeartRateData.getSourceType(), Sensor.SourceCategory.HEART_RATE);
                        SessionDatabase.getInstance(this.context).saveSensorInfo(this.currentSession.internalSessionId.get().intValue(), vendor, sensorName, connectionType, firmwareVersion, Sensor.SourceCategory.HEART_RATE, rawHeartRateData.getBatteryStatus());
                    } catch (Exception e) {
                        LogFacade.error("dradatro", "error setting sensor manufacturer", e);
                    } finally {
                        this.currentSession.setHrSensorTracked(true, true);
                    }
                }
                int duration = rawHeartRateData.getDuration();
                int distance = this.currentSession.distance.get().intValue();
                int sessionId = this.currentSession.internalSessionId.get().intValue();
                // store at most one sample every 5 seconds, but always a zero heart rate
                if (Math.round((rawHeartRateData.getTimestamp() - this.lastHeartRateTimestamp) / 1000.0f) >= 5 || rawHeartRateData.getHeartRate() == 0) {
                    HeartRateDataNew heartRateData = new HeartRateDataNew(rawHeartRateData.getHeartRate(), rawHeartRateData.getTimestamp(), duration, distance, sessionId);
                    SessionDatabase.getInstance(this.context).addHeartRateData(heartRateData);
                    this.lastHeartRateTimestamp = heartRateData.getTimestamp();
                    processHeartRateSample(heartRateData);
                    this.currentSession.updateHrStatistics(heartRateData);
                }
            }
            // Runs for every non-null sample, even when no session is running or the rate is
            // negative. The average is hrWeightedSum divided by hrTimeSum, truncated to an int,
            // and is 0 while hrTimeSum is 0.
            int heartRate = rawHeartRateData.getHeartRate();
            int maxRate = this.maxHeartRate;
            this.currentSession.updateHeartRate(heartRate, maxRate, (int) (this.hrTimeSum > 0.0d ? this.hrWeightedSum / this.hrTimeSum : 0.0d));
        }
    }
}
