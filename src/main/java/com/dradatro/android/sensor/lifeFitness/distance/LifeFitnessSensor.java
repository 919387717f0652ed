/*
 * Bridges equipment callbacks into the sensor pipeline. The constructor builds one observer whose
 * data callback goes to dataReceived, which rates quality EXCELLENT, reports status and publishes
 * a LifeFitnessEvent through set. connect adds that observer to the EquipmentManager singleton and
 * marks the sensor connected. disconnect, or the observer's own onDisconnected callback, removes
 * it again and clears the connected flag.
 */
package com.dradatro.android.sensor.lifeFitness.distance;

import android.content.Context;

import com.lf.api.ConsoleObserver;
import com.lf.api.EquipmentManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.LifeFitnessData;
import com.dradatro.android.events.sensor.LifeFitnessEvent;
import com.dradatro.android.lifefitness.EquipmentObserver;
import com.dradatro.android.sensor.Sensor;

import java.util.ArrayList;
import java.util.List;

public class LifeFitnessSensor extends Sensor<LifeFitnessEvent> {

    private static final String TAG = "LifeFitnessSensor";
    private static final int TIMEOUT_MILLIS = 5000;
    /**
     * One observer instance is kept for the sensor's lifetime, so removeObserver is handed the
     * same object that addObserver received.
     */
    private final ConsoleObserver lfObserver;

    public LifeFitnessSensor(Context context) {
        super(SourceCategory.LIFE_FITNESS, SourceType.NOT_SET, SensorConnectMoment.CONFIGURATION, LifeFitnessEvent.class);
        connected = false;
        lfObserver = new EquipmentObserver() {

            @Override
            public void onDisconnected() {
                // A disconnect reported by the equipment side takes the same path as disconnect,
                // removing the observer and clearing connected.
                unRegisterObservers();
            }

            @Override
            public SourceType getSourceType() {
                return LifeFitnessSensor.this.getSourceType();
            }

            @Override
            public void onDataReceived(LifeFitnessData lifeFitnessData) {
                dataReceived(lifeFitnessData);
            }
        };
    }

    @Override
    public void connect() {
        LogFacade.info(TAG, "connecting lf sensor");
        registerObservers();
        // The flag is set even when no EquipmentManager instance existed and nothing was
        // registered.
        connected = true;
    }

    private void registerObservers() {
        // Without a manager instance registration is skipped silently, so no data will arrive
        // until connect runs again.
        if (EquipmentManager.getInstance() != null) {
            EquipmentManager.getInstance().addObserver(lfObserver);
        }
    }

    private void unRegisterObservers() {
        if (EquipmentManager.getInstance() != null) {
            EquipmentManager.getInstance().removeObserver(lfObserver);
        }
        connected = false;
    }

    @Override
    public void disconnect() {
        LogFacade.info(TAG, "disconnecting lf sensor");
        unRegisterObservers();
    }

    private void dataReceived(LifeFitnessData distanceData) {
        // Every received sample is rated EXCELLENT with the value 100, so quality never degrades
        // while data keeps arriving.
        sensorQuality.setCurrentQuality(SensorQuality.SourceQuality.EXCELLENT);
        updateSensorStatus(sensorQuality.getCurrentQuality(), 100f);
        set(new LifeFitnessEvent(getSourceType(), distanceData));
    }

    @Override
    public List<Integer> getReconnectIntervals() {
        List<Integer> intervals = new ArrayList<Integer>();
        // A single zero entry is the whole reconnect schedule.
        intervals.add(0);
        return intervals;
    }

    @Override
    public int getAutomaticReconnectInterval() {
        return 0;
    }

    @Override
    public int getTimeout() {
        // 5000 milliseconds.
        return TIMEOUT_MILLIS;
    }

    @Override
    public int getUpdateInterval() {
        return 0;
    }

    @Override
    public boolean observeSensorStatus() {
        return true;
    }

}
