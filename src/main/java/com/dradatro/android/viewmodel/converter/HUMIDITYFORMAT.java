/*
 * Data-binding converter that shows a relative humidity as a whole percentage, or "-" for a
 * negative or non-Float value.
 */
package com.dradatro.android.viewmodel.converter;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class HUMIDITYFORMAT extends Converter<CharSequence>
{
    //[0]relativeHumidity
    public HUMIDITYFORMAT(IObservable<?>[] dependents)
    {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception
    {
        if (args[0] instanceof Float) {
            float humidity = (Float) args[0];
            if (humidity >= 0) {
                // The cast truncates, so 56.7 shows as "56%".
                return (int) humidity+"%";
            }
        }
        return "-";
    }
}
