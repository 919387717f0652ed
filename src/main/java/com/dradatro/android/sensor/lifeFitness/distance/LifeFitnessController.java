/*
 * Turns LifeFitness readings into processed sensor events and switches the LifeFitness sensor
 * around sessions. Each received reading is wrapped in a ProcessedSensorEvent and fired
 * asynchronously. invalidateSensorValue fires the same kind of event with a distance of -1.
 * onSessionStarted decides whether the session is an indoor session from provider "lifeFitness"
 * and, if so, fires a configuration-change event with the boolean argument false.
 * onSessionCompleted fires the matching event with true, only for such a session, and then clears
 * the flag.
 */
package com.dradatro.android.sensor.lifeFitness.distance;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.LifeFitnessData;
import com.dradatro.android.events.sensor.LifeFitnessEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorController;

import java.util.ArrayList;
import java.util.List;

public class LifeFitnessController extends SensorController<LifeFitnessEvent, ProcessedSensorEvent, LifeFitnessData> {

    private static final String TAG = LifeFitnessController.class.getSimpleName();
    /**
     * Set by onSessionStarted and cleared by onSessionCompleted; both methods are synchronized, so
     * the flag is read and written under the instance lock.
     */
    private boolean isLifeFitnessSession = false;


    public LifeFitnessController() {
        super(Sensor.SourceCategory.LIFE_FITNESS, ProcessedSensorEvent.class);
        // The controller starts with no concrete source, the same NOT_SET type that the
        // configuration events below carry.
        currentSource = Sensor.SourceType.NOT_SET;
    }

    @Override
    protected long onSensorValueReceivedInternally(LifeFitnessEvent sensorValue, Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory) {
        LogFacade.verbose(TAG, "onSensorValueReceived: " + sensorValue);
        // The reading's payload is passed through unchanged; only the source type and category are
        // added around it.
        ProcessedSensorEvent evt = new ProcessedSensorEvent(sourceType, sourceCategory,
                sensorValue.getSensorData(), 3, true);
        EventManager.getInstance().fireAsync(evt);
        // A distance of -1 is the marker that invalidateSensorValue writes, so such a reading
        // yields -1 instead of a time; any other reading yields its own timestamp, e.g. distance
        // 120 at time 5000 returns 5000.
        return (-1 == sensorValue.getSensorData().getDistance() ? -1 : sensorValue.getSensorData().getTimestamp());
    }

    @Override
    public List<Sensor.SourceType> getSourceOrder() {
        // An empty list, so this controller declares no preferred order among source types.
        return new ArrayList<Sensor.SourceType>();
    }

    @Override
    public void invalidateSensorValue() {
        // Builds a placeholder reading whose only content is the -1 distance marker and the
        // current time.
        LifeFitnessData distanceData = new LifeFitnessData();
        distanceData.setDistance(-1f);
        distanceData.setTimestamp(System.currentTimeMillis());
        ProcessedSensorEvent evt = new ProcessedSensorEvent(getCurrentSource(), Sensor.SourceCategory.LIFE_FITNESS, distanceData, 3, true);
        EventManager.getInstance().fireAsync(evt);
    }

    @Override
    public void afterPropertiesSet() {

    }

    @Override
    public synchronized void onSessionStarted(SessionStartedEvent sessionStartedEvent) {
        super.onSessionStarted(sessionStartedEvent);
        // Calling equalsIgnoreCase on the literal means a null provider gives false instead of
        // throwing.
        isLifeFitnessSession = (sessionStartedEvent.isIndoorSession() && "lifeFitness".equalsIgnoreCase(sessionStartedEvent.getIndoorSessionProvider()));
        if (isLifeFitnessSession) {
            SensorConfigurationChangedEvent activateSensor = new SensorConfigurationChangedEvent(Sensor.SourceType.NOT_SET, Sensor.SourceCategory.LIFE_FITNESS, false, Sensor.SensorConnectMoment.CONFIGURATION);
            EventManager.getInstance().fire(activateSensor);
        }
    }

    @Override
    public synchronized void onSessionCompleted(SessionCompletedEvent sessionCompletedEvent) {
        super.onSessionCompleted(sessionCompletedEvent);
        // Only a session that fired the start event gets the matching event here, so plain
        // sessions never touch the sensor configuration.
        if (isLifeFitnessSession) {
            SensorConfigurationChangedEvent deactivateSensor = new SensorConfigurationChangedEvent(Sensor.SourceType.NOT_SET, Sensor.SourceCategory.LIFE_FITNESS, true, Sensor.SensorConnectMoment.CONFIGURATION);
            EventManager.getInstance().fire(deactivateSensor);
        }
        // Cleared afterwards so a repeated completion without a new start fires nothing.
        isLifeFitnessSession = false;
    }

}
