/*
 * Connects an app's Bluetooth LE calls, under Robolectric's Bluetooth shadows, to a sensor object
 * that answers them. Call the methods in order: enableBluetooth, then place, then let the app open
 * its GATT, then connect. Each GATT the app opens to a placed device gets the sensor's services
 * and a HostCallback that wraps the app's own callback. The sensor is given that same GATT and
 * wrapper, so whatever it sends reaches the app through the wrapper.
 */
package com.dradatro.android.devices;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.dradatro.devicestandins.BleSensorStandIn;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The Bluetooth LE host of the Robolectric runtime with a stand-in sensor in range: the sensor's
 * services answer the app's GATT connections. As on a device, the disconnect callback arrives
 * later and not at all once the app has closed the connection.
 */
final class BleHost {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private BleHost() {
    }

    /**
     * Grants both runtime permissions and declares LE support so that permission and feature
     * checks pass, then turns the default adapter on.
     */
    static void enableBluetooth(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /**
     * The interceptor runs each time the app connects a GATT to this device, so reconnecting gives
     * a fresh wrapper and a fresh set of services.
     */
    static BluetoothDevice place(String address, String name, final BleSensorStandIn sensor) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            for (BluetoothGattService service : sensor.getServices()) {
                shadowGatt.addDiscoverableService(service);
            }
            // The wrapper is built from the app's callback before setGattCallback replaces it,
            // because the wrapper keeps the original as its only target.
            HostCallback callback = new HostCallback(gatt, shadowGatt.getGattCallback());
            shadowGatt.setGattCallback(callback);
            sensor.attach(gatt, callback);
        });
        return device;
    }

    /** The sensor is in range: the app's open connections to it connect. */
    static void connect(BluetoothDevice device) {
        // Closed GATTs and already connected ones are skipped, so calling this twice reports no
        // second connection.
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            if (!shadowOf(gatt).isClosed() && !shadowOf(gatt).isConnected()) {
                shadowOf(gatt).notifyConnection(device.getAddress());
            }
        }
    }

    private static final class HostCallback extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final Handler handler = new Handler(Looper.getMainLooper());

        HostCallback(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            // Connection states other than disconnected go straight to the app, on the calling
            // thread.
            if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                app.onConnectionStateChange(g, status, newState);
                return;
            }
            // The disconnect is posted to the main looper, and closed is checked only when it
            // runs. If the app closes the GATT before the looper runs, the callback is dropped.
            handler.post(() -> {
                if (!shadowOf(gatt).isClosed()) {
                    app.onConnectionStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Only the callbacks overridden here reach the app. Others, such as characteristic
            // writes, end in the base class's empty methods.
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
    }
}
