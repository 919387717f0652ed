/*
 * Data-binding converter that formats a pace, taken as milliseconds per kilometer, as clock text,
 * scaling it to per-mile when the metric flag is false. formatValue normalizes the input, and
 * getDurationText splits it into hours, minutes and seconds for the requested pattern.
 * formatDiffValue reuses formatValue and adds a sign for delta display.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.common.util.log.LogFacade;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class PACEFORMAT extends Converter<CharSequence>
{

    /**
     * Positional patterns. HHMMSS takes (hours, minutes, separator, seconds, separator) and pads
     * every field to two digits. MMMSS leaves the minutes unpadded so that values above 99 fit.
     */
    public static final String HHMMSS = "%1$02d%3$s%2$02d%5$s%4$02d";
    public static final String MMMSS = "%1$d%2$s%3$02d";
    public static final String MMSS = "%1$02d%2$s%3$02d";

    public PACEFORMAT(IObservable<?>[] dependents)
    {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception
    {
        return formatValue(args);
    }

    public static CharSequence formatValue(Object... args)
    {
        Float durationMillis = 0f;
        //args: [0]pace, [1]isMetricSystem, [2] format
        //pace is in min/km
        try
        {
            // Long and other Number inputs both end up as a float. A failed cast is logged and
            // leaves whatever was accumulated, starting from 0.
            if (args[0] instanceof Long)
            {
                durationMillis += ((Long) args[0]);
            }
            else
            {
                durationMillis += ((Number) args[0]).floatValue();
            }
            // With 1.609344 km per mile, time per km becomes time per mile: 300000 ms becomes
            // 482803.2 ms, shown as 08:02 in mm:ss.
            if (!(Boolean) args[1])
                durationMillis = durationMillis * 1.609344f;
        }
        catch (Exception e)
        {
            LogFacade.error("dradatro", "paceFormat, ex", e);
        }
        return getDurationText(durationMillis, (String) args[2]);
    }


    public static CharSequence formatDiffValue(Object... args)
    {
        Float durationMillis = 0f;
        //args: [0]pace, [1]isMetricSystem, [2] format
        //pace is in min/km
        try
        {


            if (args[0] instanceof Long)
            {
                durationMillis += ((Long) args[0]);
            }
            else
            {
                durationMillis += ((Number) args[0]).floatValue();
            }
        }
        catch (Exception e)
        {
            LogFacade.info("dradatro", e.toString() + "");
        }
        String result;

        // Zero and negative deltas both get "-". The digits come out positive either way, because
        // getDurationText takes absolute values.
        if (durationMillis > 0)
        {
            result = "+" + formatValue(args);
        }
        else
        {
            result = "-" + formatValue(args);
        }

        return result;
    }

    private static String getDurationText(Float durationMillis, String format)
    {
        String returnVal = null;

        // Converts to seconds. Each part below is truncated toward zero before Math.abs, so a
        // negative duration gives the same digits as its positive counterpart.
        durationMillis = durationMillis / 1000f;
        //May be negative to visualize delta
        int hours = Math.abs((int) (durationMillis / (60f * 60f)));
        int minutes = Math.abs((int) ((durationMillis / 60f) % 60f));
        int seconds = Math.abs((int) (durationMillis % 60f));

        // An unrecognized format, or "long", leaves the result null.
        if (format.equalsIgnoreCase("hh:mm:ss"))
        {
            returnVal = String.format(HHMMSS, hours, minutes, ":", seconds, ":");
        }
        else if (format.equalsIgnoreCase("mm:ss"))
        {
            // Below one hour, the minutes are shown with two digits. Otherwise the hours are
            // folded into the minutes, capped at 999: 3900000 ms gives 65:00.
            if (hours == 0)
            {
                returnVal = String.format(MMSS, minutes, ":", seconds);
            }
            else
            {
                returnVal = String.format(MMMSS, Math.min(999, hours * 60 + minutes), ":", seconds);
            }
        }
        else if (format.equalsIgnoreCase("long"))
        {

        }

        return returnVal;
    }
}
