// Stand-in for the Google APIs add-on USB library (com.android.future.usb), which Maven does not serve:
// an accessory, wrapping the platform's android.hardware.usb.UsbAccessory.
package com.android.future.usb;

public class UsbAccessory {
    final android.hardware.usb.UsbAccessory accessory;

    UsbAccessory(android.hardware.usb.UsbAccessory accessory) {
        this.accessory = accessory;
    }

    public String getVersion() {
        return accessory.getVersion();
    }

    public String getSerial() {
        return accessory.getSerial();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UsbAccessory && accessory.equals(((UsbAccessory) o).accessory);
    }

    @Override
    public int hashCode() {
        return accessory.hashCode();
    }
}
