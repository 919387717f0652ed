/*
 * Accepts the e-mail field only when its whole text fits the shared EMAIL pattern; the fragment
 * argument is taken for a uniform constructor but not kept.
 */
package com.dradatro.android.common.ui.fragments;

import android.widget.EditText;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.fragments.RegistrationFormFragment.FieldValidator;
import com.dradatro.android.common.util.ValidationUtil;

/**
 * A {@link FieldValidator} implementation for the e-mail address input field.
 */
final class EmailValidator extends FieldValidator {
    EmailValidator(RegistrationFormFragment registrationFragment, EditText editText) {
        super(editText);
    }

    @Override
    public boolean isValid() {
        // matches() tests the entire text, not a match found somewhere inside it.
        return ValidationUtil.RegexPatterns.EMAIL.matcher(editText.getText()).matches();
    }

    @Override
    protected int getErrorMessageId() {
        return AppResources.StringResources.error_email;
    }
}
