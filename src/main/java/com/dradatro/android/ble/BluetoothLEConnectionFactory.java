package com.dradatro.android.ble;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.dradatro.android.ble.android.api18.BluetoothLEConnection;
import com.dradatro.android.ble.android.api18.BluetoothLEDeviceDiscovery;

/**
 * Creates the BLE connections and discoveries that fit the device's Bluetooth stack.
 */
public final class BluetoothLEConnectionFactory {

    public enum BLEConnectionType {
        NOT_SUPPORTED, ANDROID_API18
    }

    private static BluetoothLEConnectionFactory instance;

    private BluetoothLEConnectionFactory() {
    }

    public static synchronized BluetoothLEConnectionFactory getInstance() {
        if (instance == null) {
            instance = new BluetoothLEConnectionFactory();
        }
        return instance;
    }

    /**
     * The platform's BLE API needs API 18 and the bluetooth_le feature.
     */
    public static BLEConnectionType getBLEConnectionTypeOfDevice(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return BLEConnectionType.ANDROID_API18;
        }
        return BLEConnectionType.NOT_SUPPORTED;
    }

    /**
     * Auto connect scans for a sensor, which every supported BLE stack can do.
     */
    public static boolean isAutoConnectSupported(Context context) {
        return getBLEConnectionTypeOfDevice(context) != BLEConnectionType.NOT_SUPPORTED;
    }

    /**
     * @return null when the device has no BLE
     */
    public AbstractBluetoothLEConnection getHeartRateConnection(String address, Context context, Handler handler) {
        return createConnection(address, context, handler, AbstractBluetoothLEConnection.BleSensorType.HEART_RATE);
    }

    /**
     * @return null when the device has no BLE
     */
    public AbstractBluetoothLEConnection getCyclingSpeedCadenceConnection(String address, Context context, Handler handler) {
        return createConnection(address, context, handler, AbstractBluetoothLEConnection.BleSensorType.SPEED_CADENCE);
    }

    /**
     * Never null: callers start it right away. Without BLE the scan fails and ends at once.
     */
    public AbstractBluetoothLEDeviceDiscovery getBluetoothLEDeviceDiscovery(IBluetoothLEDiscoveryWatcher watcher, Context context, AbstractBluetoothLEConnection.BleSensorType sensorType) {
        return new BluetoothLEDeviceDiscovery(watcher, context, sensorType);
    }

    public static BluetoothLEProfileConfiguration getProfileConfiguration(AbstractBluetoothLEConnection.BleSensorType sensorType) {
        return sensorType == AbstractBluetoothLEConnection.BleSensorType.SPEED_CADENCE
                ? BluetoothLEProfileConfiguration.CYCLING_SPEED_CADENCE : BluetoothLEProfileConfiguration.HEART_RATE;
    }

    private AbstractBluetoothLEConnection createConnection(String address, Context context, Handler handler, AbstractBluetoothLEConnection.BleSensorType sensorType) {
        if (getBLEConnectionTypeOfDevice(context) == BLEConnectionType.NOT_SUPPORTED) {
            return null;
        }
        AbstractBluetoothLEConnection connection = new BluetoothLEConnection(address, context, getProfileConfiguration(sensorType), handler);
        connection.setSensorType(sensorType);
        return connection;
    }
}
