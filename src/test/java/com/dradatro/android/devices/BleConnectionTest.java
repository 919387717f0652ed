package com.dradatro.android.devices;

import static com.dradatro.android.AppTestHost.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.dradatro.android.ble.AbstractBluetoothLEConnection;
import com.dradatro.android.ble.BluetoothLEConnectionFactory;
import com.dradatro.android.ble.IBluetoothLEWatcher;
import com.dradatro.devicestandins.BleSensorStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleConnectionTest {
    /**
     * One fixed address is used both to place the belt and to ask the factory for its connection.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private Application app;

    @Before
    public void bluetoothOn() {
        app = RuntimeEnvironment.getApplication();
        BleHost.enableBluetooth(app);
    }

    @Test
    public void withoutBluetoothLeThereIsNoConnection() {
        // With the Bluetooth LE feature off, the factory returns null even though Bluetooth itself
        // is on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertNull(BluetoothLEConnectionFactory.getInstance().getHeartRateConnection(ADDRESS, app, new Handler()));
    }

    @Test
    public void connectionDeliversMeasurementsAndReadsDeviceInformation() {
        BleSensorStandIn belt = BleSensorStandIn.heartRateBelt("Acme", "1.2", 90);
        BluetoothDevice device = BleHost.place(ADDRESS, "Acme HR", belt);
        AbstractBluetoothLEConnection connection = BluetoothLEConnectionFactory.getInstance().getHeartRateConnection(ADDRESS, app, new Handler());
        RecordingWatcher watcher = new RecordingWatcher(connection);
        // Here connect runs before the watcher is registered, yet the final assert shows the
        // watcher still hears onConnected; the link only comes up at BleHost.connect.
        connection.connect();
        connection.registerWatcher(watcher);

        // Once the GATT connects, the connection writes 1, 0, which is the standard client
        // configuration value that enables notifications.
        BleHost.connect(device);
        // notifications were switched on at the belt
        assertArrayEquals(new byte[] { 1, 0 }, shadowOf(shadowOf(device).getBluetoothGatts().get(0)).getLatestWrittenBytes());

        belt.sendHeartRate(72);
        // The watcher gets the raw measurement bytes; in the standard heart rate format, byte 0
        // holds the flags and byte 1 the 8-bit rate.
        assertEquals(72, watcher.values.get(0)[1]);

        // Only the name read is started here; the watcher chains the other three, so all four
        // values arriving shows that every callback fired in turn.
        connection.readDeviceName();
        assertEquals("Acme HR", watcher.name);
        assertEquals("Acme", watcher.manufacturer);
        assertEquals("1.2", watcher.firmware);
        assertEquals(Integer.valueOf(90), watcher.battery);
        assertNotNull(watcher.connected);
    }

    @Test
    public void droppedConnectionReconnectsAndOwnDisconnectSwitchesNotificationsOff() {
        BleSensorStandIn belt = BleSensorStandIn.heartRateBelt("Acme", "1.2", 90);
        BluetoothDevice device = BleHost.place(ADDRESS, "Acme HR", belt);
        AbstractBluetoothLEConnection connection = BluetoothLEConnectionFactory.getInstance().getHeartRateConnection(ADDRESS, app, new Handler());
        RecordingWatcher watcher = new RecordingWatcher(connection);
        connection.registerWatcher(watcher);
        connection.connect();
        BleHost.connect(device);

        // the belt goes out of range: the connection is closed and opened again
        shadowOf(shadowOf(device).getBluetoothGatts().get(0)).notifyDisconnection(ADDRESS);
        // Idling before the asserts lets the work the connection queued after the drop run.
        idle();
        assertEquals(Boolean.FALSE, watcher.connected);
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
        // A second GATT object means the connection opened a new link after closing the first one.
        assertEquals(2, shadowOf(device).getBluetoothGatts().size());

        BleHost.connect(device);
        BluetoothGatt second = shadowOf(device).getBluetoothGatts().get(1);
        connection.disconnect();
        idle();
        // An own disconnect writes 0, 0 to switch notifications off and then closes the GATT, with
        // no reconnect.
        assertArrayEquals(new byte[] { 0, 0 }, shadowOf(second).getLatestWrittenBytes());
        assertTrue(shadowOf(second).isClosed());
    }

    /** Reads the device information one after the other, as the sensors do. */
    private static final class RecordingWatcher implements IBluetoothLEWatcher {
        private final AbstractBluetoothLEConnection connection;
        /**
         * Raw bytes of each notification, in the order they arrived.
         */
        final List<byte[]> values = new ArrayList<byte[]>();
        String name;
        String manufacturer;
        String firmware;
        Integer battery;
        /**
         * A Boolean, so that null means neither connect callback has come yet.
         */
        Boolean connected;

        RecordingWatcher(AbstractBluetoothLEConnection connection) {
            this.connection = connection;
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            values.add(data);
        }

        @Override
        public void onConnected() {
            connected = true;
        }

        @Override
        public void onDisconnected() {
            connected = false;
        }

        @Override
        public void onDeviceNameRead(String deviceName) {
            name = deviceName;
            // The next read starts only from this callback, so there is never more than one GATT
            // read pending at a time.
            connection.readManufacturerName();
        }

        @Override
        public void onManufacturerNameRead(String manufacturerName) {
            manufacturer = manufacturerName;
            connection.readFirmwareVersion();
        }

        @Override
        public void onFirmwareVersionRead(String firmwareVersion) {
            firmware = firmwareVersion;
            connection.readBatteryStatus();
        }

        @Override
        public void onBatteryStatusRead(int batteryStatus) {
            battery = batteryStatus;
        }
    }
}
