package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.mountainbike.lite.R;

import gueei.binding.Converter;
import gueei.binding.IObservable;

/**
 *
 * depending on the integer parameter, a matching weather image is returned.
 * out-of-range values map to the first image, non-integer input returns null
 *
 */
public class WEATHERIMAGESWITCH extends Converter<Integer> {

    public WEATHERIMAGESWITCH(IObservable<?>[] dependencies) {
        super(Integer.class, dependencies);
    }

    /**
     * Index 0 is the fallback. Indexes 1 to 5 select the weather images in order.
     */
    private static final int[] WEATHER_ICONS = {
            R.mipmap.ic_launcher, //unknown weather condition
            R.drawable.ic_weather_1_multi,
            R.drawable.ic_weather_2_multi,
            R.drawable.ic_weather_3_multi,
            R.drawable.ic_weather_4_multi,
            R.drawable.ic_weather_5_multi,
    };

    @Override
    public Integer calculateValue(Object... args) throws Exception {
        if ((args != null) && (args.length > 0) && (args[0] instanceof Integer)) {

            Integer weatherIndex = (Integer)args[0];
            // For example, -1 or 6 both map to index 0.
            if ((weatherIndex < 0) || (weatherIndex >= WEATHER_ICONS.length)) {
                weatherIndex = 0;
            }
            return WEATHER_ICONS[weatherIndex];
        }
        return null;
    }

}
