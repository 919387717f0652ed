// Stand-in for the Life Fitness SDK: the service that opens the console's USB accessory and runs the packet
// session over it (PacketStream, UsbSessionThread). Attached listeners get each packet read and
// the end of the stream.
package com.lf.api.controller.usb;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.SparseArray;

import com.lf.api.model.listener.UsbEventListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceConnector extends Service {
    private static final String TAG = "DeviceConnector";
    private static DeviceConnector instance;

    private final ConnectorBinder binder = new ConnectorBinder();
    private final SparseArray<UsbEventListener> listeners = new SparseArray<UsbEventListener>();
    private int nextToken = 1;
    private ParcelFileDescriptor accessoryDescriptor;
    private UsbSessionThread sessionThread;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            for (int i = 0; i < listeners.size(); i++) {
                UsbEventListener listener = listeners.valueAt(i);
                if (msg.what == 0) {
                    listener.onEvent((Packet) msg.obj);
                } else if (msg.what == 1) {
                    listener.onStreamDisconnected();
                }
            }
        }
    };

    public static DeviceConnector getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        String serial = intent.getStringExtra("com.lf.api.controller.usb.ACCESSORY");
        if (serial != null) {
            openAccessory(serial);
        }
        return binder;
    }

    private synchronized void openAccessory(String serial) {
        if (sessionThread != null) {
            return;
        }
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        UsbAccessory[] accessories = usbManager == null ? null : usbManager.getAccessoryList();
        if (accessories == null) {
            return;
        }
        for (UsbAccessory accessory : accessories) {
            if (serial.equals(accessory.getSerial())) {
                accessoryDescriptor = usbManager.openAccessory(accessory);
                if (accessoryDescriptor != null) {
                    PacketStream stream = new PacketStream(new FileInputStream(accessoryDescriptor.getFileDescriptor()),
                            new FileOutputStream(accessoryDescriptor.getFileDescriptor()));
                    UsbSessionThread.stopRequested = false;
                    sessionThread = new UsbSessionThread(stream, handler);
                    sessionThread.start();
                }
                return;
            }
        }
    }

    /**
     * Ends the packet session and closes the accessory.
     */
    public synchronized void disconnect() {
        UsbSessionThread.stopRequested = true;
        sessionThread = null;
        if (accessoryDescriptor != null) {
            try {
                accessoryDescriptor.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed", e);
            }
            accessoryDescriptor = null;
        }
    }

    @Override
    public void onDestroy() {
        disconnect();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public class ConnectorBinder extends Binder {

        /**
         * @return the token that detach takes back
         */
        public int attach(UsbEventListener listener) {
            synchronized (DeviceConnector.this) {
                int token = nextToken++;
                listeners.put(token, listener);
                return token;
            }
        }

        public void detach(int token) {
            synchronized (DeviceConnector.this) {
                listeners.remove(token);
            }
        }

        public void send(Packet packet) {
            UsbSessionThread thread = sessionThread;
            if (thread != null) {
                thread.sendCommand(packet);
            }
        }
    }
}
