/*
 * Accepts the first name field when it holds at least two characters; the fragment argument is
 * accepted but not stored.
 */
package com.dradatro.android.common.ui.fragments;

import android.text.TextUtils;
import android.widget.EditText;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.fragments.RegistrationFormFragment.FieldValidator;

/**
 * A {@link com.dradatro.android.common.ui.fragments.RegistrationFormFragment.FieldValidator} implementation for the first name input field.
 */
final class FirstNameValidator extends FieldValidator {
    FirstNameValidator(RegistrationFormFragment registrationFragment, EditText editText) {
        super(editText);
    }

    @Override
    public boolean isValid() {
        // Length alone decides: one character fails, and whitespace counts, so two spaces pass.
        return !TextUtils.isEmpty(editText.getText()) && editText.getText().length() >= 2;
    }

    @Override
    protected int getErrorMessageId() {
        return AppResources.StringResources.error_first_name;
    }
}
