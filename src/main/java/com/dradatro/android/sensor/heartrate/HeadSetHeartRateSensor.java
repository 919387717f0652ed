/*
 * Reads heart beats from a monitor reached through the headset jack, adjusts the monitor's
 * averaging window as beats arrive, and reacts to headset plug and unplug broadcasts. The
 * constructor configures the monitor and registers the plug receiver, which stays registered until
 * destroy. connect resets the window and starts listening with the stored device id. Each beat
 * then grows the window and is handed to the base class through heartRateReceived. Plugging in
 * while the heart rate mode is HEADSET fires a configuration change one second later. Unplugging
 * publishes a timeout sample and fires a configuration change flagged true.
 */
package com.dradatro.android.sensor.heartrate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.a.a.HeartRateListener;
import com.a.a.HeartRateMonitor;
import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class HeadSetHeartRateSensor extends HeartRateSensor implements HeartRateListener
{
    /**
     * The window starts at MIN_NUMBER_OF_AVERAGES on connect and grows by one per beat up to this
     * cap; for example 5 after connect becomes 6 on the first beat and reaches 10 on the fifth,
     * then stays there.
     */
    private static final int MAX_NUMBER_OF_AVERAGES = 10;

    private static final int MIN_NUMBER_OF_AVERAGES = 5;

    /**
     * Returned by getTimeout; it equals the base class SENSOR_TIMEOUT of 30000 ms.
     */
    private static final int TIME_OUT = 30000;

    /**
     * averaging window size passed to the heart rate monitor
     */
    private static int numberOfAverages;

    private final Context context;

    private final HeartRateMonitor heartBeat;

    /**
     * Guards registerReceiver and unregisterReceiver so the receiver is never registered twice or
     * unregistered when it is not registered.
     */
    private boolean receiverRegistered;

    private final BroadcastReceiver headsetPluggedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
            {
                // A state extra of 1 is handled as plugged and 0 as unplugged; because a missing
                // extra defaults to 0, an intent without it takes the unplug branch.
                if (intent.getIntExtra("state", 0) == 1)
                {
                    LogFacade.error("HeartBeat", "headset plugged");
                    // Plug events only matter when the heart rate mode setting is HEADSET; every
                    // other mode falls to the default and does nothing.
                    switch (DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().mode.get())
                    {
                    case HEADSET:
                        LogFacade.info("HeartBeat", "headset plugged, reconnect");
                        // The one-second wait runs on its own thread so that onReceive, which runs
                        // on the main thread for a receiver registered this way, is not blocked.
                        new Thread("HeadSetHeartRateSensor")
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    sleep(1000);
                                    EventManager.getInstance().fire(
                                            new SensorConfigurationChangedEvent(SourceType.HEART_RATE_HEADSET, SourceCategory.HEART_RATE));
                                } catch (Exception e)
                                {
                                }
                            }
                        }.start();
                        break;
                    default:
                        break;
                    }
                } else if (intent.getIntExtra("state", 0) == 0)
                {
                    switch (DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().mode.get())
                    {
                    case HEADSET:
                        // Publishes a -1 heart rate sample before announcing the configuration
                        // change, so listeners see the reading invalidated first.
                        timeoutDetected();
                        EventManager.getInstance().fire(
                                new SensorConfigurationChangedEvent(SourceType.HEART_RATE_HEADSET, SourceCategory.HEART_RATE, true));
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    };

    public HeadSetHeartRateSensor(Context context)
    {
        super(SourceType.HEART_RATE_HEADSET);

        this.context = context;

        // Passes this object as the listener, so beats and status changes come back through the
        // callbacks below; the noise threshold from app settings is narrowed to a short.
        heartBeat = new HeartRateMonitor(context, this,
                DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().hrmDongleNoiseThreshold.get()
                        .shortValue());

        HeartRateMonitor.setLoggingEnabled(false);
        heartBeat.setDataDirectory(FileUtil.getDradatroFolderPath());
        // The report interval comes from getUpdateInterval, which is 1000 ms in the base class.
        HeartRateMonitor.setReportInterval(getUpdateInterval());

        registerReceiver();
    }

    private void registerReceiver()
    {
        if (!receiverRegistered)
        {
            context.registerReceiver(headsetPluggedReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            receiverRegistered = true;
        }
    }

    private void unregisterReceiver()
    {
        if (receiverRegistered)
        {
            context.unregisterReceiver(headsetPluggedReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void destroy()
    {
        super.destroy();
        // Unregistering after super.destroy stops plug broadcasts from reaching a destroyed
        // sensor.
        unregisterReceiver();
    }

    @Override
    public void connect()
    {
        super.connect();
        // Every connect restarts averaging at the minimum window, whatever the window was before.
        numberOfAverages = MIN_NUMBER_OF_AVERAGES;
        heartBeat.setWindowSize(numberOfAverages);

        String deviceIdString = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().preferredDeviceAddress
                .get();
        LogFacade.info("HeartBeat", "HeadSetHeartRateSensor::connect: deviceIdString: " + deviceIdString);
        // -1 is passed when no address is stored; an address that Byte.parseByte rejects, such as
        // "200" (out of byte range), makes connect return before listening and without firing the
        // failure event.
        byte deviceId = -1;
        if (deviceIdString != null && !deviceIdString.equals(""))
        {
            try
            {
                deviceId = Byte.parseByte(deviceIdString);
            } catch (final NumberFormatException e)
            {
                return;
            }
        }

        // When listening cannot start, a configuration change flagged true is fired asynchronously
        // instead.
        if (!heartBeat.startListening(deviceId))
        {
            EventManager.getInstance().fireAsync(new SensorConfigurationChangedEvent(SourceType.HEART_RATE_HEADSET, SourceCategory.HEART_RATE, true));

            LogFacade.info("HeartBeat", "HeadSetHeartRateSensor::connect failed");
        } else
        {
            LogFacade.info("HeartBeat", "HeadSetHeartRateSensor::connect");
        }
    }

    @Override
    public void disconnect()
    {
        super.disconnect();
        heartBeat.stopListening();
        LogFacade.info("HeartBeat", "HeadSetHeartRateSensor::disconnect");
    }

    @Override
    public boolean disconnectIfMoreImportantIsAvailable()
    {
        // This sensor never gives way to another source.
        return false;
    }

    @Override
    public void onHeartBeatReceived(int rate, long timestamp)
    {
        LogFacade.verbose("HeartBeat", "onHeartBeatReceived: " + rate);
        // The pre-increment means each beat widens the window before it is applied, with the cap
        // keeping it at 10.
        if (++numberOfAverages > MAX_NUMBER_OF_AVERAGES)
        {
            numberOfAverages = MAX_NUMBER_OF_AVERAGES;
        }
        heartBeat.setWindowSize(numberOfAverages);

        // Only the rate, timestamp, source and the monitor's device id are filled in; the other
        // numeric arguments are zero.
        RawHeartRateData rawHeartRateData = new RawHeartRateData(0, rate, 0, timestamp, SourceType.HEART_RATE_HEADSET,
                new String[] { String.valueOf(heartBeat.getDeviceId()) });
        heartRateReceived(rawHeartRateData);
    }

    @Override
    public void onConnectionStatusChanged(int status)
    {
        LogFacade.info("HeartBeat", "onConnectionStatusChanged: " + status);

        switch (status)
        {
        // Status 1 is handled like a missed reading and publishes a -1 sample.
        case 1:
            timeoutDetected();
            break;

        // Status 2 stores the fixed string "16", which the next connect parses as device id 16.
        case 2:
            // reset the preferred device address
            DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().preferredDeviceAddress.set("16");
            break;

        default:
            break;
        }
    }

    @Override
    public void onDevicePaired(byte deviceID)
    {
        LogFacade.error("HeartBeat", "HeadsetHeartRateHandler::onDevicePaired - belt id: " + deviceID);
        // Persisting the paired id makes the next connect listen for this device.
        DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().preferredDeviceAddress
                .set(String.valueOf(deviceID));
    }

    @Override
    public int getTimeout()
    {
        return TIME_OUT;
    }

    /**
     * Function that returns the HR source type : headset or polar
     *
     * @return source type
     */
    @Override
    protected SourceType getHrSourceType()
    {
        return SourceType.HEART_RATE_HEADSET;
    }

    /**
     * Basic implementation that returns the last RawHeartRateData
     *
     * @return average heart rate data
     */
    @Override
    protected RawHeartRateData getAverageHeartRateData()
    {
        // Unlike the base class, no averaging happens here: the newest reading is returned as is,
        // and since the buffer is cleared after every published sample it holds only that one
        // reading.
        if (hrDataBuffer.isEmpty())
        {
            return null;
        }
        return hrDataBuffer.get(hrDataBuffer.size() - 1);
    }

    @Override
    public boolean observeSensorStatus()
    {
        // Returning true lets the sensor's status be observed by the framework.
        return true;
    }
}
