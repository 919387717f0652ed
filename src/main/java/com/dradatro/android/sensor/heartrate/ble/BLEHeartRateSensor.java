/*
 * Connects to a heart rate strap over Bluetooth LE at the address stored in the heart rate
 * settings, and turns each notification into a RawHeartRateData reading. The connection and
 * discovery objects come from BluetoothLEConnectionFactory and call back into this class as its
 * watcher. After the first reading, a chain of callbacks reads the device name, manufacturer,
 * firmware version and battery level, one after another. Readings carry a SensorInfo once all four
 * are in. autoConnect runs a discovery first and connects when that discovery stops.
 */
package com.dradatro.android.sensor.heartrate.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.dradatro.android.ble.AbstractBluetoothLEConnection;
import com.dradatro.android.ble.AbstractBluetoothLEDeviceDiscovery;
import com.dradatro.android.ble.BluetoothLEConnectionFactory;
import com.dradatro.android.ble.IBluetoothLEDiscoveryWatcher;
import com.dradatro.android.ble.IBluetoothLEWatcher;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.SensorInfo;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.HeartRateSensor;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;
import com.dradatro.android.viewmodel.HeartRateSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class BLEHeartRateSensor extends HeartRateSensor implements IBluetoothLEDiscoveryWatcher, IBluetoothLEWatcher {
    public static final int SENSOR_TIMEOUT = 25000;
    private static final String TAG = "BLEHeartRateSensor";
    /**
     * Each *Read flag records that its callback delivered a value. Outside PEAK mode,
     * getSensorInfo needs all four flags set, and resetValues clears them.
     */
    private boolean batteryStatusRead;
    protected AbstractBluetoothLEConnection connection;
    private String deviceName;
    private boolean deviceNameRead;
    protected AbstractBluetoothLEDeviceDiscovery discovery;
    private String firmwareVersion;
    private boolean firmwareVersionRead;
    private String manufacturer;
    private boolean manufacturerRead;
    /**
     * -1 means no battery reading yet, and that value goes into every RawHeartRateData until
     * onBatteryStatusRead runs.
     */
    private int batteryStatus = -1;
    /**
     * Built once and then cached; resetValues does not clear it, so later connects keep returning
     * the first info built.
     */
    private SensorInfo sensorInfo = null;
    private Handler handler = new Handler();
    /**
     * True from autoConnect until the first heart rate arrives or disconnect runs; while it is
     * true, getTimeout may return the shorter timeout.
     */
    private boolean isAutoConnectRunning = false;
    private Context context;

    public BLEHeartRateSensor(Context context) {
        super(Sensor.SourceType.HEART_RATE_BLE);
        this.context = context;
    }

    public void connect() {
        super.connect();
        // Clears the flags and values read from the previous device, so the read chain and battery
        // level start over.
        resetValues();
        connectInternal();
    }

    private void connectInternal() {
        String address = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().preferredDeviceAddress.get();
        // Without a stored address nothing connects, and connected keeps its earlier value.
        if (address == null || address.equals("")) {
            LogFacade.warn(TAG, "No blueooth address.");
            return;
        }
        LogFacade.warn(TAG, "Connecting to bluetooth address: " + address);
        this.connection = BluetoothLEConnectionFactory.getInstance().getHeartRateConnection(address, this.context, this.handler);
        if (this.connection != null) {
            this.connection.connect();
            this.connection.registerWatcher(this);
            this.connected = true;
        }
    }

    public void autoConnect() {
        this.isAutoConnectRunning = true;
        // If the adapter is off, the flag is still set but no discovery starts, so
        // onDiscoveryStopped never leads to connect from here.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            this.discovery = BluetoothLEConnectionFactory.getInstance().getBluetoothLEDeviceDiscovery(this, this.context, AbstractBluetoothLEConnection.BleSensorType.HEART_RATE);
            this.discovery.startBluetoothLeDiscovery();
        }
    }

    public void disconnect() {
        super.disconnect();
        if (this.connection != null) {
            this.connection.disconnect();
        }
        this.connected = false;
        this.isAutoConnectRunning = false;
    }

    protected Sensor.SourceType getHrSourceType() {
        return Sensor.SourceType.HEART_RATE_BLE;
    }

    /**
     * Called once per heart rate notification. The reading is sent even when getSensorInfo returns
     * null, with battery -1 until the battery read completes. Until a device name has arrived,
     * each notification asks for it again, and that request starts the read chain.
     */
    public void onCharacteristicChanged(byte[] data) {
        int heartRate = getHeartRateValue(data);
        RawHeartRateData rawHeartRateData = new RawHeartRateData(this.batteryStatus, heartRate, -1, System.currentTimeMillis(), Sensor.SourceType.HEART_RATE_BLE);
        rawHeartRateData.setSensorInfo(getSensorInfo());
        heartRateReceived(rawHeartRateData);
        this.isAutoConnectRunning = false;
        if (!this.deviceNameRead) {
            this.connection.readDeviceName();
        }
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    /**
     * Bit 0 of the flags entry selects the format. Example: flags 0x01, data[1]=0x2C and
     * data[2]=0x01 give 0x012C = 300 bpm; flags 0x00 with data[1]=0xB4 gives 180, because the mask
     * keeps the byte unsigned. The array needs at least two entries, or three in 16-bit format.
     */
    public static int getHeartRateValue(short[] data) {
        if (isHeartRateInUINT16(data[0])) {
            return (data[1] & 255) | ((data[2] & 255) << 8);
        } else {
            return data[1] & 255;
        }
    }

    public static int getHeartRateValue(byte[] data) {
        if (isHeartRateInUINT16(data[0])) {
            return (data[1] & 255) | ((data[2] & 255) << 8);
        } else {
            return data[1] & 255;
        }
    }

    private static boolean isHeartRateInUINT16(short flags) {
        return (flags & 1) != 0;
    }

    /**
     * Each read callback stores its value and then triggers the next read in the order name,
     * manufacturer, firmware, battery. A null value stops the chain. Only a null name is retried,
     * by the next notification, because deviceNameRead stays false.
     */
    public void onDeviceNameRead(String deviceName) {
        if (deviceName != null) {
            this.deviceName = deviceName;
            this.deviceNameRead = true;
            this.connection.readManufacturerName();
        }
    }

    public void onManufacturerNameRead(String manufacturerName) {
        if (manufacturerName != null) {
            this.manufacturer = manufacturerName;
            this.manufacturerRead = true;
            this.connection.readFirmwareVersion();
            DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().vendor.set(manufacturerName);
        }
    }

    public void onFirmwareVersionRead(String firmwareVersion) {
        if (firmwareVersion != null) {
            this.firmwareVersion = firmwareVersion;
            this.firmwareVersionRead = true;
            this.connection.readBatteryStatus();
        }
    }

    public void onBatteryStatusRead(int batteryStatus) {
        this.batteryStatus = batteryStatus;
        this.batteryStatusRead = true;
    }

    private SensorInfo getSensorInfo() {
        // In PEAK mode, fixed info is returned at once without waiting for the read chain, and its
        // version is an empty string.
        if (DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().mode.get() == HeartRateSettings.HeartRateMode.PEAK) {
            if (this.sensorInfo == null) {
                LogFacade.info(TAG, "Basis Peak Sensor info created");
                this.sensorInfo = new SensorInfo();
                this.sensorInfo.setName("Basis Peak");
                this.sensorInfo.setVendor("Basis");
                this.sensorInfo.setVersion("");
                this.sensorInfo.setConnectionType("BT Smart");
            }
            return this.sensorInfo;
        } else if (this.manufacturerRead && this.firmwareVersionRead && this.deviceNameRead && this.batteryStatusRead) {
            if (this.sensorInfo == null) {
                LogFacade.info(TAG, "Sensor info created");
                this.sensorInfo = new SensorInfo();
                this.sensorInfo.setName(this.deviceName);
                this.sensorInfo.setVendor(this.manufacturer);
                this.sensorInfo.setVersion(this.firmwareVersion);
                this.sensorInfo.setConnectionType("BT Smart");
            }
            return this.sensorInfo;
        } else {
            return null;
        }
    }

    public void onDeviceDiscovered(BluetoothDevice device) {
        // Stops the scan at the first device found; the connection itself is made in
        // onDiscoveryStopped.
        this.discovery.cancelBluetoothLeDiscovery();
    }

    public int getTimeout() {
        // 15000 ms applies only while auto-connect is running and the factory reports auto-connect
        // support; otherwise the result is the 25000 ms of SENSOR_TIMEOUT.
        if (this.isAutoConnectRunning && BluetoothLEConnectionFactory.isAutoConnectSupported(this.context)) {
            return 15000;
        }
        return 25000;
    }

    public void onDiscoveryStopped() {
        // connect resets the read state and uses the preferred address from settings, not the
        // device passed to onDeviceDiscovered.
        connect();
    }

    public boolean observeSensorStatus() {
        return true;
    }

    public void reset() {
        super.reset();
        resetValues();
    }

    private void resetValues() {
        this.deviceNameRead = false;
        this.firmwareVersionRead = false;
        this.manufacturerRead = false;
        this.batteryStatusRead = false;
        this.deviceName = null;
        this.firmwareVersion = null;
        this.manufacturer = null;
        this.batteryStatus = -1;
    }
}
