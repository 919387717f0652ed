package com.dradatro.android.common.util;

import android.util.Base64;

/**
 * Encodes purchase receipts for the server: Base64 on one line.
 */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
