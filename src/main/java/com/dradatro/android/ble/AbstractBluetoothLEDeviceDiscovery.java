package com.dradatro.android.ble;

import android.content.Context;

/**
 * Looks for BLE sensors of one type and reports them to its watcher.
 */
public abstract class AbstractBluetoothLEDeviceDiscovery {

    protected final IBluetoothLEDiscoveryWatcher watcher;
    protected final Context context;
    protected final AbstractBluetoothLEConnection.BleSensorType sensorType;

    public AbstractBluetoothLEDeviceDiscovery(IBluetoothLEDiscoveryWatcher watcher, Context context, AbstractBluetoothLEConnection.BleSensorType sensorType) {
        this.watcher = watcher;
        this.context = context;
        this.sensorType = sensorType;
    }

    public abstract void startBluetoothLeDiscovery();

    /**
     * Stops the discovery; the watcher then gets onDiscoveryStopped.
     */
    public abstract void cancelBluetoothLeDiscovery();
}
