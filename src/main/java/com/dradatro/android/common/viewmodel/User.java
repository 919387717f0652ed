package com.dradatro.android.common.viewmodel;

import android.text.TextUtils;

import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.util.CalendarConverter;
import com.dradatro.android.common.util.preference.DatePreference;
import com.dradatro.android.common.util.settings.Setting2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The signed-in user's profile, units and connections, each kept as a stored setting so that it
 * survives a restart. loginType: -1 none, 1 Dradatro, 2 Facebook, 3 Google, 5 Docomo.
 */
public class User {

    public static final int LOGIN_TYPE_NONE = -1;
    public static final int LOGIN_TYPE_DRADATRO = 1;
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    public static final int LOGIN_TYPE_GOOGLE = 3;

    private static final float DEFAULT_HEIGHT = 1.8f;
    private static final float DEFAULT_WEIGHT = 75f;

    public final Setting2<Long> id = new Setting2<Long>(Long.class, "userId", -1L);
    public final Setting2<Integer> loginType = new Setting2<Integer>(Integer.class, "LoginType", LOGIN_TYPE_NONE);
    public final Setting2<Long> loginDate = new Setting2<Long>(Long.class, "LoginDate", 0L);
    public final Setting2<String> uidt = new Setting2<String>(String.class, "Uidt", "");
    public final Setting2<String> email = new Setting2<String>(String.class, "Email", "");
    public final Setting2<String> password = new Setting2<String>(String.class, "Password", "");
    public final Setting2<String> firstName = new Setting2<String>(String.class, "FirstName", "");
    public final Setting2<String> lastName = new Setting2<String>(String.class, "LastName", "");
    /** "m" or "f". */
    public final Setting2<String> gender = new Setting2<String>(String.class, "Gender", "m");
    public final Setting2<Calendar> birthday = new Setting2<Calendar>(Calendar.class, "Birthday", DatePreference.defaultCalendar(), new CalendarConverter());
    public final Setting2<Boolean> hasBirthday = new Setting2<Boolean>(Boolean.class, "HasBirthday", false);
    /** Metres. */
    public final Setting2<Float> height = new Setting2<Float>(Float.class, "Height", DEFAULT_HEIGHT);
    /** Kilograms. */
    public final Setting2<Float> weight = new Setting2<Float>(Float.class, "Weight", DEFAULT_WEIGHT);
    public final Setting2<Boolean> isDefaultHeight = new Setting2<Boolean>(Boolean.class, "IsDefaultHeight", true);
    public final Setting2<Boolean> isDefaultWeight = new Setting2<Boolean>(Boolean.class, "IsDefaultWeight", true);
    /** 1 metric, 2 imperial. */
    public final Setting2<Integer> unitSystemDistance = new Setting2<Integer>(Integer.class, "UnitSystemDistance", 1, Setting2.mapperInt);
    /** 0 kilograms, 1 pounds. */
    public final Setting2<Integer> unitSystemWeight = new Setting2<Integer>(Integer.class, "UnitSystemWeight", 0, Setting2.mapperInt);
    /** 0 Celsius, 1 Fahrenheit. */
    public final Setting2<Integer> unitSystemTemperature = new Setting2<Integer>(Integer.class, "UnitSystemTemperature", 0, Setting2.mapperInt);
    public final Setting2<String> countryCode = new Setting2<String>(String.class, "CountryCode", "");
    public final Setting2<String> avatarUrl = new Setting2<String>(String.class, "AvatarUrl", "");
    public final Setting2<Long> avatarUpdatedAt = new Setting2<Long>(Long.class, "AvatarUpdatedAt", 0L);
    public final Setting2<Long> createdAt = new Setting2<Long>(Long.class, "CreatedAt", 0L);
    public final Setting2<String> membershipStatus = new Setting2<String>(String.class, "MembershipStatus", "basic");
    public final Setting2<Boolean> agbAccepted = new Setting2<Boolean>(Boolean.class, "AgbAccepted", false);
    public final Setting2<String> fbAccessToken = new Setting2<String>(String.class, "FbAccessToken", "");
    public final Setting2<Long> fbAccessTokenExpirationTime = new Setting2<Long>(Long.class, "FbAccessTokenExpirationTime", 0L);
    public final Setting2<Boolean> isDocomoConnected = new Setting2<Boolean>(Boolean.class, "IsDocomoConnected", false);
    public final Setting2<String> docomoEmail = new Setting2<String>(String.class, "DocomoEmail", "");
    public final Setting2<Boolean> isMyFitnessPalConnected = new Setting2<Boolean>(Boolean.class, "IsMyFitnessPalConnected", false);
    public final Setting2<Boolean> isJawboneConnected = new Setting2<Boolean>(Boolean.class, "IsJawboneConnected", false);
    public final Setting2<Boolean> isGoogleFitApiConnected = new Setting2<Boolean>(Boolean.class, "IsGoogleFitApiConnected", false);
    public final Setting2<Boolean> isGoogleDradatroConnected = new Setting2<Boolean>(Boolean.class, "IsGoogleDradatroConnected", false);
    public final Setting2<Long> googleFitSyncStart = new Setting2<Long>(Long.class, "GoogleFitSyncStart", 0L);
    public final Setting2<Long> lastV3SessionSyncUntil = new Setting2<Long>(Long.class, "LastV3SessionSyncUntil", 0L);
    public final Setting2<Long> lastV3SessionSyncAtLocalTime = new Setting2<Long>(Long.class, "LastV3SessionSyncAtLocalTime", 0L);

