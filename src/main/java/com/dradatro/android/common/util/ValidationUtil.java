package com.dradatro.android.common.util;

import java.util.regex.Pattern;

/**
 * Patterns the input validators share.
 */
public final class ValidationUtil {

    private ValidationUtil() {
    }

    public static final class RegexPatterns {
        /** The e-mail rule of the registration view models: name, @, domain and a 2 to 4 letter ending. */
        public static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");

        private RegexPatterns() {
        }
    }

    public static final class EmailValidator {
        public static final Pattern PATTERN = RegexPatterns.EMAIL;

        private EmailValidator() {
        }
    }
}
