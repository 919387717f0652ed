package com.dradatro.android.remoteControl.smartwatch.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings a Wear watch stores for the phone: how often (seconds of session time) session data
 * is sent and how many GPS points go in one batch.
 */
public class SettingsBean implements Parcelable {
    public int updateInterval = 5;
    public int gpsTraceBatchSize = 10;

    public SettingsBean() {
    }

    protected SettingsBean(Parcel in) {
        updateInterval = in.readInt();
        gpsTraceBatchSize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(updateInterval);
        dest.writeInt(gpsTraceBatchSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SettingsBean> CREATOR = new Creator<SettingsBean>() {
        @Override
        public SettingsBean createFromParcel(Parcel in) {
            return new SettingsBean(in);
        }

        @Override
        public SettingsBean[] newArray(int size) {
            return new SettingsBean[size];
        }
    };

    @Override
    public String toString() {
        return "SettingsBean [updateInterval=" + updateInterval + ", gpsTraceBatchSize=" + gpsTraceBatchSize + "]";
    }
}
