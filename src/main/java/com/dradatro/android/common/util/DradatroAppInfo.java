package com.dradatro.android.common.util;

/**
 * Which app of the family is running.
 */
public final class DradatroAppInfo {

    private DradatroAppInfo() {
    }

    public enum AppType {
        Biking
    }
}
