package com.dradatro.android.friends;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the friends screens and the friends sync need: whose friends, the server and the app's
 * credentials for it.
 */
public class FriendsConfiguration implements Parcelable {

    public String userId;
    public String accessToken;
    public String endPoint;
    public String appKey;
    public String appSecret;
    public String appVersion;
    public boolean isDebug;
    public boolean isPro;
    public boolean isValidLicence;
    public int syncPageSize;

    public FriendsConfiguration() {
    }

    protected FriendsConfiguration(Parcel in) {
        userId = in.readString();
        accessToken = in.readString();
        endPoint = in.readString();
        appKey = in.readString();
        appSecret = in.readString();
        appVersion = in.readString();
        isDebug = in.readByte() != 0;
        isPro = in.readByte() != 0;
        isValidLicence = in.readByte() != 0;
        syncPageSize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(accessToken);
        dest.writeString(endPoint);
        dest.writeString(appKey);
        dest.writeString(appSecret);
        dest.writeString(appVersion);
        dest.writeByte((byte) (isDebug ? 1 : 0));
        dest.writeByte((byte) (isPro ? 1 : 0));
        dest.writeByte((byte) (isValidLicence ? 1 : 0));
        dest.writeInt(syncPageSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendsConfiguration> CREATOR = new Creator<FriendsConfiguration>() {
        @Override
        public FriendsConfiguration createFromParcel(Parcel in) {
            return new FriendsConfiguration(in);
        }

        @Override
        public FriendsConfiguration[] newArray(int size) {
            return new FriendsConfiguration[size];
        }
    };
}
