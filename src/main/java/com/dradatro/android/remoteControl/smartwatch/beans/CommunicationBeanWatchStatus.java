/*
 * Wraps one nullable status code that a wearable reports, passed between components as a
 * Parcelable; a caller tests for a connection by comparing getStatus() with STATUS_CONNECTED.
 */
package com.dradatro.android.remoteControl.smartwatch.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state a wearable reports about itself; status 5 means it is connected.
 */
public class CommunicationBeanWatchStatus implements Parcelable {
    public static final int STATUS_CONNECTED = 5;

    private Integer status;

    public CommunicationBeanWatchStatus() {
    }

    protected CommunicationBeanWatchStatus(Parcel in) {
        status = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * This can be null when no status was set or a null was parcelled; comparing it to the int
     * STATUS_CONNECTED with == unboxes it and throws NullPointerException on null, so callers must
     * check for null first.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommunicationBeanWatchStatus> CREATOR = new Creator<CommunicationBeanWatchStatus>() {
        @Override
        public CommunicationBeanWatchStatus createFromParcel(Parcel in) {
            return new CommunicationBeanWatchStatus(in);
        }

        @Override
        public CommunicationBeanWatchStatus[] newArray(int size) {
            return new CommunicationBeanWatchStatus[size];
        }
    };
}
