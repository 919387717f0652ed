/*
 * A key with a String value, parcelled as two strings: the key first, then the value.
 */
package com.dradatro.android.common.data.expertSettings;

import android.os.Parcel;
import android.os.Parcelable;

public class StringSetting extends Setting<String> {

    public StringSetting(String key, String value) {
        super(key, value);
    }

    @Override
    protected void writeValue(Parcel dest) {
        dest.writeString(value);
    }

    public static final Parcelable.Creator<StringSetting> CREATOR = new Parcelable.Creator<StringSetting>() {
        @Override
        public StringSetting createFromParcel(Parcel in) {
            // Reads in the order writeToParcel and writeValue wrote, key first and then value.
            // Parcel strings keep null, so a null value comes back as null.
            return new StringSetting(in.readString(), in.readString());
        }

        @Override
        public StringSetting[] newArray(int size) {
            return new StringSetting[size];
        }
    };
}
