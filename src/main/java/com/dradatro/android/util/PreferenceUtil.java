package com.dradatro.android.util;

import android.preference.Preference;

import com.dradatro.android.mountainbike.lite.R;

/**
 * Helpers for the settings screens' entries.
 */
public final class PreferenceUtil {

    private PreferenceUtil() {
    }

    /**
     * Marks the entry of a locked feature: "Auto pause" becomes "Auto pause (Pro)".
     */
    public static void appendSuffixToTitle(Preference preference) {
        preference.setTitle(preference.getTitle() + " " + preference.getContext().getString(R.string.settings_pro_suffix));
    }
}
