package com.dradatro.android.common.ui.fragments;

import android.app.DatePickerDialog;
import android.support.v4.app.Fragment;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;

/**
 * A form of the user's data that RegistrationActivity reads the entered values from.
 */
public abstract class BaseUserDataFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    public abstract String getFirstName();

    public abstract String getLastName();

    public abstract String getEmail();

    public abstract String getPassword();

    public abstract long getBirthdayMillis();

    /** "M", "F" or "" when nothing is chosen. */
    public abstract String getGender();

    /** The path of a picked photo, or "" when none was picked. */
    public abstract String getAvatarFilePath();

    /** Marks every invalid field; true when all are valid. */
    public abstract boolean validate();

    /** Fills the form from a registration request, e.g. one built from Facebook. */
    public abstract void fillFromRequest(RegisterUserRequest request, String avatarUrl);

    public abstract RegisterUserRequest getRegisterRequest();
}
