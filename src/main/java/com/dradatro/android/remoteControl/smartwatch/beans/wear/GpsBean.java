/*
 * Carries a batch of GPS fixes as parallel latitude and longitude float arrays, tagged with a
 * session id and an int start, and flattens them through Parcelable. create copies a list of
 * Location objects into the arrays, narrowing each double coordinate to float. writeToParcel and
 * the private Parcel constructor must handle the four fields in the same order: start, sessionId,
 * lats, lngs. size relies on isValid, so a bean with null or unequal arrays reports zero points.
 */
package com.dradatro.android.remoteControl.smartwatch.beans.wear;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GpsBean implements Parcelable {

    public int start;

    public int sessionId;

    public float[] lats;

    public float[] lngs;

    public GpsBean() {
    }

    /**
     * Valid only when both arrays exist and pair one to one; for example 3 lats with 2 lngs is
     * invalid.
     */
    public boolean isValid() {
        return lats != null && lngs != null && lats.length == lngs.length;
    }

    public int size() {
        return !isValid() ? 0 : lats.length;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * No check here: i must be below size(), or the array access throws, including on a bean whose
     * arrays are null.
     */
    public float getLat(final int i) {
        return lats[i];
    }

    public float getLng(final int i) {
        return lngs[i];
    }

    /**
     * start keeps its default 0; an empty list gives two zero-length arrays, which is valid but
     * isEmpty.
     */
    public static GpsBean create(final int sessionId, final List<Location> locations) {
        GpsBean gpsBean = new GpsBean();
        int size = locations.size();

        gpsBean.sessionId = sessionId;
        gpsBean.lats = new float[size];
        gpsBean.lngs = new float[size];
        for (int i = 0; i < size; ++i) {
            Location loc = locations.get(i);
            gpsBean.lats[i] = (float)loc.getLatitude();
            gpsBean.lngs[i] = (float)loc.getLongitude();
        }
        return gpsBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.start);
        dest.writeInt(this.sessionId);
        dest.writeFloatArray(this.lats);
        dest.writeFloatArray(this.lngs);
    }

    private GpsBean(final Parcel in) {
        this.start = in.readInt();
        this.sessionId = in.readInt();
        this.lats = in.createFloatArray();
        this.lngs = in.createFloatArray();
    }

    public static final Creator<GpsBean> CREATOR = new Creator<GpsBean>() {
        @Override
        public GpsBean createFromParcel(final Parcel source) {
            return new GpsBean(source);
        }

        @Override
        public GpsBean[] newArray(final int size) {
            return new GpsBean[size];
        }
    };

}
