package com.dradatro.android.util;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 of the traces that the server sends.
 */
public final class Base64Helper {

    private Base64Helper() {
    }

    /**
     * @throws IOException when the input is no valid Base64
     */
    public static byte[] decode(byte[] input) throws IOException {
        try {
            return Base64.decode(input, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad base64", e);
        }
    }
}
