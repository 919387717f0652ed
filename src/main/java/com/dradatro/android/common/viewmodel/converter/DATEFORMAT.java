package com.dradatro.android.common.viewmodel.converter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats a point in time (ms since the epoch, a Date or a Calendar) by a named format;
 * "historyDetail" gives the locale's medium date with its short time.
 */
public class DATEFORMAT
{
    public static final String HISTORY_DETAIL_PARAM = "historyDetail";

    public static CharSequence formatValue(Object... params)
    {
        Date date;
        if (params[0] instanceof Calendar)
        {
            date = ((Calendar) params[0]).getTime();
        }
        else if (params[0] instanceof Date)
        {
            date = (Date) params[0];
        }
        else
        {
            date = new Date(((Number) params[0]).longValue());
        }
        if (HISTORY_DETAIL_PARAM.equalsIgnoreCase((String) params[1]))
        {
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
        }
        return DateFormat.getDateInstance().format(date);
    }
}
