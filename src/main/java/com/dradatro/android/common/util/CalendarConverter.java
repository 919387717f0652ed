/*
 * Converts Calendar values to and from strings with the DatePreference formatter; unparseable text
 * becomes DatePreference.defaultCalendar() instead of an error.
 */
package com.dradatro.android.common.util;

import com.dradatro.android.common.util.preference.DatePreference;

import java.text.ParseException;
import java.util.Calendar;

public final class CalendarConverter implements Converter {

    private static Calendar parseCalendar(final String s) {
        Calendar c = Calendar.getInstance();

        try {
            c.setTime(DatePreference.formatter().parse(s));
        } catch (ParseException e) {
            c = DatePreference.defaultCalendar();
        }
        return c;
    }

    /**
     * value must be a Calendar, since it is cast directly.
     */
    @Override
    public final String from(final Object value) {
        Calendar c = (Calendar)value;
        return DatePreference.formatter().format(c.getTime());
    }

    @Override
    public final Object to(final String s) {
        return parseCalendar(s);
    }
}
