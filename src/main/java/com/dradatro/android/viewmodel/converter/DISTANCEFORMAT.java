/*
 * A binding converter that turns a distance in metres into a localised km or mile figure without
 * its unit. calculateValue hands its arguments to formatValue, which converts, and createFormat
 * builds the NumberFormat that SPEEDFORMATWITHUNIT uses too.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.common.util.DradatroUtils;

import gueei.binding.Converter;
import gueei.binding.IObservable;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class DISTANCEFORMAT extends Converter<CharSequence>
{
    public DISTANCEFORMAT(IObservable<?>[] dependents)
    {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception
    {
        return formatValue(args);
    }

    /**
     * args: [0] distance in metres, [1] isMetricSystem, [2] fraction digits (optional, default 2),
     * [3] rounding (optional): -1 down, 0 half up (default), 1 up. Gives km or miles without the
     * unit, e.g. 12345 m, metric, 2 digits: "12.35"; imperial: "7.67".
     */
    public static CharSequence formatValue(Object... args)
    {
        if (!DradatroUtils.allNotNull(args))
        {
            return null;
        }
        float distance = ((Number) args[0]).floatValue() / 1000f;
        if (!(Boolean) args[1])
        {
            // 1.609344 is the km in one international mile, so dividing km by it gives miles.
            distance = distance / 1.609344f;
        }
        int fractionDigits = args.length > 2 ? ((Number) args[2]).intValue() : 2;
        int rounding = args.length > 3 ? ((Number) args[3]).intValue() : 0;
        return createFormat(fractionDigits, rounding).format(distance);
    }

    /**
     * Setting the minimum and maximum fraction digits alike fixes the digit count, so 2 gives
     * "7.60" rather than "7.6". FLOOR and CEILING round toward minus and plus infinity: 7.6708
     * with 2 digits gives 7.67 for -1 and 7.68 for 1.
     */
    static NumberFormat createFormat(int fractionDigits, int rounding)
    {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(fractionDigits);
        numberFormat.setMaximumFractionDigits(fractionDigits);
        numberFormat.setRoundingMode(rounding < 0 ? RoundingMode.FLOOR : (rounding > 0 ? RoundingMode.CEILING : RoundingMode.HALF_UP));
        return numberFormat;
    }
}
