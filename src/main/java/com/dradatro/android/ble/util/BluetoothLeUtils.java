package com.dradatro.android.ble.util;

import java.util.Arrays;

/**
 * Helpers for values read from BLE characteristics.
 */
public final class BluetoothLeUtils {

    private BluetoothLeUtils() {
    }

    /**
     * Drops the zero bytes that pad a string value at its end.
     */
    public static byte[] cutZeroValuesOfArray(byte[] value) {
        if (value == null) {
            return new byte[0];
        }
        int length = value.length;
        while (length > 0 && value[length - 1] == 0) {
            length--;
        }
        return Arrays.copyOf(value, length);
    }
}
