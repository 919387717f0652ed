package com.dradatro.android.util;

import android.util.Base64;

/**
 * Text forms of data sent to and read from servers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Binary data (e.g. an encoded trace) as Base64 text on one line, the form the server sends
     * traces in.
     */
    public static String asString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * A text reply without surrounding white space.
     */
    public static String asString(String text) {
        return text == null ? null : text.trim();
    }
}
