package com.dradatro.android.common.ui.fragments;

import android.app.DatePickerDialog;
import android.support.v4.app.Fragment;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;

/**
 * A registration form that RegistrationActivity reads the entered user data from.
 */
public abstract class BaseRegistrationFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    public abstract String getFirstName3();

    public abstract String getLastName3();

    public abstract String getEmail();

    public abstract String getPassword();

    public abstract long getBirthdayMillis();

    /** "M", "F" or "" when nothing is chosen. */
    public abstract String getGender3();

    /** The path of a picked photo, or "" when none was picked. */
    public abstract String getAvatarFilePath();

    /** Validates every field and shows the errors; true when all are valid. */
    public abstract boolean isFormValid();

    /** Fills the form from a Facebook registration request. */
    public abstract void fillFromFacebook(RegisterUserRequest request, String avatarUrl);

    public abstract RegisterUserRequest getFacebookRequest();
}
