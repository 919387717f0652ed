/*
 * Wraps one SharedPreferences entry as an observable value. Each instance registers itself by key
 * in a static map and uses one static SharedPreferences, which initializeSetting must set before
 * any value is read or written. Reading is lazy: the first get() loads the stored value, or the
 * default, once. Values reaching doSetValue are written back to preferences and compared with the
 * old one to keep a dirty flag. Without a Converter only Float, Integer, Long, Boolean and String
 * are stored and loaded; a Converter stores any type as a string.
 */
package com.dradatro.android.common.util.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradatro.android.common.util.Converter;

import gueei.binding.Observable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Setting<T> extends Observable<T> {
    private T defaultValue;
    private Converter<T> mapper;
    /**
     * Becomes true the first time a write differs from the current value. It stays true, even if
     * the value is later set back, until setClean() clears it.
     */
    private boolean dirty;
    private static SharedPreferences sharedPref;
    private boolean initialized;
    /**
     * Keyed by preference key. Constructing a second Setting with the same key replaces the first
     * in the map, so updateSetting then reaches only the newest instance.
     */
    private static Map<String, Setting<?>> settingsMap = new HashMap<String, Setting<?>>();
    private String settingKey;
    /**
     * Raised only during setClean(T), so that doSetValue skips the dirty check.
     */
    private boolean setClean = false;

    /**
     * converter for integer values
     */
    public static Converter<Integer> mapperInt = new Converter() {
        // parseInt throws NumberFormatException on non-numeric text, and that exception propagates
        // out of loadValue or updateSetting.
        public Object to(String string) {
            return Integer.parseInt(string);
        }

        public String from(Object original) {
            return ((Integer) original).toString();
        }
    };

    /**
     * converter for long values
     */
    public static Converter<Long> mapperLong = new Converter() {
        public Object to(String string) {
            return Long.parseLong(string);
        }

        public String from(Object original) {
            return ((Long) original).toString();
        }
    };

    /**
     * converter for float values
     */
    public static Converter<Float> mapperFloat = new Converter() {
        @Override
        public Object to(String string) {
            return Float.parseFloat(string);
        }

        @Override
        public String from(Object object) {
            return ((Float) object).toString();
        }
    };

    /**
     * converter for CharSequence values
     */
    public static Converter<CharSequence> mapperCharSequence = new Converter() {
        @Override
        public Object to(String string) {
            return string;
        }

        @Override
        public String from(Object object) {
            return ((CharSequence) object).toString();
        }
    };

    /**
     * Double converter. Unlike the integer, long and float ones, it maps text that is not a number
     * to 0.0 instead of throwing; for example, "abc" loads as 0.0.
     */
    public static Converter<Double> mapperDouble = new Converter() {
        public Object to(String string) {
            return toDouble(string);
        }

        public String from(Object original) {
            return ((Double) original).toString();
        }

        /**
         * parse string value to double, 0.0 if it is no number
         */
        private Double toDouble(String string) {
            Double value;
            try {
                value = Double.parseDouble(string);
            } catch (NumberFormatException e) {
                value = 0.0;
            }
            return value;
        }

    };

    /**
     * Returns the map's live key view, so settings constructed later appear in it as well.
     */
    public static Set<String> getSettingKeys() {
        return settingsMap.keySet();
    }

    /**
     * Casts the registered instance without checking the value type. An unknown key gives null,
     * and the call then throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    public static <E> void updateSetting(String key, E value) {
        ((Observable<E>) settingsMap.get(key)).set(value);
    }

    /**
     * Re-reads one key from preferences into its registered Setting; unknown keys and absent
     * values are ignored. Without a mapper the raw stored object is set as it is. With one, the
     * stored value's toString() goes through mapper.to; for example, a stored "42" with mapperInt
     * becomes 42.
     */
    @SuppressWarnings("unchecked")
    public static void updateSetting(String key) {
        Setting setting = settingsMap.get(key);
        if (setting != null) {
            Object newValue = sharedPref.getAll().get(key);
            if (newValue != null) {
                if (setting.mapper == null) {
                    ((Observable<Object>) setting).set(newValue);
                } else {
                    setting.set(setting.mapper.to(newValue.toString()));
                }
            }
        }
    }

    /**
     * Must run before any Setting is read, written or refreshed, because every instance uses this
     * one static preferences object.
     */
    public static void initializeSetting(Context ctx) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    private void checkDataType(Class<T> clazz) {
        if( mapper != null || !clazz.getClass().equals(String.class.getName()) && !clazz.getClass().equals(Float.class.getName())
                && !clazz.getClass().equals(Integer.class.getName()) && !clazz.getClass().equals(Long.class.getName()) && !clazz.getClass().getName().equals(Boolean.class.getName()))
            throw new RuntimeException("no mapper defined for settings datatype: " + clazz.getName());
    }

    public Setting(Class<T> clazz, String prefName, T defaultValue) {
        this(clazz, prefName, defaultValue, null);
    }

    /**
     * Registration happens here, so the map holds every Setting built so far. Nothing is read from
     * preferences until the first get().
     */
    public Setting(Class<T> clazz, String prefName, T defaultValue, Converter<T> mapper) {
        super(clazz);
        this.settingKey = prefName;
        settingsMap.put(settingKey, this);
        this.defaultValue = defaultValue;
        this.mapper = mapper;
        dirty = false;
    }

    private void setSetting(T value) {
        setWithoutNotify(value);
    }

    /**
     * With a mapper the value is always stored as a string. Without one, only the five supported
     * types are written, and anything else, including null, is skipped without error. apply()
     * updates the in-memory preferences at once and writes to disk in the background.
     */
    private final void storeValue(T value, boolean forceNotify) {

        if (this.mapper != null) {
            String text = this.mapper.from(value);

            SharedPreferences.Editor commit = sharedPref.edit().putString(settingKey, text);
            commit.apply();
        } else {

            if (value instanceof Float) {
                sharedPref.edit().putFloat(settingKey, (Float) value).apply();
            } else if (value instanceof Integer) {
                sharedPref.edit().putInt(settingKey, (Integer) value).apply();
            } else if (value instanceof String) {
                sharedPref.edit().putString(settingKey, (String) value).apply();
            } else if (value instanceof Long) {
                sharedPref.edit().putLong(settingKey, (Long) value).apply();
            } else if (value instanceof Boolean) {
                sharedPref.edit().putBoolean(settingKey, (Boolean) value).apply();
            }
        }
    }

    /**
     * Runs once per instance, on the first get(). With a mapper the default's toString() is the
     * fallback: an Integer default 5 with mapperInt reads getString(key, "5"), then to("5") gives
     * 5. Without a mapper the default is unboxed for Float, Integer, Long and Boolean, so it must
     * not be null for those types. A type outside the five is left unset but still marked
     * initialized.
     */
    private final void loadValue() {
        if (!initialized) {
            if (mapper != null) {

                String string = sharedPref.getString(settingKey, defaultValue == null ? null : defaultValue.toString());
                setSetting(mapper.to(string));
            } else {
                if (getType().equals(Float.class)) {
                    setSetting((T) (Float) sharedPref.getFloat(settingKey, (Float) defaultValue));
                } else if (getType().equals(Integer.class)) {
                    setSetting((T) (Integer) sharedPref.getInt(settingKey, (Integer) defaultValue));
                } else if (getType().equals(Long.class)) {
                    setSetting((T) (Long) sharedPref.getLong(settingKey, (Long) defaultValue));
                } else if (getType().equals(Boolean.class)) {
                    setSetting((T) (Boolean) sharedPref.getBoolean(settingKey, (Boolean) defaultValue));
                } else if (getType().equals(String.class)) {
                    setSetting((T) sharedPref.getString(settingKey, (String) defaultValue));
                }
            }
            initialized = true;
        }

    }

    @Override
    protected void doSetValue(T value, @SuppressWarnings("rawtypes") Collection initiators) {
        // A null value is replaced by the default, so writing null resets the setting to its
        // default.
        if (value == null) {
            value = defaultValue;
        }

        // Dirty is computed only outside setClean(T), only when there is a current value, and only
        // while still clean. The get() call also triggers the lazy load, so the comparison is
        // against the stored value. For example, with 3 stored: writing 3 keeps dirty false,
        // writing 4 sets it, and writing 3 afterwards leaves it true.
        if (!setClean) {
            if (get() != null && !dirty) {
                dirty = !get().equals(value);
            }
        }

        // The value is stored whether or not dirty tracking ran in this call.
        storeValue(value, true);
        super.doSetValue(value, initiators);
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Only clears the flag; the stored value is not touched.
     */
    public void setClean() {
        dirty = false;
    }

    @Override
    public T get() {
        loadValue();
        return super.get();
    }

    /**
     * Goes through setSetting, that is setWithoutNotify, rather than set;
     * restoreDefaultValue(true) uses set instead.
     */
    public void restoreDefaultValue() {
        setSetting(defaultValue);
    }

    /**
     * @param notifyChange
     *            if true triggerObservers
     */
    public void restoreDefaultValue(boolean notifyChange) {
        if (!notifyChange) {
            restoreDefaultValue();
        } else {
            set(defaultValue);
        }
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public String getSettingKey() {
        return settingKey;
    }

    /**
     * Writes obj through set with dirty tracking suspended, so the flag keeps its current value.
     * An already dirty flag is not cleared.
     */
    public void setClean(T obj) {
        setClean = true;
        set(obj);
        setClean = false;
    }
}
