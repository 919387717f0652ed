package com.dradatro.android.common.util;

/**
 * Checks of converter arguments.
 */
public final class ArgumentUtils {

    private ArgumentUtils() {
    }

    /**
     * True when there are arguments and none is null.
     */
    public static boolean areValid(Object... args) {
        return args != null && AppUtils.allNotNull(args);
    }
}
