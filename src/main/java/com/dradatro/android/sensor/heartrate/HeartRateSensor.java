/*
 * Base class for heart rate sensors: it keeps the connected flag, fires HeartRateConnectionEvent
 * states, and buffers raw readings. Subclasses call heartRateReceived for each reading. That
 * method marks the sensor connected and of excellent quality, averages the buffer through
 * getAverageHeartRateData, and publishes the result with set. A timeout publishes a -1 heart rate
 * sample from the source given by getHrSourceType, which each subclass supplies.
 */
package com.dradatro.android.sensor.heartrate;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.heartrate.HeartRateSampleEvent;
import com.dradatro.android.events.sensor.HeartRateConnectionEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * For HRM sensors
 *
 */
public abstract class HeartRateSensor extends Sensor<HeartRateSampleEvent>
{
    // unique id's of the sensors
    protected final static int SENSOR_BLUETOOTH = 1;

    protected final static int SENSOR_HEADSET = 2;
    // update interval in ms
    protected static final int UPDATE_INTERVAL = 1000;
    /**
     * Default timeout returned by getTimeout; subclasses may override it.
     */
    public static final int SENSOR_TIMEOUT = 30000;
    /**
     * Reconnect waits of 10, 20 and 30 seconds; Arrays.asList wraps them in a fixed-size list, so
     * callers cannot add or remove entries.
     */
    private static final Integer[] CONNECTION_RETRY_INTERVALS = { 10 * 1000, 20 * 1000, 30 * 1000 };
    private SourceType currentSourceType;

    /**
     * Receives every reading and is cleared after each published sample, so averages never span
     * across publications.
     */
    protected List<RawHeartRateData> hrDataBuffer;

    public HeartRateSensor(final SourceType sourceType)
    {
        super(SourceCategory.HEART_RATE, sourceType, SensorConnectMoment.CONFIGURATION, HeartRateSampleEvent.class);
        connected = false;
        hrDataBuffer = new LinkedList<RawHeartRateData>();
    }

    @Override
    public void connect()
    {
        EventManager.getInstance().fire(new HeartRateConnectionEvent(HeartRateConnectionEvent.ConnectionState.Connecting));

        // Quality stays UNKNOWN after connecting until the first reading raises it.
        sensorQuality.setQuality(SensorQuality.SourceQuality.UNKNOWN);
        connected = true;
    }

    @Override
    public void disconnect()
    {
        EventManager.getInstance().fire(new HeartRateConnectionEvent(HeartRateConnectionEvent.ConnectionState.Disconnected));
        this.connected = false;
    }

    @Override
    public List<Integer> getReconnectIntervals()
    {
        return Arrays.asList(CONNECTION_RETRY_INTERVALS);
    }

    /**
     * Retrieve timeout after which we think the sensor is dead.
     *
     * @return timeout in ms
     */
    @Override
    public int getTimeout()
    {
        return SENSOR_TIMEOUT;
    }

    @Override
    public int getUpdateInterval()
    {
        return UPDATE_INTERVAL;
    }

    /**
     * Returns an average of the heart rate of the past values. The default implementation is to average the past heart rate values.
     *
     * @return average heart rate data
     */
    protected RawHeartRateData getAverageHeartRateData()
    {
        // Readings of 0 or below are skipped and the integer division truncates: rates 70, 0 and
        // 75 give 145 / 2 = 72. The result is a clone of the newest reading, so its timestamp and
        // other fields are kept. If no rate is positive, that clone keeps its own rate.
        int heartRate = 0;
        int heartRateValues = 0;
        RawHeartRateData avgHeartRateData;
        if (hrDataBuffer.isEmpty())
        {
            avgHeartRateData = null;
        } else
        {
            avgHeartRateData = hrDataBuffer.get(hrDataBuffer.size() - 1).clone();
            for (RawHeartRateData hrData : hrDataBuffer)
            {
                if (hrData.getHeartRate() > 0)
                {
                    heartRateValues++;
                    heartRate += hrData.getHeartRate();
                }
            }
            if (heartRateValues > 0)
            {
                heartRate /= heartRateValues;
                avgHeartRateData.setHeartRate(heartRate);
            }
        }
        return avgHeartRateData;
    }

    @Override
    public int getAutomaticReconnectInterval()
    {
        // Zero is returned for the automatic reconnect interval.
        return 0;
    }

    @Override
    public boolean isExclusiveInSensorCategory()
    {
        // Only one heart rate sensor is active in the category at a time.
        return true;
    }

    protected abstract SourceType getHrSourceType();

    protected final void heartRateReceived(RawHeartRateData heartRateData)
    {
        // Remembers the source of the latest reading.
        currentSourceType = heartRateData.getSourceType();
        EventManager.getInstance().fire(new HeartRateConnectionEvent(HeartRateConnectionEvent.ConnectionState.Connected));
        hrDataBuffer.add(heartRateData);
        // Any reading, even a zero rate, sets quality to EXCELLENT and reports status 100.
        sensorQuality.setCurrentQuality(SensorQuality.SourceQuality.EXCELLENT);
        updateSensorStatus(sensorQuality.getCurrentQuality(), 100);
        RawHeartRateData averageHeartRateData = getAverageHeartRateData();
        // A reading was just added, so both averaging versions in this document return non-null
        // here and the buffer is emptied after every reading.
        if (averageHeartRateData != null)
        {
            hrDataBuffer.clear();
            HeartRateSampleEvent sensorEvent = new HeartRateSampleEvent(getSourceType(), averageHeartRateData);
            set(sensorEvent);
        }
    }

    @Override
    public void timeoutDetected()
    {
        // The timeout sample carries -1 as heart rate and the current time, with the source taken
        // from getHrSourceType.
        HeartRateSampleEvent sensorEvent = new HeartRateSampleEvent(getSourceType(), new RawHeartRateData(0, -1, 0, System.currentTimeMillis(),
                getHrSourceType()));
        set(sensorEvent);
    }
}
