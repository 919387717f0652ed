// Stand-in for the Google APIs add-on USB library (com.android.future.usb), which Maven does not serve:
// the accessory manager, passing through to the platform's android.hardware.usb.UsbManager.
package com.android.future.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class UsbManager {
    private final android.hardware.usb.UsbManager manager;

    private UsbManager(android.hardware.usb.UsbManager manager) {
        this.manager = manager;
    }

    public static UsbManager getInstance(Context context) {
        return new UsbManager((android.hardware.usb.UsbManager) context.getSystemService(Context.USB_SERVICE));
    }

    public static UsbAccessory getAccessory(Intent intent) {
        android.hardware.usb.UsbAccessory accessory = intent.getParcelableExtra(android.hardware.usb.UsbManager.EXTRA_ACCESSORY);
        return accessory == null ? null : new UsbAccessory(accessory);
    }

    public UsbAccessory[] getAccessoryList() {
        android.hardware.usb.UsbAccessory[] accessories = manager == null ? null : manager.getAccessoryList();
        if (accessories == null) {
            return null;
        }
        UsbAccessory[] result = new UsbAccessory[accessories.length];
        for (int i = 0; i < accessories.length; i++) {
            result[i] = new UsbAccessory(accessories[i]);
        }
        return result;
    }

    public boolean hasPermission(UsbAccessory accessory) {
        return manager != null && manager.hasPermission(accessory.accessory);
    }

    public void requestPermission(UsbAccessory accessory, PendingIntent pendingIntent) {
        if (manager != null) {
            manager.requestPermission(accessory.accessory, pendingIntent);
        }
    }
}
