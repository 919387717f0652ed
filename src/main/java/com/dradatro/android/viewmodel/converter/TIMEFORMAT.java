/*
 * Renders a time value as text for bindings, with the second argument naming the layout. With
 * "time", the first argument must be a Calendar and is shown in the locale's short time style.
 * Otherwise a Long, Integer, Float or Calendar is reduced to milliseconds. getDurationText then
 * splits that into hours, minutes and seconds and fills one of the format patterns. A null value,
 * or one of another type, gives an empty string.
 */
package com.dradatro.android.viewmodel.converter;

import gueei.binding.Converter;
import gueei.binding.IObservable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TIMEFORMAT extends Converter<CharSequence> {
    public final static String HHHMMSSV_PARAM = "hh:mm:ssV";
    public final static String HHMMSS_PARAM = "hh:mm:ss";
    public final static String MMSS_PARAM = "mm:ss";
    public final static String HHMM_PARAM = "hh:mm";
    public final static String HHhMM_PARAM = "HHhMM";

    public final static String TIME_PARAM = "time";

    public static final String HHMM = "%1$02d%2$s%3$02d";
    public static final String MMSS = "%1$02d%2$s%3$02d";
    /**
     * The argument indexes reorder the call's (h, m, sep, s, sep) into h, sep, m, sep, s, so 1 h 2
     * min 5 s with ":" gives "01:02:05".
     */
    public static final String HHMMSS = "%1$02d%3$s%2$02d%5$s%4$02d";
    /**
     * Minutes are not padded here, so totals of 100 minutes and more print in full.
     */
    public static final String MMMSS = "%1$d%2$s%3$02d";

    public static final Long DAY_IN_MILLIES = 3600L * 24L * 1000L;

    public static SimpleDateFormat format = new SimpleDateFormat();

    public TIMEFORMAT(IObservable<?>[] dependencies) {
        super(CharSequence.class, dependencies);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception {
        return formatValue(args);
    }


    public static CharSequence formatValue(Object... params) {
		
		/*
		 * params[0] value
		 * params[1] FORMAT *
		 */

        if (params[0] != null) {

            // params[1] is cast to String and compared ignoring case, so it must be a String on
            // every call with a non-null value.
            if (((String) params[1]).equalsIgnoreCase(TIME_PARAM)) {
                Calendar cal = (Calendar) params[0];
                return SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(cal.getTime());
            } else {
                Long timeMS = null;
                if (params[0] instanceof Long) {
                    timeMS = (Long) params[0];
                } else if (params[0] instanceof Integer) {
                    timeMS = ((Integer) params[0]).longValue();
                } else if (params[0] instanceof Float) {
                    // longValue truncates toward zero, so 1999.9f ms becomes 1999.
                    timeMS = ((Float) params[0]).longValue();
                } else if (params[0] instanceof Calendar) {
                    // Only the hour of day, minute and second count; the date and milliseconds are
                    // dropped, so 14:30:15 becomes 52,215,000 ms.
                    Calendar cal = (Calendar) params[0];
                    Long hourinmills = Long.valueOf(3600L * 1000L);
                    timeMS = Long.valueOf((cal.get(Calendar.HOUR_OF_DAY) * hourinmills) + (cal.get(Calendar.MINUTE) * 60000));
                    timeMS = timeMS + (cal.get(Calendar.SECOND) * 1000);
                }
                if (timeMS != null) {
                    return getDurationText(timeMS, (String) params[1]);

                }
            }
        }
        return "";
    }

    private static String getDurationText(Long durationInMiles, String format) {
        // Integer division discards leftover milliseconds, and hours are not wrapped at 24:
        // 90,061,000 ms gives 90061 s, so h=25, m=1, s=1.
        Long durationInSec = durationInMiles / 1000;
        long h = durationInSec / 3600;
        long m = (durationInSec / 60) % 60;
        long s = durationInSec % 60;

        String durationText = null;
        if (format.equalsIgnoreCase(HHMMSS_PARAM)) {
            durationText = String.format(HHMMSS, h, m, ":", s, ":");
        } else if (format.equalsIgnoreCase(MMSS_PARAM)) {
            // Under an hour, minutes are padded to two digits. From one hour on, the hours fold
            // into the minutes, so 3,725 s prints "62:05".
            if (h == 0) {
                durationText = String.format(MMSS, m, ":", s);
            } else {
                m = (h * 60) + m;
                durationText = String.format(MMMSS, m, ":", s);
            }
        } else if (format.equalsIgnoreCase(HHMM_PARAM)) {
            durationText = String.format(HHMM, h, ":", m);
        } else if (format.equalsIgnoreCase(HHhMM_PARAM)) {
            durationText = String.format(HHMM, h, "h", m);
        } else if (format.equalsIgnoreCase(HHHMMSSV_PARAM)) {
            // Up to 99 hours the full h:m:s form is used; above that the seconds are dropped and
            // only hours and minutes are shown.
            if (h <= 99) {
                durationText = String.format(HHMMSS, h, m, ":", s, ":");
            } else {
                durationText = String.format(HHMM, h, ":", m);
            }
        } else if (format.equalsIgnoreCase("long")) {
        }
        // A format name that matches none of the branches leaves this null.
        return durationText;
    }
}
