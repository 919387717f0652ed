/*
 * Wraps BluetoothAdapter.startLeScan, filtered to the service UUID of the sensor type's profile,
 * and ends the scan with a main-looper timer. The scanning flag ties start, scan callback and
 * cancel together. It gates which results reach the watcher, blocks a second start, and makes
 * cancel run its work only once per scan.
 */
package com.dradatro.android.ble.android.api18;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dradatro.android.ble.AbstractBluetoothLEConnection;
import com.dradatro.android.ble.AbstractBluetoothLEDeviceDiscovery;
import com.dradatro.android.ble.BluetoothLEConnectionFactory;
import com.dradatro.android.ble.IBluetoothLEDiscoveryWatcher;

import java.util.UUID;

/**
 * Scans with the platform's LE scan for devices that offer the sensor type's service. A scan ends
 * after SCAN_PERIOD or on cancel, and the watcher then gets onDiscoveryStopped once.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLEDeviceDiscovery extends AbstractBluetoothLEDeviceDiscovery {
    private static final long SCAN_PERIOD = 10000;

    /**
     * The handler runs on the main looper, so the timeout fires on the main thread whichever
     * thread started the scan.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scanning;

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Results that arrive after cancel has cleared the flag are dropped.
            if (scanning) {
                watcher.onDeviceDiscovered(device);
            }
        }
    };

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            // The timeout goes through cancel, so stopLeScan and onDiscoveryStopped follow the
            // same path as a manual stop.
            cancelBluetoothLeDiscovery();
        }
    };

    public BluetoothLEDeviceDiscovery(IBluetoothLEDiscoveryWatcher watcher, Context context, AbstractBluetoothLEConnection.BleSensorType sensorType) {
        super(watcher, context, sensorType);
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    @Override
    public void startBluetoothLeDiscovery() {
        BluetoothAdapter adapter = getAdapter();
        // A start during a running scan is ignored, so no second timer is posted.
        if (scanning) {
            return;
        }
        UUID service = BluetoothLEConnectionFactory.getProfileConfiguration(sensorType).getService();
        // A missing adapter or a refused scan leaves scanning false, and the watcher is told at
        // once that discovery stopped.
        scanning = adapter != null && adapter.startLeScan(new UUID[] { service }, scanCallback);
        if (scanning) {
            handler.postDelayed(stopRunnable, SCAN_PERIOD);
        } else {
            watcher.onDiscoveryStopped();
        }
    }

    @Override
    public void cancelBluetoothLeDiscovery() {
        if (!scanning) {
            return;
        }
        // The flag is cleared first, so late scan results are dropped and a repeated cancel, even
        // one made from inside the watcher, returns early.
        scanning = false;
        // This removes the pending timeout; otherwise a scan restarted within SCAN_PERIOD would be
        // stopped early by the old timer.
        handler.removeCallbacks(stopRunnable);
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            // This must be the same callback instance that was given to startLeScan.
            adapter.stopLeScan(scanCallback);
        }
        watcher.onDiscoveryStopped();
    }
}
