/*
 * Validates gender through the fragment's gender code rather than the field text, so only a menu
 * pick or a prefill that set the code makes it valid.
 */
package com.dradatro.android.common.ui.fragments;

import android.widget.EditText;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.fragments.RegistrationFormFragment.FieldValidator;

/**
 * A {@link FieldValidator} implementation for the gender input field.
 */
final class GenderValidator extends FieldValidator {
    private final RegistrationFormFragment registrationFragment;

    GenderValidator(RegistrationFormFragment registrationFragment, EditText editText) {
        super(editText);
        this.registrationFragment = registrationFragment;
    }

    @Override
    public boolean isValid() {
        // 0 is the fragment's value for no selection; 1 and 2 both pass.
        return this.registrationFragment.gender != 0;
    }

    @Override
    protected int getErrorMessageId() {
        return AppResources.StringResources.error_gender;
    }
}
