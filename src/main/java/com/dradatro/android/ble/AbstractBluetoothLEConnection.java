package com.dradatro.android.ble;

import android.content.Context;
import android.os.Handler;

import java.util.UUID;

/**
 * A connection to one Bluetooth LE sensor, given by its address. Values it reads go to the
 * registered {@link IBluetoothLEWatcher}.
 */
public abstract class AbstractBluetoothLEConnection {

    /**
     * The kinds of BLE sensors the app connects to; asInt is the value passed in intents.
     */
    public enum BleSensorType {
        HEART_RATE(1), SPEED_CADENCE(2);

        private final int value;

        BleSensorType(int value) {
            this.value = value;
        }

        public int asInt() {
            return value;
        }
    }

    // Device information and battery characteristics of the Bluetooth SIG
    protected static final UUID DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    protected static final UUID MANUFATURE_NAME = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    protected static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    protected static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    protected static final UUID BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    protected final String btAdress;
    protected final Context context;
    protected final Handler handler;

    public AbstractBluetoothLEConnection(String btAdress, Context context, Handler handler) {
        this.btAdress = btAdress;
        this.context = context;
        this.handler = handler;
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract void setSensorType(BleSensorType sensorType);

    public abstract void registerWatcher(IBluetoothLEWatcher watcher);

    public abstract void readManufacturerName();

    public abstract void readFirmwareVersion();

    public abstract void readBatteryStatus();

    public abstract void readDeviceName();
}
