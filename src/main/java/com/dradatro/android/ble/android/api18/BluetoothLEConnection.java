/*
 * Manages a Bluetooth LE GATT connection to one device address and streams notifications from the
 * service, characteristic and descriptor named by the profile configuration. connect() opens the
 * link, and the callback then starts service discovery. Next, enableHRNotification reads the
 * descriptor, onDescriptorRead enables notifications and writes the enable value, and each changed
 * value then goes raw to the registered watcher. disconnect() writes the disable value, and the
 * client is closed when that write returns. Device information and battery reads answer
 * asynchronously through onCharacteristicRead. mBluetoothGatt and the watcher are shared between
 * callers and the GATT callbacks.
 */
package com.dradatro.android.ble.android.api18;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.dradatro.android.ble.AbstractBluetoothLEConnection;
import com.dradatro.android.ble.BluetoothLEProfileConfiguration;
import com.dradatro.android.ble.IBluetoothLEWatcher;
import com.dradatro.android.ble.util.BluetoothLeUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLEConnection extends AbstractBluetoothLEConnection {
    private static final String TAG = BluetoothLEConnection.class
            .getSimpleName();

    /**
     * Stays null if the manager or adapter could not be obtained; connect, disconnect and
     * setCharacteristicNotification then only log a warning.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private String deviceName;
    /**
     * Set by connect() once a GATT connection attempt has started, and passed to the notification
     * methods.
     */
    private BluetoothDevice device;
    private BluetoothManager mBluetoothManager;
    /**
     * Replaced on each connect() and used by all GATT operations in this class.
     */
    private BluetoothGatt mBluetoothGatt;
    private BluetoothLEProfileConfiguration config;
    /**
     * Receives connection events, read results and notification data; the GATT callbacks skip it
     * while it is null.
     */
    private IBluetoothLEWatcher listener = null;

    public BluetoothLEConnection(String btAdr, Context context,
                                 BluetoothLEProfileConfiguration c, Handler handler) {
        super(btAdr, context, handler);
        config = c;

        // The field is still null here, so the manager is always fetched. Either early return
        // leaves the adapter null.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return;
        }
    }

    /**
     * disconnect() drops the link and close() releases the GATT client. It is called on each
     * lookup failure below and when notifications are switched off.
     */
    private synchronized void disconnectGatt() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Discovery is started before the watcher hears onConnected, and its result arrives
            // later in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG,
                        "Connected to Gatt.  Starting service discovery.");
                mBluetoothGatt.discoverServices();
                if (listener != null) {
                    listener.onConnected();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e(TAG, "disconnect issued");
                // A drop closes the old client and immediately starts a new connection to the same
                // address, before the watcher is told about the disconnect.
                disconnectGatt();
                connect();
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(TAG, "On Services Discovered.");

            // Notifications are set up only when discovery succeeded; on failure nothing further
            // happens.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "On Services Discovered. GATT_SUCCESS");
                enableHRNotification(device);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            Log.i(TAG, "On Characteristic Read.");
            if (listener != null && status == BluetoothGatt.GATT_SUCCESS) {
                // The UUID decides which watcher method receives the value; any other
                // characteristic is ignored.
                if (characteristic.getUuid().equals(MANUFATURE_NAME)) {
                    String manufName = getStringValueFromCharacteristic(characteristic);
                    if (manufName != null) {
                        Log.d(TAG, "Manufacturer Name: " + manufName);
                        listener.onManufacturerNameRead(manufName);
                    }

                } else if (characteristic.getUuid().equals(FIRMWARE_REVISION)) {
                    String firmwareRevision = getStringValueFromCharacteristic(characteristic);
                    if (firmwareRevision != null) {
                        Log.d(TAG, "Firmware Version: " + firmwareRevision);
                        listener.onFirmwareVersionRead(firmwareRevision);
                    }
                } else if (characteristic.getUuid().equals(BATTERY)) {
                    // Battery is read as a signed 8-bit value at offset 0; getIntValue returns
                    // null when the value is too short.
                    Integer batteryStatus = characteristic.getIntValue(
                            BluetoothGattCharacteristic.FORMAT_SINT8, 0);
                    if (batteryStatus != null) {
                        Log.d(TAG, "Battery Status: " + batteryStatus);
                        listener.onBatteryStatusRead(batteryStatus);
                    }
                }
            }
        }

        private String getStringValueFromCharacteristic(
                BluetoothGattCharacteristic characteristic) {
            String value = null;
            // The raw value goes through BluetoothLeUtils.cutZeroValuesOfArray before UTF-8
            // decoding.
            byte[] rawValue = BluetoothLeUtils.cutZeroValuesOfArray(characteristic
                    .getValue());

            // Every Java platform must support UTF-8, so the catch is not expected to run and the
            // returned value is then non-null.
            try {
                value = new String(rawValue, "UTF-8");
                Log.e(TAG, "Name: " + value);
            } catch (UnsupportedEncodingException e) {

            }
            return value;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Raw bytes are forwarded unparsed, and interpreting them is left to the watcher.
            byte[] data = characteristic.getValue();
            if (listener != null) {
                listener.onCharacteristicChanged(data);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            // Second step of the setup chain: the descriptor read started by enableHRNotification
            // ends here, and notifications are enabled on its characteristic.
            BluetoothGattCharacteristic heartRateMeasument = descriptor
                    .getCharacteristic();
            setCharacteristicNotification(heartRateMeasument, true);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // once notifications have been disabled, the gatt connection is closed
            byte[] hr_cccv = descriptor.getValue();
            // The CCC descriptor holds a 16-bit little-endian value, so bytes 01 00 mean
            // notifications are on and 00 00 mean they are off.
            if (hr_cccv[0] == 1 && hr_cccv[1] == 0) {
                // enabled:
            } else if (hr_cccv[0] == 0 && hr_cccv[1] == 0) {
                // disabled:
                disconnectGatt();
            }

            super.onDescriptorWrite(gatt, descriptor, status);
        }
    };

    @Override
    public void connect() {
        // btAdress comes from the superclass constructor.
        if (mBluetoothAdapter == null || btAdress == null) {
            Log.w(TAG,
                    "BluetoothAdapter not initialized or unspecified address.");
        } else {
            final BluetoothDevice device = mBluetoothAdapter
                    .getRemoteDevice(btAdress);
            if (device == null) {
                Log.w(TAG, "Device not found.  Unable to connect.");
            } else {
                // With autoConnect false, Android makes a direct connection attempt instead of
                // waiting for the device to come into range.
                mBluetoothGatt = device.connectGatt(context, false,
                        mGattCallback);
                // The name is cached for readDeviceName and reported now if a watcher is
                // registered.
                deviceName = device.getName();
                if (listener != null) {
                    listener.onDeviceNameRead(deviceName);
                }
                this.device = device;
            }
        }
    }

    @Override
    public void setSensorType(BleSensorType sensorType) {

    }

    @Override
    public void disconnect() {
        // Without an open GATT client there is nothing to turn off, so only a warning is logged.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
        } else {
            Log.w(TAG, "Disable notification");
            // The connection is not closed here. disableNotification writes the disable value and
            // the close follows in onDescriptorWrite, or happens directly when notifications were
            // not on.
            disableNotification(device);
        }
    }

    @Override
    public synchronized void registerWatcher(IBluetoothLEWatcher listener) {
        this.listener = listener;
    }

    @Override
    public void readManufacturerName() {
        // The result arrives later through onCharacteristicRead and the watcher's
        // onManufacturerNameRead.
        readDeviceInformationCharacteristic(MANUFATURE_NAME,
                DEVICE_INFORMATION_SERVICE);
    }

    @Override
    public void readFirmwareVersion() {
        readDeviceInformationCharacteristic(FIRMWARE_REVISION,
                DEVICE_INFORMATION_SERVICE);
    }

    @Override
    public void readBatteryStatus() {
        // Battery comes from its own service rather than the device information service.
        readDeviceInformationCharacteristic(BATTERY, BATTERY_SERVICE);
    }

    @Override
    public void readDeviceName() {
        // Reports the name cached by connect(); before a device has been found, nothing happens.
        if (deviceName != null) {
            listener.onDeviceNameRead(deviceName);
        }
    }

    /**
     * Needs connect() to have run and service discovery to have finished, since getService returns
     * null for undiscovered services. A missing service or characteristic makes the call do
     * nothing.
     */
    private void readDeviceInformationCharacteristic(UUID characteristic,
                                                     UUID service) {
        BluetoothGattService deviceInformationService = mBluetoothGatt
                .getService(service);
        if (deviceInformationService != null) {

            BluetoothGattCharacteristic manufacturerName = deviceInformationService
                    .getCharacteristic(characteristic);
            if (manufacturerName != null) {
                mBluetoothGatt.readCharacteristic(manufacturerName);
            }
        }
    }

    /**
     * First step of notification setup: it reads the configured descriptor rather than writing it,
     * and onDescriptorRead continues the chain. A missing service, characteristic or descriptor,
     * or a read that cannot be started, closes the connection.
     */
    public synchronized void enableHRNotification(BluetoothDevice device) {
        Log.i(TAG, "enableNotification ");
        BluetoothGattService hrService = mBluetoothGatt.getService(config
                .getService());
        if (hrService == null) {
            Log.e(TAG, "service not found!");
            disconnectGatt();
        } else {
            BluetoothGattCharacteristic hrChar = hrService
                    .getCharacteristic(config.getServiceCharacteristic());
            if (hrChar == null) {
                Log.e(TAG, "charateristic not found!");
                disconnectGatt();
            } else {
                BluetoothGattDescriptor hrdesc = hrChar
                        .getDescriptor(config.getServiceCharacteristicDescriptor());
                if (hrdesc == null) {
                    Log.e(TAG, "CCC for charateristic not found!");
                    disconnectGatt();
                } else {
                    // readDescriptor returns false when the read could not be started.
                    if (mBluetoothGatt.readDescriptor(hrdesc) == false) {
                        Log.e(TAG, "readDescriptor() is failed");
                        disconnectGatt();
                    }

                }
            }
        }
    }

    public synchronized void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enable) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
        } else {

            // This only makes Android deliver changes for the characteristic locally; the
            // descriptor write below tells the device to send them.
            mBluetoothGatt.setCharacteristicNotification(characteristic, enable);

            BluetoothGattDescriptor descriptor = characteristic
                    .getDescriptor(config.getServiceCharacteristicDescriptor());

            if (enable) {
                Log.i(TAG, "enable notification");
                descriptor
                        .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                descriptor
                        .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }

            // The write completes asynchronously in onDescriptorWrite, which closes the connection
            // when the written value is 00 00.
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public synchronized void disableNotification(BluetoothDevice device) {
        BluetoothGattService hrService = mBluetoothGatt.getService(config
                .getService());
        if (hrService == null) {
            Log.e(TAG, "service not found!");
            disconnectGatt();
        } else {
            BluetoothGattCharacteristic hrChar = hrService
                    .getCharacteristic(config.getServiceCharacteristic());
            if (hrChar == null) {
                Log.e(TAG, "charateristic not found!");
                disconnectGatt();
            } else {
                BluetoothGattDescriptor hrdesc = hrChar
                        .getDescriptor(config.getServiceCharacteristicDescriptor());
                if (hrdesc == null) {
                    Log.e(TAG, "CCC for charateristic not found!");
                    disconnectGatt();
                } else {
                    // getValue returns the value cached from the last read or write of this
                    // descriptor, so it shows whether this connection enabled notifications.
                    byte[] value = hrdesc.getValue();

                    // Only the first byte is compared. A 01 means notifications are on, so they
                    // are turned off and closing waits for the write; otherwise the client is
                    // closed at once.
                    if (value != null
                            && value[0] == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0]) {
                        setCharacteristicNotification(hrChar, false);
                    } else {
                        disconnectGatt();
                    }
                }
            }
        }
    }
}
