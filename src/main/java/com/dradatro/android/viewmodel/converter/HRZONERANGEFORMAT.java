/*
 * Data-binding converter that formats a heart-rate zone as a label ending in R.string.bpm: a
 * single value for one argument and a range for two or three. Any other shape, or a null bound,
 * falls back to "-".
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.remoteControl.R;

import gueei.binding.Converter;
import gueei.binding.IObservable;

//[0]hr zone start (lower), [1]hr zone end (higher)
public class HRZONERANGEFORMAT extends Converter<CharSequence>
{
    public HRZONERANGEFORMAT(IObservable<?>[] dependents)
    {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception
    {
        String result = "-";
        if (args.length == 1 && args[0] instanceof Integer && (Integer)args[0] != null)
        {
            result = String.format("%d %s", (Integer) args[0], getContext().getString(R.string.bpm));
        }
        else if ( args.length == 2 && args[0] != null && args[1] != null )
        {
            Integer lowerZoneRange = (Integer)args[0];
            Integer higherZoneRange = (Integer)args[1];
            // With two arguments, the upper bound is treated as exclusive: 120 and 140 give "120 -
            // 139" plus the bpm string.
            if (lowerZoneRange != null && higherZoneRange != null)
                //unit is BPM

                result =  String.format("%d - %d %s", lowerZoneRange, higherZoneRange - 1, getContext().getString(R.string.bpm));
        }
        else if ( args.length == 3 && args[0] != null && args[1] != null && args[2] != null )
        {
            Integer lowerZoneRange = (Integer)args[0];
            Integer higherZoneRange = (Integer)args[1];
            // With three arguments, the upper bound is shown as given. The third value is only
            // checked for null and is never printed.
            if (lowerZoneRange != null && higherZoneRange != null)
                //unit is BPM
                result =  String.format("%d - %d %s", lowerZoneRange, higherZoneRange, getContext().getString(R.string.bpm));
        }
        return result;
    }
}
