/*
 * Accepts the last name field when it holds at least two characters, the same rule as for the
 * first name; the fragment argument is not kept.
 */
package com.dradatro.android.common.ui.fragments;

import android.text.TextUtils;
import android.widget.EditText;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.fragments.RegistrationFormFragment.FieldValidator;

/**
 * A {@link FieldValidator} implementation for the last name input field.
 */
final class LastNameValidator extends FieldValidator {
    LastNameValidator(RegistrationFormFragment registrationFragment, EditText editText) {
        super(editText);
    }

    @Override
    public boolean isValid() {
        // Whitespace counts toward the length, so two spaces pass while one letter fails.
        return !TextUtils.isEmpty(editText.getText()) && editText.getText().length() >= 2;
    }

    @Override
    protected int getErrorMessageId() {
        return AppResources.StringResources.error_last_name;
    }
}
