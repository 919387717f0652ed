/*
 * Data-binding converter that turns a numeric rating plus a category code into a drawable resource
 * id. calculateValue reads the category from the second argument and hands the first argument to
 * the matching lookup for feelings, surface or weather. Each lookup maps the values 1 to 5 onto
 * five drawables and any other value onto 0.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.mountainbike.lite.R;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class ADDINFOSIMAGESWITCH extends Converter<Integer>
{

    /**
     * Category codes expected in the second binding argument.
     */
    public static final int TYPE_FEELINGS = 1;
    public static final int TYPE_SURFACE = 2;
    public static final int TYPE_WEATHER = 3;


    public ADDINFOSIMAGESWITCH(IObservable<?>[] dependents)
    {
        super(Integer.class, dependents);
    }

    /**
     * Expects [0] the rating and [1] the category, both Integer. If any argument is null, or the
     * category is not 1, 2 or 3, the result is null rather than 0. Callers therefore see two
     * different empty outcomes: null from here, and 0 from a lookup given an out-of-range rating.
     */
    @Override
    public Integer calculateValue(Object... args) throws Exception
    {
        if (DradatroUtils.allNotNull(args))
        {
            // The casts unbox the Integer arguments, so a value of another type throws
            // ClassCastException out of calculateValue.
            switch ((Integer)args[1])
            {
                case TYPE_FEELINGS: return getFeelingsImage((Integer)args[0]);
                case TYPE_WEATHER: return getWeatherImage((Integer)args[0]);
                case TYPE_SURFACE: return getSurfaceImage((Integer)args[0]);
            }
        }
        return null;
    }

    private int getFeelingsImage(int value)
    {
        int feelingImageId;
        switch (value)
        {
            case 1:
                feelingImageId = R.drawable.ic_feeling_1_multi;
                break;
            case 2:
                feelingImageId = R.drawable.ic_feeling_2_multi;
                break;
            case 3:
                feelingImageId = R.drawable.ic_feeling_3_multi;
                break;
            case 4:
                feelingImageId = R.drawable.ic_feeling_4_multi;
                break;
            case 5:
                feelingImageId = R.drawable.ic_feeling_5_multi;
                break;
            default:
                feelingImageId = 0;
                break;
        }
        return feelingImageId;
    }

    private int getSurfaceImage(int surface)
    {
        int surfaceImageId;
        // Values 2 and 3 are crossed over: 2 selects ic_surface_3_multi and 3 selects
        // ic_surface_2_multi, while 1, 4 and 5 keep matching numbers.
        switch (surface)
        {
            case 1:
                surfaceImageId = R.drawable.ic_surface_1_multi;

                break;
            case 2:
                surfaceImageId = R.drawable.ic_surface_3_multi;

                break;
            case 3:
                surfaceImageId = R.drawable.ic_surface_2_multi;

                break;
            case 4:
                surfaceImageId = R.drawable.ic_surface_4_multi;

                break;
            case 5:
                surfaceImageId = R.drawable.ic_surface_5_multi;

                break;
            default:
                surfaceImageId = 0;
                break;
        }
        return surfaceImageId;
    }

    private int getWeatherImage(int value)
    {
        int weatherImageId;
        switch (value)
        {
            case 1:
                weatherImageId = R.drawable.ic_weather_1_multi;

                break;
            case 2:
                weatherImageId = R.drawable.ic_weather_2_multi;

                break;
            case 3:
                weatherImageId = R.drawable.ic_weather_3_multi;

                break;
            case 4:
                weatherImageId = R.drawable.ic_weather_4_multi;

                break;
            case 5:
                weatherImageId = R.drawable.ic_weather_5_multi;

                break;
            default:
                weatherImageId = 0;
                break;
        }
        return weatherImageId;
    }
}
