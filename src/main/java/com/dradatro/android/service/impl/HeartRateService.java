/*
 * Runs the heart-rate sensor as a background service, with one SensorController receiving every
 * session, availability and configuration event the service subscribes to. On the first
 * onStartCommand, connectHeartRate reads the heart-rate settings and, when auto-connect applies,
 * hands the controller a configuration event for the chosen source. Session start cancels any
 * pending handler message 0, session stop queues one after the inherited interval, and a schedule
 * event queues one at once. onCreate must run before onStartCommand because it builds the
 * controller and the once-only flag.
 */
package com.dradatro.android.service.impl;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.dradatro.android.common.util.debug.Logger;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.EventType;
import com.dradatro.android.events.sensor.ReceiveRemainingSensorValuesEvent;
import com.dradatro.android.events.sensor.ScheduleSensorObservationEvent;
import com.dradatro.android.events.sensor.SensorAvailableEvent;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.events.system.StopSessionEvent;
import com.dradatro.android.resources.ResourceManager;
import com.dradatro.android.sensor.SensorConstants.SensorEvent;
import com.dradatro.android.sensor.SensorConstants.SensorSource;
import com.dradatro.android.sensor.SensorConstants.SensorType;
import com.dradatro.android.sensor.SensorController;
import com.dradatro.android.sensor.SensorDataProvider;
import com.dradatro.android.service.RTService;
import com.dradatro.android.viewmodel.HeartRateSettings;
import com.dradatro.android.viewmodel.HeartRateSettings.HeartRateMode;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.concurrent.atomic.AtomicBoolean;

public class HeartRateService extends RTService
{
  /**
   * Built in onCreate and destroyed in onDestroy; every sensor-related handler below forwards to
   * it.
   */
  private SensorController heartRateSensor;
  /**
   * Guards the one-time auto-connect in onStartCommand; it stays null until onCreate has run.
   */
  AtomicBoolean autoConnectStarted;
  int counter = 0;
  /**
   * Message what 0 is the only one used; each scheduling method removes it before sending, so
   * these methods leave at most one pending.
   */
  final Handler handler = new HeartRateHandler(this);

