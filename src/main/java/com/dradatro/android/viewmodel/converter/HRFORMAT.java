/*
 * Data-binding converter that shows a heart rate as a bare number, or with R.string.bpm appended
 * when the second argument is true or the integer 1; a null or non-positive rate shows " - ".
 */
package com.dradatro.android.viewmodel.converter;

import android.content.Context;

import com.dradatro.android.remoteControl.R;

import gueei.binding.Converter;
import gueei.binding.IObservable;

//[0]heartrate, [1]doFormatting (optional; either boolean or int: 1 = formatting)
public class HRFORMAT extends Converter<CharSequence>
{
    public HRFORMAT(IObservable<?>[] dependents)
    {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception
    {
        return formatValue(getContext(), args);
    }

    /**
     * The context is used only when formatting is requested, to read the unit string.
     */
    public static CharSequence formatValue(Context context, Object... args)
    {
        Integer heartRate = (Integer) args[0];
        String result = null;
        if (heartRate != null && heartRate > 0)
        {
            result = String.valueOf(heartRate);
            if (args.length > 1 && (
                    (args[1] instanceof Boolean && (Boolean) args[1]) || (args[1] instanceof Integer && (Integer)args[1] == 1)
                    )
                )
            {
                // For example, 142 with true gives "142 " followed by the bpm string.
                result = String.format("%d %s", (Integer) heartRate, context.getString(R.string.bpm));
            }
        }
        else
        {
            result = " - ";
        }
        return result;
    }
}
