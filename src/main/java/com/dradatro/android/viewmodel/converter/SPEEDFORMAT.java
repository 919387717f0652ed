/*
 * Data-binding converter that formats a speed in km/h as locale-dependent text, converting it to
 * mph when the metric flag is false. calculateValue appends an optional unit, or shows "-" when no
 * number could be formatted.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.common.util.DradatroUtils;

import gueei.binding.Converter;
import gueei.binding.IObservable;

import java.text.NumberFormat;

public class SPEEDFORMAT extends Converter<CharSequence>
{
    public SPEEDFORMAT(IObservable<?>[] dependents)
    {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception
    {
        //args: [0]speed, [1]isMetricSystem
        String unit = args.length == 4 ? (String) args[3] : "";
        // The unit comes only from a fourth argument; without one, the text ends in a single
        // trailing space.
        CharSequence value = formatValue(args);
        return (value != null ? value : "-") + " " + unit;
    }

    public static CharSequence formatValue(Object... args)
    {

        String result = null;
        if (DradatroUtils.allNotNull(args))
        {
            //args: [0]speed, [1]isMetricSystem
            //speed in km/h

            NumberFormat numberFormat = NumberFormat.getInstance();

            float speed = (float) args[0];
            // The number of decimals is chosen from the raw km/h value, before clamping and
            // conversion, so 150 km/h still shows no decimals after becoming about 93 mph.
            if (speed >= 100)
            {
                numberFormat.setMaximumFractionDigits(0);
            }
            else
            {
                numberFormat.setMaximumFractionDigits(1);
                numberFormat.setMinimumFractionDigits(1);
            }

            // Negative and NaN speeds become 0, and anything above 999 is capped at 999.
            speed = Math.min(999, (Float.isNaN(speed) || speed < 0f) ? 0 : speed);
            if (!(Boolean) args[1])
            {
                speed = speed / 1.609344f;
            }
            result = numberFormat.format(speed);
        }
        return result;
    }
}
