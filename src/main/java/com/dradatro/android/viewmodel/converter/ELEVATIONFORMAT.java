/*
 * Data-binding converter that formats an elevation given in meters as text, converting it to whole
 * feet when the metric flag is false and appending an optional unit.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.common.util.DradatroUtils;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class ELEVATIONFORMAT extends Converter<CharSequence>
{
    public ELEVATIONFORMAT(IObservable<?>[] dependents)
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
        //args: [0]elevation, [1]isMetricSystem, [2]unit (optional)
        if (DradatroUtils.allNotNull(args))
        {
            // elevation is in meters. If imperial units are selected, it has to be converted into feet.

            short elevation = ((Number) args[0]).shortValue();
            // The unit is taken only when exactly three arguments are given; with two, the bare
            // number is returned.
            String unit = args.length == 3 ? (String) args[2] : "";

            // The compound assignment narrows the product back to short and drops the fraction:
            // 100 m becomes 328.084 and is stored as 328.
            if (!(Boolean) args[1])
                elevation *= 3.28084f;

            if (unit.equals(""))
                return String.valueOf(elevation);
            else
                return String.valueOf((int) elevation) + " " + unit;
        }
        else
        {
            return null;
        }
    }
}
