/*
 * Turns a Celsius temperature into display text for a binding. The converter passes its arguments
 * to formatValue. formatValue returns "-" for a missing or NaN reading, or one below absolute
 * zero. It then takes the unit from an explicit Boolean argument, or from the user's stored
 * setting when there is none. Celsius is shown with one decimal; Fahrenheit is converted and shown
 * with none.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.DradatroViewModel;

import gueei.binding.Converter;
import gueei.binding.IObservable;

import java.text.NumberFormat;

public class TEMPERATUREFORMAT extends Converter<CharSequence> {

    public TEMPERATUREFORMAT(IObservable<?>[] dependencies) {
        super(CharSequence.class, dependencies);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception {
        // A null argument array gets the placeholder here, before formatValue would index into it.
        if (args == null) {
            return "-";
        }
        return formatValue(args);
    }

    public static CharSequence formatValue(Object... params) {
        Float passedTemp = (Float)params[0];
        boolean passedIsCelsius = true;

        //returns a default value if the passed params are invalid
        if ((passedTemp == null) || (passedTemp.isNaN()) || (passedTemp < -273.15f)) {
            return "-";
        }

        //use the passed unit flag, or the user's setting if none is passed
        if (params.length > 1 && params[1] != null && params[1] instanceof Boolean) {
            passedIsCelsius = ((Boolean)params[1]).booleanValue();
        } else {
            passedIsCelsius = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isCelsius();
        }
        // Setting both the minimum and the maximum fraction digits forces exactly this many, so 21
        // Celsius prints as "21.0" with the locale's decimal separator, while a converted
        // Fahrenheit value prints as a whole number.
        int decimalNumber = 0;

        NumberFormat numberFormat = NumberFormat.getInstance();
        if (passedIsCelsius) {
            decimalNumber = 1;
        } else {
            passedTemp = DradatroUtils.celsiusToFahrenheit(passedTemp);
        }

        numberFormat.setMaximumFractionDigits(decimalNumber);
        numberFormat.setMinimumFractionDigits(decimalNumber);

        return numberFormat.format(passedTemp);
    }
}
