// Stand-in for the Life Fitness SDK: the console link over Bluetooth. Only an app that pairs a Bluetooth
// console creates it; until then getInstance() is null.
package com.lf.api.controller.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

public final class BluetoothServer {
    private static final String TAG = "BluetoothServer";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static BluetoothServer instance;

    private BluetoothSocket socket;

    public static BluetoothServer getInstance() {
        return instance;
    }

    public synchronized void connect(BluetoothDevice device) {
        stop();
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
        } catch (IOException e) {
            Log.w(TAG, "connect failed", e);
            stop();
        }
    }

    public synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed", e);
            }
            socket = null;
        }
    }

    public static void confirmPairing(BluetoothDevice device) {
        try {
            device.setPairingConfirmation(true);
        } catch (SecurityException e) {
            Log.w(TAG, "pairing not confirmed", e);
        }
    }

    /**
     * Removes the bond through the platform's hidden removeBond.
     */
    public static void unpairDevice2(BluetoothDevice device) {
        try {
            Method removeBond = device.getClass().getMethod("removeBond");
            removeBond.invoke(device);
        } catch (Exception e) {
            Log.w(TAG, "unpair failed", e);
        }
    }
}
