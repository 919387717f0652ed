package com.dradatro.android.util;

import android.util.Base64;

/**
 * Base64 of the traces that the server sends.
 */
public final class Base64Helper {

    private Base64Helper() {
    }

    public static byte[] decode(byte[] input) {
        return Base64.decode(input, Base64.DEFAULT);
    }
}
