package com.dradatro.android.interfaces;

import java.util.Calendar;

/**
 * The Facebook profile of the signed-in user ("me").
 */
public interface FacebookMeResponse {
    Long getId();

    String getEmail();

    String getFirstName();

    String getLastName();

    /** "male", "female" or null. */
    String getGender();

    /** Null when the profile has no birthday. */
    Calendar getBirthday();
}
