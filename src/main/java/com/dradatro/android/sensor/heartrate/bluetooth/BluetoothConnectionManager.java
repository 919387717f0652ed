/*
 * Keeps one classic Bluetooth serial connection to a heart-rate belt. connect tears down any
 * earlier ConnectionThread and starts a new one. The thread opens an RFCOMM socket with the serial
 * port UUID, reports the device name, and then loops reading frames whose length and validity the
 * MessageParser decides. The name and the frames reach the caller only as Handler messages, so
 * they are handled on the handler's thread. reset, or any failure to connect or read, closes the
 * socket and ends the thread.
 */
package com.dradatro.android.sensor.heartrate.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Connects to a classic Bluetooth heart-rate belt over the serial port profile and reads its
 * frames on a thread of its own. The handler gets message 1 with the device name (key
 * "device_name") once connected and message 2 with each valid frame (byte[]).
 */
public class BluetoothConnectionManager {
    private static final String TAG = BluetoothConnectionManager.class.getSimpleName();
    /**
     * This is the standard Serial Port Profile service UUID that serial Bluetooth devices
     * advertise.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int MESSAGE_DEVICE_NAME = 1;
    private static final int MESSAGE_READ = 2;

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private MessageParser messageParser;
    private ConnectionThread connectionThread;

    public BluetoothConnectionManager(BluetoothAdapter adapter, Handler handler) {
        this.adapter = adapter;
        this.handler = handler;
    }

    /**
     * A connection keeps the parser it was given when connect created its thread, so setting a new
     * parser does not affect a running connection.
     */
    public synchronized void setMessageParser(MessageParser messageParser) {
        this.messageParser = messageParser;
    }

    /**
     * Drops any earlier connection first.
     */
    public synchronized void connect(BluetoothDevice device) {
        reset();
        // Precondition: setMessageParser must have been called. readFrames calls the parser at
        // once, and a null parser throws NullPointerException, which its catch for IOException
        // does not handle.
        connectionThread = new ConnectionThread(device, messageParser);
        connectionThread.start();
    }

    public synchronized void reset() {
        if (connectionThread != null) {
            // Closing the socket makes a blocked connect or read in the thread fail, and the
            // thread then ends. The thread is not joined, so it may still be finishing when a new
            // one starts.
            connectionThread.cancel();
            connectionThread = null;
        }
    }

    private final class ConnectionThread extends Thread {
        private final BluetoothDevice device;
        private final MessageParser parser;
        /**
         * Both fields are volatile because cancel runs on the caller's thread (through reset)
         * while run writes socket and readFrames reads cancelled.
         */
        private volatile BluetoothSocket socket;
        private volatile boolean cancelled;

        ConnectionThread(BluetoothDevice device, MessageParser parser) {
            super("BluetoothConnectionManager");
            this.device = device;
            this.parser = parser;
        }

        @Override
        public void run() {
            try {
                if (adapter != null) {
                    // Android advises stopping discovery before a connect, because discovery slows
                    // the connection down.
                    adapter.cancelDiscovery();
                }
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
            } catch (IOException e) {
                Log.w(TAG, "connect failed", e);
                // Closes a socket that may have been created but not connected before the thread
                // gives up.
                cancel();
                return;
            }
            Message message = handler.obtainMessage(MESSAGE_DEVICE_NAME);
            Bundle bundle = new Bundle();
            bundle.putString("device_name", device.getName());
            message.setData(bundle);
            handler.sendMessage(message);

            readFrames();
        }

        /**
         * Reads frame after frame: a frame's header gives its length; bytes where no frame starts
         * are skipped. Invalid frames are dropped.
         */
        private void readFrames() {
            try {
                DataInputStream input = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[parser.getHeaderSize()];
                input.readFully(header);
                while (!cancelled) {
                    // A negative length means that no frame starts at this header. Otherwise, it
                    // is the total frame length including the header: with a 2-byte header and
                    // length 8, the 2 header bytes are copied and 6 more are read.
                    int length = parser.getFrameLength(header);
                    if (length < 0) {
                        // no frame starts here: move on by one byte
                        System.arraycopy(header, 1, header, 0, header.length - 1);
                        header[header.length - 1] = input.readByte();
                        continue;
                    }
                    byte[] frame = Arrays.copyOf(header, length);
                    input.readFully(frame, header.length, length - header.length);
                    if (parser.isValid(frame)) {
                        // Each frame is a new array, so the handler can keep it without a later
                        // read overwriting it.
                        handler.obtainMessage(MESSAGE_READ, frame).sendToTarget();
                    }
                    // The next header is read only after the current frame has been handed off, so
                    // the loop always starts with a full header.
                    input.readFully(header);
                }
            } catch (IOException e) {
                // When cancel closed the socket, the resulting exception is expected, so only an
                // unrequested loss is logged.
                if (!cancelled) {
                    Log.w(TAG, "connection lost", e);
                }
            }
            // Runs after every exit from the loop, so a lost connection also closes the socket.
            cancel();
        }

        void cancel() {
            // cancelled is set before the socket closes, so the exception this causes in
            // readFrames is taken as a requested stop and ends the loop.
            cancelled = true;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.w(TAG, "close failed", e);
                }
            }
        }
    }
}
