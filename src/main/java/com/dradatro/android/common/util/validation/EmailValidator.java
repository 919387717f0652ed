package com.dradatro.android.common.util.validation;

import com.dradatro.android.common.util.ValidationUtil;

import java.util.regex.Pattern;

/**
 * The e-mail pattern of the registration form.
 */
public final class EmailValidator {
    public static final Pattern EMAIL_PATTERN = ValidationUtil.RegexPatterns.EMAIL;

    private EmailValidator() {
    }
}
