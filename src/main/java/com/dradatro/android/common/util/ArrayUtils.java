package com.dradatro.android.common.util;

import android.content.Context;

import com.dradatro.android.common.R;

/**
 * Lookups in arrays.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * True when the array holds an element equal to the value; false for a null array.
     */
    public static boolean contains(Object[] array, Object value) {
        if (array == null) {
            return false;
        }
        for (Object element : array) {
            if (element == null ? value == null : element.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Index of the two-letter country code in the countries array (case ignored), -1 when it is
     * not listed.
     */
    public static int getCountryIndex(String countryCode, Context context) {
        String[] countries = context.getResources().getStringArray(R.array.countries);
        for (int i = 0; i < countries.length; i++) {
            if (countries[i].equalsIgnoreCase(countryCode)) {
                return i;
            }
        }
        return -1;
    }
}