  /**
   * Registered for ACTION_SCREEN_OFF in onCreate and unregistered in onDestroy; the two calls must
   * stay paired, since unregistering a receiver that was never registered throws
   * IllegalArgumentException.
   */
  private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);

  public HeartRateService()
  {
    super("HeartRateService", 5000L);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    Logger.info("dradatro", "HeartRateService::onCreate");
    heartRateSensor = new SensorController(getApplicationContext(), new SensorDataProvider(), "HeartRate");
    autoConnectStarted = new AtomicBoolean(false);
    registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // connect only once per service lifetime
    if (!autoConnectStarted.get())
    {
      connectHeartRate();
      // The flag is set even when connectHeartRate built no event, for example with Bluetooth off,
      // so later start commands do not retry while this instance lives.
      autoConnectStarted.set(true);
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    Logger.info("dradatro", "HeartRateService::onDestroy");
    // Drops any queued observation message so none is delivered after the controller is destroyed.
    handler.removeMessages(0);
    heartRateSensor.destroy();
    autoConnectStarted = null;
    unregisterReceiver(screenOffReceiver);
  }

  @Override
  protected void registerEvents()
  {
    registerEvent(StartSessionEvent.class, EventType.START_SESSION.getId(), true);
    registerEvent(StopSessionEvent.class, EventType.STOP_SESSION.getId(), true);
    registerEvent(SensorAvailableEvent.class, EventType.SENSOR_AVAILABLE.getId(), true);
    // These three event types go straight to the EventManager singleton, and each needs a matching
    // unregister call in unregisterEvents.
    EventManager.getInstance().register(this, EventType.SENSOR_CONFIGURATION_CHANGED.getId(), SensorConfigurationChangedEvent.class);
    EventManager.getInstance().register(this, EventType.RECEIVE_REMAINING_SENSOR_VALUES.getId(), ReceiveRemainingSensorValuesEvent.class);
    EventManager.getInstance().register(this, EventType.SCHEDULE_SENSOR_OBSERVATION.getId(), ScheduleSensorObservationEvent.class);
  }

  @Override
  protected void unregisterEvents()
  {
    unregisterEvent(StartSessionEvent.class, EventType.START_SESSION.getId(), true);
    unregisterEvent(StopSessionEvent.class, EventType.STOP_SESSION.getId(), true);
    unregisterEvent(SensorAvailableEvent.class, EventType.SENSOR_AVAILABLE.getId(), true);
    EventManager.getInstance().unregister(this, SensorConfigurationChangedEvent.class);
    EventManager.getInstance().unregister(this, ReceiveRemainingSensorValuesEvent.class);
    EventManager.getInstance().unregister(this, ScheduleSensorObservationEvent.class);
    // Removing the subscriptions also releases the shared ResourceManager and stops the sensor, so
    // the two steps happen together.
    ResourceManager.getInstance(getApplicationContext()).release();
    heartRateSensor.stop();
  }

  @Override
  public void onStartSession(StartSessionEvent event)
  {
    super.onStartSession(event);
    Logger.info("dradatro", "HeartRateService::onStartSession");
    heartRateSensor.startSession();
    // Marks the session start on the controller; onStopSession removes the same marker.
    heartRateSensor.addEvent(SensorEvent.SESSION_START);
    // Cancels an observation still queued by an earlier session stop.
    handler.removeMessages(0);
  }

  @Override
  public void onStopSession(StopSessionEvent event)
  {
    super.onStopSession(event);
    Logger.info("dradatro", "HeartRateService::onStopSession");
    heartRateSensor.removeEvent(SensorEvent.SESSION_START);
    // Waits one interval before the observation message; a second stop within that window restarts
    // the delay, e.g. with a 5000 ms interval, a stop at 0 s and another at 3 s deliver it at
    // about 8 s.
    scheduleObservation();
  }

  @Override
  protected boolean isPersistent()
  {
    return true;
  }

  public void onSensorAvailable(SensorAvailableEvent event)
  {
    heartRateSensor.sensorAvailable(event);
  }

  public void onSensorConfigurationChanged(SensorConfigurationChangedEvent event)
  {
    heartRateSensor.sensorConfigurationChanged(event);
  }

  public void onScheduleSensorObservation(ScheduleSensorObservationEvent event)
  {
    Logger.debug("dradatro", "HeartRateService::onScheduleSensorObservation, re-scheduling");
    rescheduleNow();
  }

  final void scheduleObservation()
  {
    handler.removeMessages(0);
    handler.sendEmptyMessageDelayed(0, interval);
  }

  private void rescheduleNow()
  {
    handler.removeMessages(0);
    // Unlike scheduleObservation, this sends the message with no delay.
    handler.sendEmptyMessage(0);
  }

  public void onReceiveRemainingSensorValues(ReceiveRemainingSensorValuesEvent event)
  {
    heartRateSensor.receiveRemainingValues();
  }

  final void fireSensorConfigurationChanged()
  {
    // Uses source NOT_SET for the heart-rate type; because this service registers for this event
    // type, the fired event can come back to onSensorConfigurationChanged.
    SensorConfigurationChangedEvent event = new SensorConfigurationChangedEvent(SensorSource.NOT_SET, SensorType.HEART_RATE, true);
    EventManager.getInstance().fire(event);
  }

  /**
   * connects to the heartrate sensor
   */
  final void connectHeartRate()
  {
    Logger.info("dradatro", "HeartRateService::connectHeartRate");
    HeartRateSettings heartRateSettings = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings();
    // Nothing happens unless auto-connect is on and the mode is not DISABLED.
    if (heartRateSettings.autoConnectEnabled.get() && heartRateSettings.mode.get() != HeartRateMode.DISABLED)
    {
      SensorConfigurationChangedEvent event = null;
      switch (heartRateSettings.mode.get())
      {
        case ANT:
          event = new SensorConfigurationChangedEvent(SensorSource.HEART_RATE_ANTPLUS, SensorType.HEART_RATE, false, true);
          break;
        case BLE:
        case BLUETOOTH:
          // BLE and BLUETOOTH share this adapter check; if Bluetooth is off, event stays null and
          // no connection is attempted.
          if (BluetoothAdapter.getDefaultAdapter().isEnabled())
          {
            // BLUETOOTH selects the Polar Bluetooth source and BLE selects the BLE source, so a
            // BLE mode setting reaches HEART_RATE_BLE.
            if (HeartRateMode.BLUETOOTH.equals(heartRateSettings.mode.get()))
            {
              event = new SensorConfigurationChangedEvent(SensorSource.HEART_RATE_BLUETOOTH_POLAR, SensorType.HEART_RATE, false, true);
            }
            else
            {
              event = new SensorConfigurationChangedEvent(SensorSource.HEART_RATE_BLE, SensorType.HEART_RATE, false, true);
            }
          }
          break;
        case HEADSET:
          event = new SensorConfigurationChangedEvent(SensorSource.HEART_RATE_HEADSET, SensorType.HEART_RATE, false, true);
          break;
        // Any other mode leaves event null, so the null check below skips it.
        default:
          break;
      }
      if (event != null)
      {
        Logger.info("dradatro", "HeartRateService::connectHeartRate, mode: " + heartRateSettings.mode.get().name());
        // Calls the handler directly rather than firing through EventManager, so only this
        // service's controller sees this event.
        onSensorConfigurationChanged(event);
      }
    }
  }
}
