/*
 * Requires at least six password characters unless the fragment marks the password optional, which
 * it does in update and Facebook prefill modes where the field is hidden.
 */
package com.dradatro.android.common.ui.fragments;

import android.widget.EditText;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.fragments.RegistrationFormFragment.FieldValidator;

/**
 * A {@link FieldValidator} implementation for the password input field.
 */
final class PasswordValidator extends FieldValidator {
    private final RegistrationFormFragment registrationFragment;

    PasswordValidator(RegistrationFormFragment registrationFragment, EditText editText) {
        super(editText);
        this.registrationFragment = registrationFragment;
    }

    @Override
    public boolean isValid() {
        // The flag is read on each call, so it counts even when set after this validator is built;
        // otherwise five characters fail and six pass.
        return this.registrationFragment.passwordOptional || editText.getText().length() >= 6;
    }

    @Override
    protected int getErrorMessageId() {
        return AppResources.StringResources.error_password;
    }
}
