/*
 * Links the app to a wearable companion through broadcasts guarded by a permission. Outgoing beans
 * are serialized into data intents, and one receiver handles two incoming broadcasts:
 * not-connected, and incoming data. A single instance is built on the application context. Its
 * constructor checks for BLE support, prepares that receiver, and asks once for the connection
 * status through a receiver that removes itself after use. onConnectionEstablished registers the
 * receiver and sends start; onDestroy sends stop, unregisters and marks the wearable disconnected.
 * Every outgoing intent passes through the private sendBroadcast, which drops the intent and
 * clears the connection state on devices without BLE.
 */
package com.dradatro.android.remoteControl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.dradatro.android.common.util.WearableUtils;
import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.events.bolt.OrbitConnectionStatusChangedEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.AppcessoryCommunicationDelegate;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.smartwatch.BaseAppcessoryImplementation;
import com.dradatro.android.remoteControl.smartwatch.beans.CommunicationBean;
import com.dradatro.android.remoteControl.smartwatch.beans.VibrationPattern;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class WearableControl extends BaseAppcessoryImplementation {
    private static final String ACTION_ALIVE = "com.dradatro.android.pro2.orbit.action.alive";
    private static final String ACTION_DATA = "com.dradatro.android.pro2.orbit.action.data";
    private static final String ACTION_ORBIT_CONNECTION_STATUS_REQUEST = "com.dradatro.android.pro2.orbit.action.connectionstatus";
    private static final String ACTION_ORBIT_CONNECTION_STATUS_RESPONSE = "com.dradatro.android.pro2.orbit.action.connectionstatus.response";
    private static final String ACTION_ORBIT_NOT_CONNECTED = "com.dradatro.android.pro2.orbit.action.notConnected";
    private static final String ACTION_ORBIT_SETTINGS = "com.dradatro.android.pro2.orbit.action.setting";
    private static final String ACTION_RECEIVE_DRADATRO = "com.dradatro.android.pro2.orbit.action.dradatro";
    private static final String ACTION_START_ORBIT = "com.dradatro.android.pro2.orbit.action.start";
    private static final String ACTION_STOP_ORBIT = "com.dradatro.android.pro2.orbit.action.stop";
    private static final String BROADCAST_PERMISSION = "com.dradatro.android.permission.orbit";
    private static final String EXTRA_ALIVE_ELAPSED_TIME_MILLIS = "com.dradatro.android.pro2.orbit.alive.timestamp";
    private static final String EXTRA_DATA = "com.dradatro.android.pro2.orbit.data";
    private static final String EXTRA_DATA_RECEIVE_DRADATRO = "com.dradatro.android.pro2.orbit.data.dradatro";
    private static final String EXTRA_ORBIT_CONNECTION_DEVICE_TYPE = "com.dradatro.android.pro2.orbit.action.connectionstatus.extra.devicetype";
    private static final String EXTRA_ORBIT_CONNECTION_STATUS = "com.dradatro.android.pro2.orbit.action.connectionstatus.extra";
    private static final String EXTRA_ORBIT_SETTINGS = "com.dradatro.android.pro2.orbit.data.setting";
    private static final String KEY_ORBIT_CONNECT_FIRST_CONNECT = "orbitConnectFirstConnect";
    private static WearableControl instance;
    private WearableUtils.DeviceFamily deviceFamily;
    private final boolean bleAllowsWearable;
    private final IntentFilter filter;
    private final BroadcastReceiver receiver;
    private static final String TAG = WearableControl.class.getSimpleName();
    /**
     * This flag is kept under its setting key and defaults to true, while isFirstConnect lives
     * only in this instance. Together they pick which greeting wearableConnected sends.
     */
    private final Setting<Boolean> wearableFirstConnect = new Setting<>(Boolean.class, KEY_ORBIT_CONNECT_FIRST_CONNECT, true);
    private boolean isFirstConnect = true;
    private boolean wearableConnected = false;
    /**
     * Set from the connection-status response, and reset to false by sendBroadcast on devices
     * without BLE. isWearableConnected instead follows the data and not-connected broadcasts.
     */
    private boolean wearableConnectedInMe = false;

    /**
     * Storing the application context keeps the long-lived singleton from holding on to an
     * Activity.
     */
    public static WearableControl getInstance(Context context) {
        if (instance == null) {
            instance = new WearableControl(context.getApplicationContext());
        }
        return instance;
    }

    private static boolean isWearableSupported(Context context) {
        // Both conditions are needed: API level 18 or higher and the BLE system feature. If either
        // is missing, every later broadcast is suppressed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    private WearableControl(Context context) {
        super(context);
        this.bleAllowsWearable = isWearableSupported(context);
        // Only the not-connected and incoming-data actions pass this filter. The receiver is
        // registered in onConnectionEstablished, not here.
        this.filter = new IntentFilter();
        this.filter.addAction(ACTION_ORBIT_NOT_CONNECTED);
        this.filter.addAction(ACTION_RECEIVE_DRADATRO);
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    String action = intent.getAction();
                    Log.i("TMP_WATCHES", "onReceive start: " + action);
                    if (action.equals(WearableControl.ACTION_ORBIT_NOT_CONNECTED)) {
                        WearableControl.this.delegate.removeControl(AppcessoryInterface.AppcessoryType.ORBIT);
                        WearableControl.this.setWearableConnected(false);
                    } else if (action.equals(WearableControl.ACTION_RECEIVE_DRADATRO)) {
                        // The bean is passed to onDataReceived before it is checked, so
                        // onDataReceived may receive null.
                        CommunicationBean data = (CommunicationBean) intent.getParcelableExtra(WearableControl.EXTRA_DATA_RECEIVE_DRADATRO);
                        WearableControl.this.onDataReceived(null, data);
                        if (data != null && data.getWatchStatus() != null) {
                            Integer status = data.getWatchStatus().getStatus();
                            // Only a watch status of exactly 5 marks the wearable connected and
                            // triggers wearableConnected. Any other status, or a missing one,
                            // leaves the connection state as it is.
                            if (status != null && status.intValue() == 5) {
                                WearableControl.this.setWearableConnected(true);
                                WearableControl.this.wearableConnected();
                            }
                        }
                    }
                    Log.i("TMP_WATCHES", "onReceive end");
                }
            }
        };
        // This receiver unregisters itself on its first intent, so only the first status response
        // is handled. It is registered before the request is sent, so the response has a receiver
        // to reach.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                if (intent != null && intent.getAction() != null) {
                    String action = intent.getAction();
                    if (action.equals(WearableControl.ACTION_ORBIT_CONNECTION_STATUS_RESPONSE)) {
                        WearableControl.this.wearableConnectedInMe = intent.getBooleanExtra(WearableControl.EXTRA_ORBIT_CONNECTION_STATUS, false);
                        // The device type arrives as an ordinal of DeviceFamily, and ORBIT's
                        // ordinal is the default. A value of -1, or one equal to or larger than
                        // the number of families, falls back to ORBIT.
                        int devicetype = intent.getIntExtra(WearableControl.EXTRA_ORBIT_CONNECTION_DEVICE_TYPE, WearableUtils.DeviceFamily.ORBIT.ordinal());
                        WearableUtils.DeviceFamily[] families = WearableUtils.DeviceFamily.values();
                        WearableControl.this.deviceFamily = (devicetype >= 0 && devicetype < families.length) ? families[devicetype] : WearableUtils.DeviceFamily.ORBIT;
                    }
                }
            }
        }, new IntentFilter(ACTION_ORBIT_CONNECTION_STATUS_RESPONSE), BROADCAST_PERMISSION, null);
        // The request goes through sendBroadcast. Without BLE it is never sent, so deviceFamily
        // stays null.
        sendBroadcast(new Intent(ACTION_ORBIT_CONNECTION_STATUS_REQUEST));
    }

    public WearableUtils.DeviceFamily getConnectedDeviceFamily() {
        return this.deviceFamily;
    }

    public boolean isWearableConnected() {
        return this.wearableConnected;
    }

    /**
     * The event is posted sticky, so subscribers that register later still get the last connection
     * state.
     */
    private void setWearableConnected(boolean isConnected) {
        this.wearableConnected = isConnected;
        EventBus.getDefault().postSticky(new OrbitConnectionStatusChangedEvent(isConnected));
    }

    /**
     * On the first connection ever, the stored flag is true: four vibration patterns and the
     * first-connect message are sent, and the flag is cleared. On the next connection in the same
     * instance, the flag is false and isFirstConnect is true, so two patterns and the connect
     * message are sent. After that, only the settings are sent.
     */
    private final void wearableConnected() {
        String message;
        if (this.wearableFirstConnect.get().booleanValue()) {
            this.wearableFirstConnect.set(false);
            List<VibrationPattern> pattern = new LinkedList<>();
            for (int i = 0; i < 4; i++) {
                pattern.add(new VibrationPattern(65, 250));
            }
            DradatroViewModel.getInstance().getRemoteControlViewModel().sendData(pattern);
            message = this.context.getString(R.string.orbit_connect_first_connect_orbit_message);
            DradatroViewModel.getInstance().getRemoteControlViewModel().sendData(message);
        } else if (this.isFirstConnect) {
            this.isFirstConnect = false;
            List<VibrationPattern> pattern = new LinkedList<>();
            pattern.add(new VibrationPattern(500, 250));
            pattern.add(new VibrationPattern(500, 250));
            DradatroViewModel.getInstance().getRemoteControlViewModel().sendData(pattern);
            message = this.context.getString(R.string.orbit_connect_connect_orbit_message);
            DradatroViewModel.getInstance().getRemoteControlViewModel().sendData(message);
        }
        // The settings are sent on every connection. deviceFamily may still be null if no status
        // response has arrived.
        setWearableSettings(this.deviceFamily);
    }

    public void setWearableSettings(WearableUtils.DeviceFamily deviceFamily) {
        Intent settingsIntent = new Intent(ACTION_ORBIT_SETTINGS);
        settingsIntent.putExtra(EXTRA_ORBIT_SETTINGS, DradatroViewModel.getInstance().getSettingsViewModel().getWatchSettingsViewModel().getOrbitSettings().getViewerModeConfiguration(deviceFamily));
        sendBroadcast(settingsIntent);
    }

    @Override
    protected AppcessoryInterface.AppcessoryType getType() {
        return AppcessoryInterface.AppcessoryType.ORBIT;
    }

    @Override
    public void onConnectionEstablished(AppcessoryCommunicationDelegate delegate) {
        super.onConnectionEstablished(delegate);
        registerReceiver();
        sendBroadcast(new Intent(ACTION_START_ORBIT));
    }

    @Override
    protected void sendData(CommunicationBean bean) {
        Log.i("TMP_WATCHES", "sendData bean start");
        // The bean travels as a byte array in the extra, not as a parcelable extra.
        byte[] data = CommunicationBean.toParcelableBytes(bean);
        Intent intent = new Intent(ACTION_DATA);
        intent.putExtra(EXTRA_DATA, data);
        sendBroadcast(intent);
        Log.i("TMP_WATCHES", "sendData bean end");
    }

    /**
     * This appcessory type takes no action for this call.
     */
    @Override
    protected void startPhoneApp(String launchExtra, CommunicationBean bean) {
    }

    /**
     * This appcessory type sets no reminder.
     */
    @Override
    protected void setReminder(long timeInMillis) {
    }

    @Override
    protected void onDestroy() {
        // Stop is sent before the receiver is unregistered, and like every broadcast here it is
        // not sent on devices without BLE.
        sendBroadcast(new Intent(ACTION_STOP_ORBIT));
        unregisterReceiver();
        setWearableConnected(false);
    }

    @Override
    protected boolean shouldSkipAdditionalInfoActivity() {
        return false;
    }

    private void registerReceiver() {
        // Passing the permission means the receiver gets broadcasts only from senders that hold
        // it.
        this.context.registerReceiver(this.receiver, this.filter, BROADCAST_PERMISSION, null);
    }

    private void unregisterReceiver() {
        // Android throws if the receiver was never registered, for example when onDestroy runs
        // without an earlier onConnectionEstablished. The exception is ignored so shutdown still
        // reaches setWearableConnected.
        try {
            this.context.unregisterReceiver(this.receiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void publishAlive(long elapsedTimeSeconds) {
        // The given value is sent unchanged in the alive broadcast's extra.
        Intent intent = new Intent(ACTION_ALIVE);
        intent.putExtra(EXTRA_ALIVE_ELAPSED_TIME_MILLIS, elapsedTimeSeconds);
        sendBroadcast(intent);
    }

    private void sendBroadcast(Intent intent) {
        // Without BLE the intent is dropped, and the connection is cleared instead: the ORBIT
        // control is removed if a delegate exists, and a disconnected event is posted. When this
        // happens during construction the delegate is still null, so only the event is posted.
        if (!this.bleAllowsWearable) {
            this.wearableConnectedInMe = false;
            if (this.delegate != null) {
                this.delegate.removeControl(AppcessoryInterface.AppcessoryType.ORBIT);
            }
            setWearableConnected(false);
            return;
        }
        this.context.sendBroadcast(intent, BROADCAST_PERMISSION);
    }

    public boolean isWearableConnectedInMe() {
        return this.wearableConnectedInMe;
    }
}
