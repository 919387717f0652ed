package com.dradatro.android.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.Set;

/**
 * Lists the Bluetooth devices paired with the phone.
 */
public final class BluetoothDeviceScanner {

    private BluetoothDeviceScanner() {
    }

    /**
     * Adds each paired device's name and address at the same index of the two lists.
     */
    public static void collectPairedDevices(BluetoothAdapter adapter, List<String> deviceNames, List<String> deviceAddresses) {
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        if (devices == null) {
            return;
        }
        for (BluetoothDevice device : devices) {
            deviceNames.add(device.getName() != null ? device.getName() : device.getAddress());
            deviceAddresses.add(device.getAddress());
        }
    }
}
