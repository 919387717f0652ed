/*
 * A holder of three UUIDs with two shared presets, heart rate and cycling speed and cadence.
 * BluetoothLEConnectionFactory picks a preset by sensor type and passes it to the connection it
 * creates. The API 18 discovery uses the preset's service UUID as its scan filter.
 */
package com.dradatro.android.ble;

import java.util.UUID;

/**
 * The GATT service, its measurement characteristic and that characteristic's client
 * configuration descriptor that a sensor profile notifies on.
 */
public class BluetoothLEProfileConfiguration {

    /**
     * Both presets share this one descriptor UUID, so only their service and characteristic
     * differ.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final BluetoothLEProfileConfiguration HEART_RATE = new BluetoothLEProfileConfiguration(
            UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"), CLIENT_CHARACTERISTIC_CONFIG);

    public static final BluetoothLEProfileConfiguration CYCLING_SPEED_CADENCE = new BluetoothLEProfileConfiguration(
            UUID.fromString("00001816-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb"), CLIENT_CHARACTERISTIC_CONFIG);

    private final UUID service;
    private final UUID serviceCharacteristic;
    private final UUID serviceCharacteristicDescriptor;

    /**
     * The constructor is public, so further profiles can be built beside the presets. Nothing
     * checks for null, and the fields are final, so a configuration never changes after it is
     * built.
     */
    public BluetoothLEProfileConfiguration(UUID service, UUID serviceCharacteristic, UUID serviceCharacteristicDescriptor) {
        this.service = service;
        this.serviceCharacteristic = serviceCharacteristic;
        this.serviceCharacteristicDescriptor = serviceCharacteristicDescriptor;
    }

    public UUID getService() {
        return service;
    }

    public UUID getServiceCharacteristic() {
        return serviceCharacteristic;
    }

    public UUID getServiceCharacteristicDescriptor() {
        return serviceCharacteristicDescriptor;
    }
}
