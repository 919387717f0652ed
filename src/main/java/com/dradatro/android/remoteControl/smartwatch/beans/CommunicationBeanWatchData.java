/*
 * Carries the optional parameters of a watch command as a Parcelable. All four fields are boxed
 * types, so "not sent" stays apart from false or zero. writeToParcel and the Parcel constructor
 * must handle the fields in the same order: autoStart, sportId, segment, reminderTime.
 */
package com.dradatro.android.remoteControl.smartwatch.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a watch sends along with a command: whether the session should start at once, the sport,
 * the segment to save a session with and the time of a reminder (ms since 1970).
 */
public class CommunicationBeanWatchData implements Parcelable {
    private Boolean autoStart;
    private Integer sportId;
    private Integer segment;
    private Long reminderTime;

    public CommunicationBeanWatchData() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. A field written as null
     * with writeValue comes back from readValue as null, so absent values survive the round trip;
     * changing the order on only one side would mix up the fields.
     */
    protected CommunicationBeanWatchData(Parcel in) {
        autoStart = (Boolean) in.readValue(Boolean.class.getClassLoader());
        sportId = (Integer) in.readValue(Integer.class.getClassLoader());
        segment = (Integer) in.readValue(Integer.class.getClassLoader());
        reminderTime = (Long) in.readValue(Long.class.getClassLoader());
    }

    public Boolean getAutoStart() {
        return autoStart;
    }

    public void setAutoStart(Boolean autoStart) {
        this.autoStart = autoStart;
    }

    public Integer getSportId() {
        return sportId;
    }

    public void setSportId(Integer sportId) {
        this.sportId = sportId;
    }

    public Integer getSegment() {
        return segment;
    }

    public void setSegment(Integer segment) {
        this.segment = segment;
    }

    public Long getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(Long reminderTime) {
        this.reminderTime = reminderTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(autoStart);
        dest.writeValue(sportId);
        dest.writeValue(segment);
        dest.writeValue(reminderTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable mechanism looks up this static CREATOR field by name to rebuild instances,
     * and it hands each Parcel to the protected constructor.
     */
    public static final Creator<CommunicationBeanWatchData> CREATOR = new Creator<CommunicationBeanWatchData>() {
        @Override
        public CommunicationBeanWatchData createFromParcel(Parcel in) {
            return new CommunicationBeanWatchData(in);
        }

        @Override
        public CommunicationBeanWatchData[] newArray(int size) {
            return new CommunicationBeanWatchData[size];
        }
    };
}
