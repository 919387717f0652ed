/*
 * A key with an Integer value, written to a Parcel as the key string followed by the value as an
 * int.
 */
package com.dradatro.android.common.data.expertSettings;

import android.os.Parcel;
import android.os.Parcelable;

public class IntegerSetting extends Setting<Integer> {

    public IntegerSetting(String key, Integer value) {
        super(key, value);
    }

    @Override
    protected void writeValue(Parcel dest) {
        // A null value is written as 0 and read back as 0, so null and zero look the same after
        // parcelling.
        dest.writeInt(value != null ? value : 0);
    }

    public static final Parcelable.Creator<IntegerSetting> CREATOR = new Parcelable.Creator<IntegerSetting>() {
        @Override
        public IntegerSetting createFromParcel(Parcel in) {
            return new IntegerSetting(in.readString(), in.readInt());
        }

        @Override
        public IntegerSetting[] newArray(int size) {
            return new IntegerSetting[size];
        }
    };
}
