package com.dradatro.android.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Receives the devices a BLE discovery finds and the end of the discovery.
 */
public interface IBluetoothLEDiscoveryWatcher {

    void onDeviceDiscovered(BluetoothDevice device);

    void onDiscoveryStopped();
}
