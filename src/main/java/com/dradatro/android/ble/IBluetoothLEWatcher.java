package com.dradatro.android.ble;

/**
 * Receives what a BLE connection reads from its sensor.
 */
public interface IBluetoothLEWatcher {

    void onCharacteristicChanged(byte[] data);

    void onConnected();

    void onDisconnected();

    void onDeviceNameRead(String deviceName);

    void onManufacturerNameRead(String manufacturerName);

    void onFirmwareVersionRead(String firmwareVersion);

    void onBatteryStatusRead(int batteryStatus);
}
