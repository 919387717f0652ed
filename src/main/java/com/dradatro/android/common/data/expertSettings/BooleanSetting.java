/*
 * A key with a Boolean value that can pass between processes as a Parcel, written as the key
 * string and then the value as an int.
 */
package com.dradatro.android.common.data.expertSettings;

import android.os.Parcel;
import android.os.Parcelable;

public class BooleanSetting extends Setting<Boolean> {

    public BooleanSetting(String key, Boolean value) {
        super(key, value);
    }

    @Override
    protected void writeValue(Parcel dest) {
        // Null and false are both written as 0, so a null value comes back from the parcel as
        // false.
        dest.writeInt(value != null && value ? 1 : 0);
    }

    public static final Parcelable.Creator<BooleanSetting> CREATOR = new Parcelable.Creator<BooleanSetting>() {
        @Override
        public BooleanSetting createFromParcel(Parcel in) {
            return new BooleanSetting(in.readString(), in.readInt() != 0);
        }

        @Override
        public BooleanSetting[] newArray(int size) {
            return new BooleanSetting[size];
        }
    };
}
