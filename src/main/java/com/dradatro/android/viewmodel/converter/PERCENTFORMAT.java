/*
 * A binding converter that prints a number that already is a percentage, with a percent sign; a
 * missing or null first argument gives null.
 */
package com.dradatro.android.viewmodel.converter;

import gueei.binding.Converter;
import gueei.binding.IObservable;

import java.text.NumberFormat;

public class PERCENTFORMAT extends Converter<CharSequence>
{
    public PERCENTFORMAT(IObservable<?>[] dependents)
    {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception
    {
        return args.length > 0 && args[0] != null ? format((Number) args[0]) : null;
    }

    /**
     * A value that already is a percentage, with at most one fraction digit: 8.5 gives "8.5%",
     * 35 gives "35%".
     */
    public static CharSequence format(Number percent)
    {
        // The default format has no minimum fraction digits, so whole values print without a
        // decimal separator, and the separator follows the default locale.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);
        return numberFormat.format(percent.floatValue()) + "%";
    }
}
