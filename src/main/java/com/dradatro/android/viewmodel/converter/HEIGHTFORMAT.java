/*
 * Data-binding converter that formats a height given in meters, either as centimeters with a unit
 * or, when the metric flag is false, as feet and inches. The fourth argument chooses between a
 * NumberFormat path and a plain truncating path. Any other argument count yields an empty string.
 */
package com.dradatro.android.viewmodel.converter;

import gueei.binding.Converter;
import gueei.binding.IObservable;

import java.text.NumberFormat;

public class HEIGHTFORMAT extends Converter<CharSequence>
{
    public HEIGHTFORMAT(IObservable<?>[] dependents)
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
        //args: [0]height, [1]isMetricSystem, [2]unit (optional), [3]special imperial formatting (optional)
        String result = "";

        // The NumberFormat path runs for three arguments, or for four whose last one parses as
        // false.
        if ( args.length == 3 || (args.length == 4 && !Boolean.parseBoolean((String) args[3])))
        {
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(0);

            if (!(Boolean)args[1])
            {
                // Meters times 39.3700787 give inches, which are split into whole feet and the
                // remainder: 1.80 m is about 70.87 inches, shown as 5' 10''.
                float imperial = (float)args[0] * 39.3700787f;
                result = (int)( imperial / 12 ) + "\' " + format.format( (int)(imperial % 12)) + "\'\'";
            }
            else
            {
                result = format.format( ((float)args[0]) * 100) + " " + (String) args[2];
            }
        }
        else if (args.length == 4)
        {
            if (!(Boolean)args[1])
            {
                float imperial = (float)args[0] * 39.3700787f;
                result = (int)( imperial / 12 ) + "\' " + (int)(imperial % 12) + "\'\'";
            }
            else
            {
                // Math.floor returns a double, so the text keeps a decimal part: 1.75 gives
                // "175.0" before the unit.
                result = Math.floor(((float)args[0]) * 100) + " " + (String) args[2];
            }
        }

        return result;
    }
}