    private TrackingViewModel trackingViewModel;

    private List<Setting2<?>> settings() {
        List<Setting2<?>> list = new ArrayList<Setting2<?>>();
        list.add(id); list.add(loginType); list.add(loginDate); list.add(uidt); list.add(email); list.add(password);
        list.add(firstName); list.add(lastName); list.add(gender); list.add(birthday); list.add(hasBirthday);
        list.add(height); list.add(weight); list.add(isDefaultHeight); list.add(isDefaultWeight);
        list.add(unitSystemDistance); list.add(unitSystemWeight); list.add(unitSystemTemperature);
        list.add(countryCode); list.add(avatarUrl); list.add(avatarUpdatedAt); list.add(createdAt); list.add(membershipStatus);
        list.add(agbAccepted); list.add(fbAccessToken); list.add(fbAccessTokenExpirationTime);
        list.add(isDocomoConnected); list.add(docomoEmail); list.add(isMyFitnessPalConnected); list.add(isJawboneConnected);
        list.add(isGoogleFitApiConnected); list.add(isGoogleDradatroConnected); list.add(googleFitSyncStart);
        list.add(lastV3SessionSyncUntil); list.add(lastV3SessionSyncAtLocalTime);
        return list;
    }

    public boolean isUserLoggedIn() {
        return id.get().longValue() > 0;
    }

    public boolean isDradatroLogin() {
        return loginType.get().intValue() == LOGIN_TYPE_DRADATRO;
    }

    public boolean isFacebookLogin() {
        return loginType.get().intValue() == LOGIN_TYPE_FACEBOOK;
    }

    public boolean isGoogleLogin() {
        return loginType.get().intValue() == LOGIN_TYPE_GOOGLE;
    }

    public boolean hasFacebookAccessToken() {
        return !TextUtils.isEmpty(fbAccessToken.get());
    }

    /**
     * True when the server gave this device an access token for the user.
     */
    public boolean hasDradatroToken() {
        return !TextUtils.isEmpty(ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.get());
    }

    public boolean isMetric() {
        return unitSystemDistance.get().intValue() == 1;
    }

    public boolean isKilogram() {
        return unitSystemWeight.get().intValue() == 0;
    }

    public boolean isCelsius() {
        return unitSystemTemperature.get().intValue() == 0;
    }

    public void setUnitSystemDistance(int unitSystem) {
        unitSystemDistance.set(unitSystem);
    }

    public void setUnitSystemWeight(int unitSystem) {
        unitSystemWeight.set(unitSystem);
    }

    /**
     * Age in whole years on today's date.
     */
    public int getAge() {
        Calendar now = Calendar.getInstance();
        Calendar born = birthday.get();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * A birthday is valid between 100 years and 1 year before today.
     */
    public boolean hasValidBirthday() {
        Calendar born = birthday.get();
        if (born == null) {
            return false;
        }
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.YEAR, -1);
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.YEAR, -100);
        return born.after(earliest) && born.before(latest);
    }

    public void setBirthday(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        birthday.set(c);
        hasBirthday.set(hasValidBirthday());
    }

    /**
     * Takes over the profile the server sent; values the server left out keep theirs.
     */
    public void setUserData(UserData userData) {
        if (userData == null) {
            return;
        }
        if (userData.getId() != null) {
            id.set(userData.getId());
        }
        if (userData.getFirstName() != null) {
            firstName.set(userData.getFirstName());
        }
        if (userData.getLastName() != null) {
            lastName.set(userData.getLastName());
        }
        if (userData.getGender() != null) {
            gender.set(userData.getGender().toLowerCase());
        }
        if (userData.getBirthday() != null && userData.getBirthday().longValue() != 0) {
            setBirthday(userData.getBirthday().longValue());
        }
        if (userData.getUidt() != null) {
            uidt.set(userData.getUidt());
        }
        if (userData.getHeight() != null) {
            height.set(userData.getHeight());
        }
        if (userData.getWeight() != null) {
            weight.set(userData.getWeight());
        }
        if (userData.getCountryCode() != null) {
            countryCode.set(userData.getCountryCode());
        }
        if (userData.getAvatarUrl() != null) {
            avatarUrl.set(userData.getAvatarUrl());
        }
        if (userData.getAgbAccepted() != null) {
            agbAccepted.set(userData.getAgbAccepted());
        }
    }

    /**
     * Every user setting back to its default, as after a logout.
     */
    public void resetUser() {
        for (Setting2<?> setting : settings()) {
            setting.restoreDefaultValue(true);
        }
    }

    public boolean isDirty() {
        for (Setting2<?> setting : settings()) {
            if (setting.isDirty()) {
                return true;
            }
        }
        return false;
    }

    public void setClean() {
        for (Setting2<?> setting : settings()) {
            setting.setClean();
        }
    }

    public TrackingViewModel getTrackingViewModel() {
        if (trackingViewModel == null) {
            trackingViewModel = new TrackingViewModel();
        }
        return trackingViewModel;
    }
}
