/*
 * Keeps the user's profile, login state, units and service connections as Setting fields, each
 * under its own storage key. settings() lists those fields so that resetUser, isDirty and setClean
 * act on all of them together. setUserData merges a server profile into the fields, leaving out
 * whatever the server did not send, and setBirthday keeps hasBirthday in step with the birthday's
 * range check. The unit helpers read the raw integer codes, and hasDradatroToken looks at
 * GeneralSettings through the ViewModel singleton rather than at this object.
 */
package com.dradatro.android.common.viewmodel;

import android.text.TextUtils;

import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.util.CalendarConverter;
import com.dradatro.android.common.util.preference.DatePreference;
import com.dradatro.android.common.util.settings.Setting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The signed-in user's profile, units and connections, each kept as a stored setting so that it
 * survives a restart. loginType: -1 none, 1 Dradatro, 2 Facebook, 3 Google, 5 Docomo.
 */
public class User {

    /**
     * Values stored in loginType and compared by isDradatroLogin, isFacebookLogin and
     * isGoogleLogin.
     */
    public static final int LOGIN_TYPE_NONE = -1;
    public static final int LOGIN_TYPE_DRADATRO = 1;
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    public static final int LOGIN_TYPE_GOOGLE = 3;

    /**
     * Used as the height and weight defaults, while isDefaultHeight and isDefaultWeight start as
     * true.
     */
    private static final float DEFAULT_HEIGHT = 1.8f;
    private static final float DEFAULT_WEIGHT = 75f;

    /**
     * The default of -1 makes isUserLoggedIn false until an id above 0 is stored.
     */
    public final Setting<Long> id = new Setting<Long>(Long.class, "userId", -1L);
    public final Setting<Integer> loginType = new Setting<Integer>(Integer.class, "LoginType", LOGIN_TYPE_NONE);
    public final Setting<Long> loginDate = new Setting<Long>(Long.class, "LoginDate", 0L);
    public final Setting<String> uidt = new Setting<String>(String.class, "Uidt", "");
    public final Setting<String> email = new Setting<String>(String.class, "Email", "");
    public final Setting<String> password = new Setting<String>(String.class, "Password", "");
    public final Setting<String> firstName = new Setting<String>(String.class, "FirstName", "");
    public final Setting<String> lastName = new Setting<String>(String.class, "LastName", "");
    /** "m" or "f". */
    public final Setting<String> gender = new Setting<String>(String.class, "Gender", "m");
    /**
     * The default comes from DatePreference.defaultCalendar(), and CalendarConverter turns the
     * Calendar into a storable value and back.
     */
    public final Setting<Calendar> birthday = new Setting<Calendar>(Calendar.class, "Birthday", DatePreference.defaultCalendar(), new CalendarConverter());
    public final Setting<Boolean> hasBirthday = new Setting<Boolean>(Boolean.class, "HasBirthday", false);
    /** Metres. */
    public final Setting<Float> height = new Setting<Float>(Float.class, "Height", DEFAULT_HEIGHT);
    /** Kilograms. */
    public final Setting<Float> weight = new Setting<Float>(Float.class, "Weight", DEFAULT_WEIGHT);
    public final Setting<Boolean> isDefaultHeight = new Setting<Boolean>(Boolean.class, "IsDefaultHeight", true);
    public final Setting<Boolean> isDefaultWeight = new Setting<Boolean>(Boolean.class, "IsDefaultWeight", true);
    /** 1 metric, 2 imperial. */
    public final Setting<Integer> unitSystemDistance = new Setting<Integer>(Integer.class, "UnitSystemDistance", 1, Setting.mapperInt);
    /** 0 kilograms, 1 pounds. */
    public final Setting<Integer> unitSystemWeight = new Setting<Integer>(Integer.class, "UnitSystemWeight", 0, Setting.mapperInt);
    /** 0 Celsius, 1 Fahrenheit. */
    public final Setting<Integer> unitSystemTemperature = new Setting<Integer>(Integer.class, "UnitSystemTemperature", 0, Setting.mapperInt);
    public final Setting<String> countryCode = new Setting<String>(String.class, "CountryCode", "");
    public final Setting<String> avatarUrl = new Setting<String>(String.class, "AvatarUrl", "");
    public final Setting<Long> avatarUpdatedAt = new Setting<Long>(Long.class, "AvatarUpdatedAt", 0L);
    public final Setting<Long> createdAt = new Setting<Long>(Long.class, "CreatedAt", 0L);
    /**
     * Starts as "basic"; setUserData never changes it.
     */
    public final Setting<String> membershipStatus = new Setting<String>(String.class, "MembershipStatus", "basic");
    public final Setting<Boolean> agbAccepted = new Setting<Boolean>(Boolean.class, "AgbAccepted", false);
    public final Setting<String> fbAccessToken = new Setting<String>(String.class, "FbAccessToken", "");
    public final Setting<Long> fbAccessTokenExpirationTime = new Setting<Long>(Long.class, "FbAccessTokenExpirationTime", 0L);
    public final Setting<Boolean> isDocomoConnected = new Setting<Boolean>(Boolean.class, "IsDocomoConnected", false);
    public final Setting<String> docomoEmail = new Setting<String>(String.class, "DocomoEmail", "");
    public final Setting<Boolean> isMyFitnessPalConnected = new Setting<Boolean>(Boolean.class, "IsMyFitnessPalConnected", false);
    public final Setting<Boolean> isJawboneConnected = new Setting<Boolean>(Boolean.class, "IsJawboneConnected", false);
    public final Setting<Boolean> isGoogleFitApiConnected = new Setting<Boolean>(Boolean.class, "IsGoogleFitApiConnected", false);
    public final Setting<Boolean> isGoogleDradatroConnected = new Setting<Boolean>(Boolean.class, "IsGoogleDradatroConnected", false);
    public final Setting<Long> googleFitSyncStart = new Setting<Long>(Long.class, "GoogleFitSyncStart", 0L);
    public final Setting<Long> lastV3SessionSyncUntil = new Setting<Long>(Long.class, "LastV3SessionSyncUntil", 0L);
    public final Setting<Long> lastV3SessionSyncAtLocalTime = new Setting<Long>(Long.class, "LastV3SessionSyncAtLocalTime", 0L);

