package com.dradatro.android.common.util;

public final class StringUtils {

    private StringUtils() {
    }

    /** True for null and for a text without characters. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
