/*
 * Connects to Life Fitness equipment in steps. startConnectThread validates the license on a
 * background thread for up to 25 seconds, then scheduleBind posts bindRunnable, which creates a
 * fresh session listener and binds the EquipmentManager service. Once the service is bound, the
 * connection registers that listener and connects the accessory. The listener turns console events
 * into a broadcast or EventBus remote-control events. disconnect undoes the registration and
 * binding unless a Life Fitness session is running or paused.
 */
package com.dradatro.android.lifefitness;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.lf.api.ConsoleObserver;
import com.lf.api.EquipmentManager;
import com.lf.api.LicenseManager;
import com.dradatro.android.events.bolt.remoteControl.RCPauseEvent;
import com.dradatro.android.events.bolt.remoteControl.RCResumeEvent;
import com.dradatro.android.events.bolt.remoteControl.RCStopEvent;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroAppSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

public final class LifeFitnessUtil {
  private final Runnable bindRunnable = new Runnable() {
    @Override
    public final void run() {
      // A new listener is created on each bind and replaces the field, so stopEquipment removes
      // whichever listener was stored last.
      LifeFitnessUtil.this.equipmentListener = new SessionEquipmentListener(LifeFitnessUtil.this.context) {
        @Override
        public final void onSessionStarted() {
          LifeFitnessUtil.sessionActive = true;
        }

        // disconnect may return early while a Life Fitness session still shows as running or
        // paused, but the flag is cleared either way.
        @Override
        public final void onSessionEnded() {
          LifeFitnessUtil.this.disconnect();
          LifeFitnessUtil.sessionActive = false;
        }

        @Override
        public final void onStartRequested() {
          Intent intent = new Intent("com.dradatro.android.pro2.remotecontrol.startSession");
          intent.putExtra("com.dradatro.android.pro2.remotecontrol.startLifeFitnessSession", true);
          LifeFitnessUtil.this.context.sendBroadcast(intent);
        }

        @Override
        public final void onWorkoutPaused() {
          EventBus.getDefault().post(new RCPauseEvent());
        }

        @Override
        public final void onWorkoutResume() {
          EventBus.getDefault().post(new RCResumeEvent());
        }

        @Override
        public final void onStopRequested() {
          EventBus.getDefault().post(new RCStopEvent());
        }
      };
      LifeFitnessUtil.this.context.bindService(new Intent(LifeFitnessUtil.this.context, EquipmentManager.class), LifeFitnessUtil.this.serviceConnection, 1);
    }
  };
  private final Context context;
  private ConsoleObserver equipmentListener;
  private final Handler handler;
  private final ServiceConnection serviceConnection = new EquipmentServiceConnection();
  /**
   * Static and public, so all instances share it; besides its initial false, only the session
   * callbacks above set it.
   */
  public static boolean sessionActive = false;

  public interface Callback2 {
    void onInitialized();
  }

  private final class ConnectTask implements Runnable {
    private final Callback2 callback;

    public ConnectTask(Callback2 callback) {
      this.callback = callback;
    }

    @Override
    public final void run() {
      long currentTimestamp = System.currentTimeMillis();
      LicenseManager.getInstance().validate(LifeFitnessUtil.this.context, "YOUR_LIFE_FITNESS_LICENSE_KEY");
      // poll until the library reports status 0 or 25 seconds have passed
      while (LicenseManager.getInstance().status != 0) {
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
        }
        // The callback runs after the loop whether the status reached 0 or the 25000 ms limit
        // passed, so binding goes ahead either way.
        if (System.currentTimeMillis() - currentTimestamp > 25000) {
          break;
        }
      }
      LicenseManager.getInstance();
      this.callback.onInitialized();
    }
  }

  private final class EquipmentServiceConnection implements ServiceConnection {
    private EquipmentServiceConnection() {
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      LifeFitnessUtil.this.stopEquipment();
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
      // When getInstance is null, no observer is registered and nothing is connected.
      if (EquipmentManager.getInstance() != null) {
        EquipmentManager.getInstance().addObserver(LifeFitnessUtil.this.equipmentListener);
        EquipmentManager.getInstance().connectAccessory();
      }
    }
  }

  public LifeFitnessUtil(Context context) {
    this.context = context.getApplicationContext();
    // The no-argument Handler ties bindRunnable to the looper of the thread that builds this
    // object, so that thread must have a looper.
    this.handler = new Handler();
  }

  public final void startConnectThread() {
    new Thread(new ConnectTask(new Callback2() {
      @Override
      public final void onInitialized() {
        LifeFitnessUtil.this.scheduleBind();
      }
    }), "LifeFitnessUtil").start();
  }

  public final void scheduleBind() {
    this.handler.post(this.bindRunnable);
  }

  /**
   * If the current session is not a running or paused Life Fitness session, this removes the
   * listener, stops the equipment and unbinds, dropping any exception such as the one
   * unbindService raises when nothing is bound.
   */
  public final void disconnect() {
    CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getExistingCurrentSessionViewModel();
    if (currentSessionViewModel != null && currentSessionViewModel.isLifeFitnessSession() && (currentSessionViewModel.isSessionRunning() || currentSessionViewModel.isSessionPaused())) {
      return;
    }
    if (this.serviceConnection != null) {
      try {
        stopEquipment();
        this.context.unbindService(this.serviceConnection);
      } catch (Exception e) {
      }
    }
  }

  private void stopEquipment() {
    if (EquipmentManager.getInstance() != null) {
      EquipmentManager.getInstance().removeObserver(this.equipmentListener);
      EquipmentManager.getInstance().forceStop();
    }
  }

  /**
   * Reads the stored accessory value and then resets the setting to its default, so a second call
   * returns the default unless the setting is written in between.
   */
  public static int getLifeFitnessAccessory() {
    DradatroAppSettings appSettings = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings();
    int lifeFitnessAccessory = appSettings.lifeFitnessAccessory.get().intValue();
    appSettings.lifeFitnessAccessory.restoreDefaultValue(true);
    return lifeFitnessAccessory;
  }
}
