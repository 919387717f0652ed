/*
 * Turns heart rate samples from sensors into ProcessedSensorEvents fired asynchronously. It
 * returns the sample timestamp, or -1 when the rate is 0. When all sensors are invalid it fires an
 * event carrying a -1 heart rate stamped with the current time.
 */
package com.dradatro.android.sensor.heartrate;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.events.heartrate.HeartRateSampleEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorController;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;

import java.util.ArrayList;
import java.util.List;

public class HeartRateController extends SensorController<HeartRateSampleEvent, ProcessedSensorEvent, RawHeartRateData>
{

    public HeartRateController()
    {
        super(Sensor.SourceCategory.HEART_RATE, ProcessedSensorEvent.class);
    }

    @Override
    protected long onSensorValueReceivedInternally(HeartRateSampleEvent newSample, Sensor.SourceType source, Sensor.SourceCategory category)
    {
        LogFacade.verbose("dradatro", "HeartRateController::onSensorValueReceived: " + newSample);
        // The processed event reuses the sample's data object together with the source and
        // category it arrived with.
        ProcessedSensorEvent event = new ProcessedSensorEvent<RawHeartRateData>(source, category, newSample.getSensorData(),
                Integer.valueOf(3), true);
        EventManager.getInstance().fireAsync(event);

        long timeStamp;
        // A rate of 0 yields -1 instead of the sample's timestamp, so no valid reading time is
        // reported for it.
        if (newSample.getSensorData().getHeartRate() == 0)
        {
            // indicates that there is no heart rate reading available
            timeStamp = -1;
        } else
        {
            timeStamp = newSample.getSensorData().getTimestamp();
        }
        return timeStamp;
    }

    @Override
    public void invalidateSensorValue()
    {
        LogFacade.verbose("dradatro", "HeartRateController::allSensorsInvalid");

        // The invalid reading uses -1 for heart rate, which the sensors' timeout samples also use,
        // with zero battery and RR values.
        RawHeartRateData rawHeartRateDataToSend = new RawHeartRateData();
        rawHeartRateDataToSend.setHeartRate(-1);
        rawHeartRateDataToSend.setBatteryStatus(0);
        rawHeartRateDataToSend.setRR(0);
        rawHeartRateDataToSend.setTimestamp(System.currentTimeMillis());
        // The event is attributed to the controller's current source, not to a particular sensor.
        ProcessedSensorEvent event = new ProcessedSensorEvent<RawHeartRateData>(getCurrentSource(), Sensor.SourceCategory.HEART_RATE, rawHeartRateDataToSend,
                Integer.valueOf(3), true);
        EventManager.getInstance().fireAsync(event);
    }

    @Override
    public List<Sensor.SourceType> getSourceOrder()
    {
        // A new empty list is returned on every call.
        return new ArrayList<Sensor.SourceType>();
    }

    @Override
    public void afterPropertiesSet()
    {
    }

}
