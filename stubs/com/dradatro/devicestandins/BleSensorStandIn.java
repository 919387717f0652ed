// Stand-in for a Bluetooth LE sensor (a heart-rate belt or a speed and cadence sensor): its GATT
// services (measurement with notifications, device information, battery) and the notifications
// it sends. A test hands its services and the app's GATT connection to it (on the Robolectric
// host, through the Bluetooth shadows), then tells it which values to send.
package com.dradatro.devicestandins;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BleSensorStandIn {
    private static final UUID HEART_RATE_SERVICE = uuid(0x180D);
    private static final UUID HEART_RATE_MEASUREMENT = uuid(0x2A37);
    private static final UUID CSC_SERVICE = uuid(0x1816);
    private static final UUID CSC_MEASUREMENT = uuid(0x2A5B);
    private static final UUID CLIENT_CONFIG = uuid(0x2902);

    private final List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
    private final BluetoothGattCharacteristic measurement;
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;

    private BleSensorStandIn(UUID service, UUID measurementUuid, String manufacturer, String firmware, int battery) {
        BluetoothGattService main = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        measurement = new BluetoothGattCharacteristic(measurementUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        BluetoothGattDescriptor clientConfig = new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        // notifications start switched off
        clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        measurement.addDescriptor(clientConfig);
        main.addCharacteristic(measurement);
        services.add(main);

        BluetoothGattService info = new BluetoothGattService(uuid(0x180A), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(uuid(0x2A29), manufacturer.getBytes(StandardCharsets.UTF_8)));
        info.addCharacteristic(readable(uuid(0x2A26), firmware.getBytes(StandardCharsets.UTF_8)));
        services.add(info);

        BluetoothGattService batteryService = new BluetoothGattService(uuid(0x180F), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        batteryService.addCharacteristic(readable(uuid(0x2A19), new byte[] { (byte) battery }));
        services.add(batteryService);
    }

    public static BleSensorStandIn heartRateBelt(String manufacturer, String firmware, int battery) {
        return new BleSensorStandIn(HEART_RATE_SERVICE, HEART_RATE_MEASUREMENT, manufacturer, firmware, battery);
    }

    public static BleSensorStandIn speedCadenceSensor(String manufacturer, String firmware, int battery) {
        return new BleSensorStandIn(CSC_SERVICE, CSC_MEASUREMENT, manufacturer, firmware, battery);
    }

    public List<BluetoothGattService> getServices() {
        return services;
    }

    /**
     * The app's GATT connection to this sensor and the callback it was opened with.
     */
    public void attach(BluetoothGatt gatt, BluetoothGattCallback callback) {
        this.gatt = gatt;
        this.callback = callback;
    }

    /**
     * A heart rate measurement in the 8-bit format.
     */
    public void sendHeartRate(int beatsPerMinute) {
        notify(new byte[] { 0, (byte) beatsPerMinute });
    }

    /**
     * Sends a speed and cadence measurement (see speedAndCadenceMeasurement).
     */
    public void sendSpeedAndCadence(long wheelRevolutions, int wheelEventTime, int crankRevolutions, int crankEventTime) {
        notify(speedAndCadenceMeasurement(wheelRevolutions, wheelEventTime, crankRevolutions, crankEventTime));
    }

    /**
     * The value of a speed and cadence measurement: flags (wheel and crank data), cumulative wheel
     * revolutions (uint32), last wheel event time (uint16, 1/1024 s), cumulative crank revolutions
     * (uint16), last crank event time (uint16), little endian.
     */
    public static byte[] speedAndCadenceMeasurement(long wheelRevolutions, int wheelEventTime, int crankRevolutions, int crankEventTime) {
        return new byte[] { 3,
                (byte) wheelRevolutions, (byte) (wheelRevolutions >> 8), (byte) (wheelRevolutions >> 16), (byte) (wheelRevolutions >> 24),
                (byte) wheelEventTime, (byte) (wheelEventTime >> 8),
                (byte) crankRevolutions, (byte) (crankRevolutions >> 8),
                (byte) crankEventTime, (byte) (crankEventTime >> 8) };
    }

    private void notify(byte[] value) {
        if (callback == null) {
            throw new IllegalStateException("no connection attached");
        }
        measurement.setValue(value);
        callback.onCharacteristicChanged(gatt, measurement);
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }
}
