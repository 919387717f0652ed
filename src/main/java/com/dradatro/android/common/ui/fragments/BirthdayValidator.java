/*
 * Decides whether the birthday held in the registration fragment makes the user older than
 * thirteen years, reading the fragment's birthdayMillis field instead of the EditText text, so the
 * check follows the picked date rather than what the field displays.
 */
package com.dradatro.android.common.ui.fragments;

import android.widget.EditText;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.fragments.RegistrationFormFragment.FieldValidator;

import java.util.Calendar;

/**
 * A {@link FieldValidator} implementation for the birthday input field.
 */
final class BirthdayValidator extends FieldValidator {
    private final RegistrationFormFragment registrationFragment;

    BirthdayValidator(RegistrationFormFragment registrationFragment, EditText editText) {
        super(editText);
        this.registrationFragment = registrationFragment;
    }

    @Override
    public boolean isValid() {
        if (this.registrationFragment.birthdayMillis != null) {
            Calendar birthday = Calendar.getInstance();
            birthday.setTimeInMillis(this.registrationFragment.birthdayMillis);
            Calendar maxBirthday = Calendar.getInstance();
            // The cutoff is this same instant thirteen years back; before() is strict, so a
            // birthday exactly at the cutoff fails.
            maxBirthday.add(Calendar.YEAR, -13);
            return this.registrationFragment.birthdayMillis != 0 && birthday.before(maxBirthday);
        }
        return false;
    }

    @Override
    protected int getErrorMessageId() {
        return AppResources.StringResources.error_birthday;
    }
}
