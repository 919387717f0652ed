/*
 * Carries the user id, token, server address and app identity that the friends code needs, and
 * moves them between components as a Parcelable, for example as the "friendsConfig" intent extra
 * that ContactsPermissionChecker.startSync sends. create fills it from the current webservice
 * state and the package information. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so any new field must be added to both at the same position.
 */
package com.dradatro.android.friends;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dradatro.android.webservice.Webservice;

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
    /**
     * Page size for the sync; ContactsPermissionChecker.startSync passes 100.
     */
    public int syncPageSize;

    /**
     * The configuration of the given user with the app's server settings.
     */
    public static FriendsConfiguration create(Context context, Object userId, int syncPageSize) {
        // create leaves isDebug, isPro and isValidLicence unset, so they stay false.
        FriendsConfiguration configuration = new FriendsConfiguration();
        // userId is an Object so that a numeric or a string id both work: 42 becomes "42". The
        // null check keeps null as null, since String.valueOf would otherwise turn it into the
        // text "null".
        configuration.userId = userId == null ? null : String.valueOf(userId);
        String token = Webservice.getAccessToken();
        // A missing token becomes the empty string, so accessToken is never null after create.
        configuration.accessToken = token == null ? "" : token;
        configuration.endPoint = Webservice.getBaseUrl();
        configuration.appKey = context.getPackageName();
        configuration.appSecret = "";
        try {
            // If the package lookup throws, the catch below sets appVersion to an empty string and
            // create still returns a configuration.
            configuration.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            configuration.appVersion = "";
        }
        configuration.syncPageSize = syncPageSize;
        return configuration;
    }

    public FriendsConfiguration() {
    }

    protected FriendsConfiguration(Parcel in) {
        userId = in.readString();
        accessToken = in.readString();
        endPoint = in.readString();
        appKey = in.readString();
        appSecret = in.readString();
        appVersion = in.readString();
        // Each boolean travels as one byte: 1 for true and 0 for false, as writeToParcel writes
        // it.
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
        // No field holds a file descriptor, so there are no special contents to report.
        return 0;
    }

    /**
     * Android finds this static CREATOR field by name to rebuild the object from a parcel;
     * newArray lets it build arrays of the type.
     */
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