    /**
     * Its settings are not in settings(), so resetUser, isDirty and setClean leave them alone.
     */
    private TrackingViewModel trackingViewModel;

    /**
     * A new list on each call; a Setting field added to this class but not listed here is skipped
     * by resetUser, isDirty and setClean.
     */
    private List<Setting<?>> settings() {
        List<Setting<?>> list = new ArrayList<Setting<?>>();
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
        // Both 0 and the default -1 count as logged out.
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
        // The token lives in GeneralSettings, so resetUser does not clear it.
        return !TextUtils.isEmpty(ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.get());
    }

    public boolean isMetric() {
        // Only code 1 counts as metric; any other value, not just 2, reads as imperial.
        return unitSystemDistance.get().intValue() == 1;
    }

    public boolean isKilogram() {
        // Only 0 counts as kilograms; any other value reads as pounds.
        return unitSystemWeight.get().intValue() == 0;
    }

    public boolean isCelsius() {
        return unitSystemTemperature.get().intValue() == 0;
    }

    /**
     * The code is stored as given, with no range check.
     */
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
        // Relies on birthday holding a Calendar, which the default provides.
        Calendar born = birthday.get();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // A day of month before the birthday's in the same month, or an earlier month, means this
        // year's birthday is still ahead; for example, born on day 15, and today is day 10 of the
        // same month 34 years later, gives 34 then 33.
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
        // Both ends are exclusive: someone born six months ago fails because born is after latest,
        // and a birthday exactly 100 years ago also fails.
        latest.add(Calendar.YEAR, -1);
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.YEAR, -100);
        return born.after(earliest) && born.before(latest);
    }

    public void setBirthday(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        birthday.set(c);
        // An out-of-range timestamp is still stored, but hasBirthday becomes false.
        hasBirthday.set(hasValidBirthday());
    }

    /**
     * Takes over the profile the server sent; values the server left out keep theirs.
     */
    public void setUserData(UserData userData) {
        // A null profile changes nothing.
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
            // The server's gender is lower-cased, so "F" is stored as "f", matching the stored
            // format.
            gender.set(userData.getGender().toLowerCase());
        }
        // A birthday of 0 is treated like a missing one; going through setBirthday also updates
        // hasBirthday.
        if (userData.getBirthday() != null && userData.getBirthday().longValue() != 0) {
            setBirthday(userData.getBirthday().longValue());
        }
        if (userData.getUidt() != null) {
            uidt.set(userData.getUidt());
        }
        // Height and weight are taken over without clearing isDefaultHeight or isDefaultWeight.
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
        // Each setting in the list, including id and loginType, is restored, so the user reads as
        // logged out afterwards.
        for (Setting<?> setting : settings()) {
            setting.restoreDefaultValue(true);
        }
    }

    public boolean isDirty() {
        // Stops at the first changed setting.
        for (Setting<?> setting : settings()) {
            if (setting.isDirty()) {
                return true;
            }
        }
        return false;
    }

    public void setClean() {
        for (Setting<?> setting : settings()) {
            setting.setClean();
        }
    }

    /**
     * Created on first call and kept for the life of this User.
     */
    public TrackingViewModel getTrackingViewModel() {
        if (trackingViewModel == null) {
            trackingViewModel = new TrackingViewModel();
        }
        return trackingViewModel;
    }
}
