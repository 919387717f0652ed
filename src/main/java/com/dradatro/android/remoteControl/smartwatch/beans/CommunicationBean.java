/*
 * Carries one message in either direction between the app and a watch as an Android Parcelable,
 * turned into bytes through ParcelUtils for transport. The app side builds beans with create,
 * createVibration or the setters. A watch's bytes come back through fromParcelableBytes, and
 * BaseAppcessoryImplementation dispatches on the action field. Scalar fields are boxed so an unset
 * value stays null across the parcel, because writeValue and readValue keep nulls. writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package com.dradatro.android.remoteControl.smartwatch.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.util.ParcelUtils;

import java.util.List;

/**
 * One message between the app and a watch. The app sends the screen state with the session's
 * values, a text, an image or vibrations; a watch sends a command (action) with its data or its
 * status. Fields not set stay null.
 */
public class CommunicationBean implements Parcelable {
    // commands a watch sends
    public static final int ACTION_START_APP = 1;
    /**
     * BaseAppcessoryImplementation.onDataReceived switches on these values, so each must stay
     * distinct and match what the watch sends.
     */
    public static final int ACTION_START_SESSION = 2;
    public static final int ACTION_PAUSE_SESSION = 3;
    public static final int ACTION_RESUME_SESSION = 4;
    public static final int ACTION_STOP_SESSION = 5;
    public static final int ACTION_REFRESH_SCREEN = 6;
    public static final int ACTION_SAVE_SESSION = 7;
    public static final int ACTION_SET_REMINDER = 8;

    /**
     * Set only on beans a watch sends; the app-side factories here leave it null, and
     * onDataReceived ignores beans with a null action.
     */
    private Integer action;
    private CommunicationBeanWatchData watchData;
    private CommunicationBeanWatchStatus watchStatus;
    /**
     * Holds ScreenState.getCode() rather than the enum, so the bean carries only numbers; for
     * example, MAIN_SESSION_PAUSED travels as 3.
     */
    private Integer screenState;
    private Long duration;
    private Float distance;
    private Float pace;
    private Float speed;
    private Integer heartrate;
    private Integer calories;
    private Integer cadence;
    private Integer sportType;
    private Boolean metric;
    private String text;
    private byte[] image;
    /** pairs of on and off durations (ms) */
    private int[] vibrations;
    /**
     * The repetition value passed to createVibration, stored unchanged.
     */
    private Integer vibrationRepetition;

    public CommunicationBean() {
    }

    /**
     * The screen state and, when there are any, the session's values.
     */
    public static CommunicationBean create(RemoteControlSessionData data, ScreenState state) {
        CommunicationBean bean = new CommunicationBean();
        // state must not be null, because its code is read without a check.
        bean.screenState = state.getCode();
        // With null data only the screen state is set, and every value field stays null.
        if (data != null) {
            bean.duration = data.getDuration();
            bean.distance = data.getDistance();
            bean.pace = data.getPace();
            bean.speed = data.getSpeed();
            bean.heartrate = data.getHeartrate();
            bean.calories = data.getCalories();
            bean.cadence = data.getCadence();
            bean.sportType = data.getSportType();
            bean.metric = data.isMetric();
        }
        return bean;
    }

    public static CommunicationBean createVibration(List<VibrationPattern> patterns, int repetition) {
        CommunicationBean bean = new CommunicationBean();
        // Uses two slots per pattern: patterns (on 200, off 100) and (on 300, off 50) give [200,
        // 100, 300, 50].
        bean.vibrations = new int[patterns.size() * 2];
        for (int i = 0; i < patterns.size(); i++) {
            bean.vibrations[2 * i] = patterns.get(i).getOnDuration();
            bean.vibrations[2 * i + 1] = patterns.get(i).getOffDuration();
        }
        bean.vibrationRepetition = repetition;
        return bean;
    }

    public static byte[] toParcelableBytes(CommunicationBean bean) {
        // Counterpart of fromParcelableBytes; both sides depend on this class's parcel layout.
        return ParcelUtils.toBytes(bean);
    }

    /**
     * @return null for bytes that are no bean
     */
    public static CommunicationBean fromParcelableBytes(byte[] bytes) {
        // A RuntimeException while unparcelling, as with truncated bytes or bytes of another type,
        // yields null, so the receiver gets null and does not crash.
        try {
            return ParcelUtils.fromBytes(bytes, CREATOR);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public CommunicationBeanWatchData getWatchData() {
        return watchData;
    }

    public void setWatchData(CommunicationBeanWatchData watchData) {
        this.watchData = watchData;
    }

    public CommunicationBeanWatchStatus getWatchStatus() {
        return watchStatus;
    }

    public void setWatchStatus(CommunicationBeanWatchStatus watchStatus) {
        this.watchStatus = watchStatus;
    }

    public Integer getScreenState() {
        return screenState;
    }

    public Long getDuration() {
        return duration;
    }

    public Float getDistance() {
        return distance;
    }

    public Integer getHeartrate() {
        return heartrate;
    }

    public Integer getCadence() {
        return cadence;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public int[] getVibrations() {
        return vibrations;
    }

    protected CommunicationBean(Parcel in) {
        // readValue returns null wherever writeValue wrote null, which is what keeps unset fields
        // unset.
        action = (Integer) in.readValue(Integer.class.getClassLoader());
        // Nested beans are read with their own class loader so their CREATOR can be found.
        watchData = in.readParcelable(CommunicationBeanWatchData.class.getClassLoader());
        watchStatus = in.readParcelable(CommunicationBeanWatchStatus.class.getClassLoader());
        screenState = (Integer) in.readValue(Integer.class.getClassLoader());
        duration = (Long) in.readValue(Long.class.getClassLoader());
        distance = (Float) in.readValue(Float.class.getClassLoader());
        pace = (Float) in.readValue(Float.class.getClassLoader());
        speed = (Float) in.readValue(Float.class.getClassLoader());
        heartrate = (Integer) in.readValue(Integer.class.getClassLoader());
        calories = (Integer) in.readValue(Integer.class.getClassLoader());
        cadence = (Integer) in.readValue(Integer.class.getClassLoader());
        sportType = (Integer) in.readValue(Integer.class.getClassLoader());
        metric = (Boolean) in.readValue(Boolean.class.getClassLoader());
        text = in.readString();
        // createByteArray and createIntArray return null when a null array was written.
        image = in.createByteArray();
        vibrations = in.createIntArray();
        vibrationRepetition = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field, so a new field goes in
        // the same place in both.
        dest.writeValue(action);
        dest.writeParcelable(watchData, flags);
        dest.writeParcelable(watchStatus, flags);
        dest.writeValue(screenState);
        dest.writeValue(duration);
        dest.writeValue(distance);
        dest.writeValue(pace);
        dest.writeValue(speed);
        dest.writeValue(heartrate);
        dest.writeValue(calories);
        dest.writeValue(cadence);
        dest.writeValue(sportType);
        dest.writeValue(metric);
        dest.writeString(text);
        dest.writeByteArray(image);
        dest.writeIntArray(vibrations);
        dest.writeValue(vibrationRepetition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by ParcelUtils.fromBytes in fromParcelableBytes and by the platform when it rebuilds
     * beans from a parcel.
     */
    public static final Creator<CommunicationBean> CREATOR = new Creator<CommunicationBean>() {
        @Override
        public CommunicationBean createFromParcel(Parcel in) {
            return new CommunicationBean(in);
        }

        @Override
        public CommunicationBean[] newArray(int size) {
            return new CommunicationBean[size];
        }
    };
}
