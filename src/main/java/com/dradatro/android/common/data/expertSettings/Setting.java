package com.dradatro.android.common.data.expertSettings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A setting that the expert mode app can read and write. Settings are the same setting when
 * their keys are equal, whatever their values.
 */
public abstract class Setting<T> implements Parcelable {
    protected final String key;
    protected T value;

    protected Setting(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public final String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Setting && key != null && key.equals(((Setting<?>) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        writeValue(dest);
    }

    protected abstract void writeValue(Parcel dest);
}
