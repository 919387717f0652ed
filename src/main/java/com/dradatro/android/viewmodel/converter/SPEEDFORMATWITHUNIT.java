package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.common.util.DradatroUtils;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class SPEEDFORMATWITHUNIT extends Converter<CharSequence>
{
    public SPEEDFORMATWITHUNIT(IObservable<?>[] dependents)
    {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception
    {
        return formatValue(args);
    }

    /**
     * args: [0] speed in km/h, [1] isMetricSystem, [2] fraction digits, [3] rounding: -1 down,
     * 0 half up, 1 up. Like SPEEDFORMAT, the speed is clamped to 0..999 km/h before the mile
     * conversion; the caller appends the unit.
     */
    public static CharSequence formatValue(Object... args)
    {
        if (!DradatroUtils.allNotNull(args))
        {
            return null;
        }
        float speed = ((Number) args[0]).floatValue();
        speed = Math.min(999, (Float.isNaN(speed) || speed < 0f) ? 0 : speed);
        if (!(Boolean) args[1])
        {
            speed = speed / 1.609344f;
        }
        int fractionDigits = args.length > 2 ? ((Number) args[2]).intValue() : 1;
        int rounding = args.length > 3 ? ((Number) args[3]).intValue() : 0;
        return DISTANCEFORMAT.createFormat(fractionDigits, rounding).format(speed);
    }
}
