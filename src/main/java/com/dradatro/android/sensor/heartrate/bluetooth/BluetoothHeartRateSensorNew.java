/*
 * Reads heart rate from a classic Bluetooth strap at the address stored in the heart rate
 * settings. connect picks a MessageParser from the device name prefix and passes it to a
 * BluetoothConnectionManager, which was built with a main-looper Handler. The manager posts
 * messages that the handler turns either into readings or into a SensorInfo named after the
 * device. The adapter is fetched once when the class loads, always on the main thread, and other
 * threads block until the main looper supplies it.
 */
package com.dradatro.android.sensor.heartrate.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dradatro.android.data.SensorInfo;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.HeartRateSensor;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;

public class BluetoothHeartRateSensorNew extends HeartRateSensor {

    /**
     * The tag reuses the connection manager's class name, so both classes log under one tag.
     */
    private static final String TAG = BluetoothConnectionManager.class.getSimpleName();

    /**
     * BluetoothAdapter.getDefaultAdapter is always called on the main thread. From another thread,
     * the call is posted to the main looper and the caller waits in one-second slices until the
     * result lands in the list. Because the list is re-checked on each pass, a notify sent before
     * wait began, or an interrupt, which is only logged, just leads to another wait.
     */
    private static BluetoothAdapter getDefaultBluetoothAdapter() {

        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            return BluetoothAdapter.getDefaultAdapter();
        } else {
            final ArrayList<BluetoothAdapter> adapters = new ArrayList(1);
            final Object mutex = new Object();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public final void run() {
                    adapters.add(BluetoothAdapter.getDefaultAdapter());
                    synchronized (mutex) {
                        mutex.notify();
                    }
                }
            });

            while (adapters.isEmpty()) {
                synchronized (mutex) {
                    try {
                        mutex.wait(1000L);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Interrupted while waiting for default bluetooth adapter", e);
                    }
                }
            }

            // The list holds null when the device has no Bluetooth adapter, and isEnabled then
            // returns false.
            if(adapters.get(0) != null) {
                return adapters.get(0);
            } else {
                Log.w(TAG, "No bluetooth adapter found.");
                return null;
            }
        }
    }

    public static final String DEVICE_NAME_POLAR = "Polar iWL";
    public static final String DEVICE_NAME_ZEPHYR = "HXM";
    public static final String[] DEVICE_NAMES = {DEVICE_NAME_POLAR, DEVICE_NAME_ZEPHYR};

    /**
     * Set when the class loads, so the first thread to load the class may block in
     * getDefaultBluetoothAdapter.
     */
    private static final BluetoothAdapter bluetoothAdapter = getDefaultBluetoothAdapter();

    final private BluetoothConnectionManager bluetoothConnectionManager;
    final private Context context;

    private MessageParser messageParser;
    private RawHeartRateData lastSensorValue;
    private SensorInfo sensorInfo;

    /**
     * Runs on the main looper: what 2 carries raw bytes and what 1 carries the device name.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // heart rate data read from the device
                case 2: {
                    try {
                        byte[] result = (byte[]) msg.obj;
                        // Uses the parser chosen in connect. A parse failure is logged and the
                        // bytes are dropped, with no reading sent.
                        RawHeartRateData data = messageParser.parseBuffer(result);
                        Log.d(TAG, "MESSAGE_READ: " + data.toString());
                        lastSensorValue = data;

                        // Readings get a SensorInfo only after the device name message has
                        // arrived.
                        if(sensorInfo != null) {
                            data.setSensorInfo(sensorInfo);
                        }

                        heartRateReceived(data);

                    } catch (IllegalArgumentException iae) {
                        Log.i(TAG, "Unexpected exception on read", iae);
                    } catch (RuntimeException e) {
                        Log.i(TAG, "Unexpected exception on read.", e);
                    }
                    break;
                }

                // name of the connected device
                case 1: {
                    final String deviceName = msg.getData().getString("device_name");

                    // Each name message replaces sensorInfo with a new object that holds only the
                    // connection type and name.
                    sensorInfo = new SensorInfo();
                    sensorInfo.setConnectionType("BT");
                    sensorInfo.setName(deviceName);

                    Toast.makeText(
                            context, "BT - Sensor connected: " + deviceName,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }

        }

    };

    public BluetoothHeartRateSensorNew(Context context) {
        super(Sensor.SourceType.HEART_RATE_BLUETOOTH_POLAR);

        this.context = context;
        this.bluetoothConnectionManager = new BluetoothConnectionManager(bluetoothAdapter, messageHandler);
        lastSensorValue = null;
    }

    
    public boolean isEnabled() {
        boolean available = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        return available;
    }
    
    @Override
    public void connect() {
        Log.e(TAG, "Connecting to bluetooth hr: ");

        // Each early return leaves connected unchanged and starts nothing.
        if (!isEnabled()) {
            Log.w(TAG, "Bluetooth not enabled.");
            return;
        }

        String address = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().preferredDeviceAddress.get();
        if (address == null || address.equals("")) {
            Log.w(TAG, "No blueooth address.");
            return;
        }

        BluetoothDevice bluetoothDevice;
        Log.w(TAG, "Connecting to bluetooth address: " + address);
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address.
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
        } catch( IllegalArgumentException iae) {
            Log.d(TAG, "Unable to get remote device for: " + address, iae);
            return;
        }

        messageParser = createDataParser(bluetoothDevice.getName());
        // An unrecognised device name gives no parser, so no connection is attempted.
        if(messageParser != null) {
            bluetoothConnectionManager.setMessageParser(messageParser);
            bluetoothConnectionManager.connect(bluetoothDevice);
            connected = true;
        }
    }

    @Override
    public void disconnect() {
        bluetoothConnectionManager.reset();
        connected = false;
    }


    /**
     * Matches names with startsWith against the DEVICE_NAMES prefixes, so any suffix after a
     * prefix is accepted. Besides returning the parser, it stores it in messageParser, which is
     * null when no prefix matched.
     */
    protected MessageParser createDataParser(String bluetoothDeviceName) {

        Log.d(TAG, "createDataParser: " + bluetoothDeviceName);

        if (bluetoothDeviceName != null && bluetoothDeviceName.startsWith(DEVICE_NAME_POLAR)) {
            messageParser = new PolarMessageParser();
        } else if (bluetoothDeviceName != null && bluetoothDeviceName.startsWith(DEVICE_NAME_ZEPHYR)) {
            messageParser = new ZephyrMessageParser();
        } else {
            messageParser = null;
            Log.d(TAG, "parser == null");
        }

        return messageParser;
    }

    protected Sensor.SourceType getHrSourceType() {
        // Null until the first reading is parsed; after that, the source type of the latest
        // reading.
        return lastSensorValue != null ? lastSensorValue.getSourceType() : null;
    }

    @Override
    public boolean observeSensorStatus() {
        return true;
    }
}
