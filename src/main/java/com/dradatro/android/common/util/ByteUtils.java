/*
 * GZIP compression of a byte array held wholly in memory, returning the compressed bytes.
 */
package com.dradatro.android.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Byte array helpers.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * GZIP-compresses the bytes.
     */
    public static byte[] compress(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(bytes);
        } finally {
            // Closing finishes the GZIP stream and writes its trailer, so the output is only
            // complete after this and before toByteArray.
            gzip.close();
        }
        return out.toByteArray();
    }
}
