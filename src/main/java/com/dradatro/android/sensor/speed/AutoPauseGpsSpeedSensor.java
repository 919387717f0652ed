package com.dradatro.android.sensor.speed;

import android.location.Location;

import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.sensor.AutoPauseEvent;
import com.dradatro.android.events.sensor.LocationEvent;
import com.dradatro.android.sensor.DependentSensor;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.viewmodel.DradatroViewModel;

import gueei.binding.IObservable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns the fixes of the location sensor into speed samples (km/h) for auto pause, timed by the
 * fixes' own time (the sensor time the auto pause filter measures its intervals in). A fix counts
 * only when it is accurate enough: to enter an auto pause its accuracy must be within
 * maxAccuracyEnter, to leave one within maxAccuracyExit (meters).
 */
public class AutoPauseGpsSpeedSensor extends DependentSensor<AutoPauseEvent, LocationEvent> {
    private static final int SENSOR_TIMEOUT = 60000;
    private float maxAccuracyEnter = Float.MAX_VALUE;
    private float maxAccuracyExit = Float.MAX_VALUE;

    public AutoPauseGpsSpeedSensor(Sensor<LocationEvent> locationSensor) {
        super(SourceCategory.SPECIAL, SourceType.AUTOPAUSE, SensorConnectMoment.SESSION_START, AutoPauseEvent.class, locationSensor);
    }

    public void setMaxAccuracyEnter(float maxAccuracyEnter) {
        this.maxAccuracyEnter = maxAccuracyEnter;
    }

    public void setMaxAccuracyExit(float maxAccuracyExit) {
        this.maxAccuracyExit = maxAccuracyExit;
    }

    @Override
    public void onPropertyChanged(IObservable<?> observable, Collection<Object> collection) {
        LocationEvent event = (LocationEvent) observable.get();
        if (event == null || event.getSensorData() == null) {
            return;
        }
        LocationData data = event.getSensorData();
        Location location = data.getLocation();
        if (location == null) {
            return;
        }
        boolean paused = DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionPaused();
        float maxAccuracy = paused ? this.maxAccuracyExit : this.maxAccuracyEnter;
        if (location.getAccuracy() > maxAccuracy) {
            return;
        }
        set(new AutoPauseEvent(new AutoPauseData(data.getTimestamp(), location.getTime(), false, location.getSpeed() * 3.6f)));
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

    @Override
    public boolean isLocationDependent() {
        return true;
    }
}
