// Stand-in for the Life Fitness SDK: byte helpers of the console protocol, whose payloads are int arrays of
// byte values.
package com.lf.api.util;

import android.util.Base64;

import java.nio.charset.Charset;

public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * The string's UTF-8 bytes after offset free entries, ended by 0 as the console reads strings.
     */
    public static int[] toInts(String text, int offset) {
        byte[] bytes = (text == null ? "" : text).getBytes(Charset.forName("UTF-8"));
        int[] result = new int[offset + bytes.length + 1];
        for (int i = 0; i < bytes.length; i++) {
            result[offset + i] = bytes[i] & 0xFF;
        }
        return result;
    }

    public static byte[] toBytes(int[] values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    public static String decodeBase64(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), Charset.forName("UTF-8"));
    }

    /**
     * The first length bytes as hex pairs, e.g. "f1 00 03".
     */
    public static String hexDump(int length, byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length && i < bytes.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02x", bytes[i] & 0xFF));
        }
        return builder.toString();
    }

    public static String bytesToString(int length, byte[] bytes) {
        return hexDump(length, bytes);
    }
}
