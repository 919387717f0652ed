/*
 * Data-binding converter that turns a HeartRateZoneStatistics.HrZone into a short label.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.data.HeartRateZoneStatistics;

import gueei.binding.Converter;
import gueei.binding.IObservable;

//[0]hrZone
public class HRZONEFORMAT extends Converter<CharSequence>
{
    public HRZONEFORMAT(IObservable<?>[] dependents)
    {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception
    {
        return formatValue(args[0]);
    }

    /**
     * The special zones get fixed labels: TooHigh gives "5+", TooLow gives "0" and Invalid gives
     * "-". Every other zone shows its getCode value. The argument must be an HrZone: another type
     * throws ClassCastException, and null makes the enum switch throw NullPointerException.
     */
    public static String formatValue(Object hrZoneObj)
    {
        HeartRateZoneStatistics.HrZone hrZone = (HeartRateZoneStatistics.HrZone) hrZoneObj;
        String result = "";

        switch (hrZone)
        {
            case TooHigh:
                result = "5+";
                break;
            case TooLow:
                result = "0";
                break;
            case Invalid: result = "-"; break;
            default:
                result = String.valueOf(hrZone.getCode());
                break;
        }
        return result;
    }
}
