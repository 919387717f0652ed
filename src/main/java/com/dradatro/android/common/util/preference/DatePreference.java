package com.dradatro.android.common.util.preference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * How a date setting is stored: "yyyy.MM.dd", and the date used when none is stored.
 */
public final class DatePreference {

    private DatePreference() {
    }

    public static DateFormat formatter() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US);
    }

    /**
     * 1 January 1980.
     */
    public static Calendar defaultCalendar() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(1980, Calendar.JANUARY, 1);
        return c;
    }
}
