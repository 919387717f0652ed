package com.dradatro.android.common.util;

import java.io.File;

/**
 * Checks of file paths on the device.
 */
public final class PathUtil {

    private PathUtil() {
    }

    /**
     * True for a non-empty path that names an existing, readable file.
     */
    public static boolean isValidPath(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }
}
