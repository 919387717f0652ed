package com.dradatro.android.common.util.preferences;

import com.dradatro.android.common.util.settings.Setting;

/**
 * A single value kept in the app's preferences under its key; the Setting of values that belong
 * to no settings group.
 */
public class StoredValue<T> extends Setting<T> {

    public StoredValue(Class<T> clazz, String key, T defaultValue) {
        super(clazz, key, defaultValue);
    }
}
