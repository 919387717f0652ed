/*
 * Derives auto-pause samples from a speed and cadence sensor. It observes that sensor and turns
 * each published sample into an AutoPauseEvent carrying the sample's timestamp, sensor timestamp
 * and speed, with the flag false. The remaining overrides fix how it connects: one reconnect
 * interval of 0, a 60 s timeout and no status observation.
 */
package com.dradatro.android.sensor.speed;

import com.dradatro.android.ble.internal.sensor.data.CombinedBikeData;
import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.events.sensor.AutoPauseEvent;
import com.dradatro.android.events.sensor.SpeedAndCadenceSampleEvent;
import com.dradatro.android.sensor.DependentSensor;
import com.dradatro.android.sensor.cadence.SpeedAndCadenceSensor;

import gueei.binding.IObservable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns the samples of a speed and cadence sensor (speed in km/h) into speed samples for auto
 * pause.
 */
public class AutoPauseSpeedAndCadenceSensor extends DependentSensor<AutoPauseEvent, SpeedAndCadenceSampleEvent> {
    /**
     * 60000 ms, the value getTimeout returns.
     */
    private static final int SENSOR_TIMEOUT = 60000;

    public AutoPauseSpeedAndCadenceSensor(SpeedAndCadenceSensor speedAndCadenceSensor) {
        super(SourceCategory.SPECIAL, SourceType.AUTOPAUSE, SensorConnectMoment.SESSION_START, AutoPauseEvent.class, speedAndCadenceSensor);
    }

    @Override
    public void onPropertyChanged(IObservable<?> observable, Collection<Object> collection) {
        SpeedAndCadenceSampleEvent event = (SpeedAndCadenceSampleEvent) observable.get();
        // A null event or an event without data is skipped, so no sample with missing values is
        // published.
        if (event == null || event.getSensorData() == null) {
            return;
        }
        CombinedBikeData data = event.getSensorData();
        set(new AutoPauseEvent(new AutoPauseData(data.getTimestamp(), data.getSensorTimestamp(), false, data.getSpeed())));
    }

    @Override
    public List<Integer> getReconnectIntervals() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(0);
        return list;
    }

    @Override
    public int getAutomaticReconnectInterval() {
        return 0;
    }

    @Override
    public int getTimeout() {
        return SENSOR_TIMEOUT;
    }

    @Override
    public int getUpdateInterval() {
        return 0;
    }

    @Override
    public boolean disconnectIfMoreImportantIsAvailable() {
        return false;
    }

    @Override
    public boolean observeSensorStatus() {
        return false;
    }
}
