/*
 * Builds wind text (rounded speed, unit label and compass abbreviation) from three bound
 * arguments. These are a Float speed, a WindUtils.WindDirection and a Boolean that selects
 * kilometres. In miles mode the speed is divided by 1.609344. The unit and direction labels come
 * from string resources through the converter's context. A value that fails the type checks, or a
 * speed not above zero, yields "-".
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.common.util.ArgumentUtils;
import com.dradatro.android.common.util.WindUtils;
import com.dradatro.android.remoteControl.R;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class WINDFORMAT extends Converter<CharSequence> {

    public WINDFORMAT(IObservable<?>[] dependencies) {
        super(CharSequence.class, dependencies);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception {
        String s = "-";
        Object speedValue = args[0];
        Object directionValue = args[1];
        Object isKMMode = args[2];

        if (ArgumentUtils.areValid(args)) {
            if (speedValue instanceof Float &&
                    directionValue instanceof WindUtils.WindDirection &&
                    isKMMode instanceof Boolean) {
                boolean bKM = ((Boolean)isKMMode).booleanValue();
                float speed = ((Float)speedValue).floatValue();
                // Example: 16.09344 divided by 1.609344 gives 10.0, so the text starts with "10"
                // followed by the miles unit label.
                if (!bKM) {
                    //1.609344 km per mile
                    speed = speed / 1.609344f;
                }
                WindUtils.WindDirection direction = (WindUtils.WindDirection)directionValue;

                String sMode = ((Boolean)isKMMode).booleanValue() ? getContext().getString(R.string.kph) : getContext().getString(R.string.mph);

                // This check runs after conversion but before rounding, so 0.3 still produces text
                // starting with "0", while 0 or a negative speed gives the placeholder.
                if (speed > 0) {
                    // Math.round on a float yields an int. A NotSet direction adds an empty
                    // string, which leaves a trailing space after the unit.
                    return ((Math.round(speed) + " " + sMode) + " " + getStringFromDirection(direction));
                }
            }
        }
        return s;
    }

    /**
     * Maps each of the eight compass points to its short label resource. NotSet maps to an empty
     * string, and the default branch returns null.
     */
    private String getStringFromDirection(WindUtils.WindDirection direction) {
        switch (direction) {
            case North:
                return getContext().getString(com.dradatro.android.mountainbike.lite.R.string.north_short);
            case NorthEast:
                return getContext().getString(com.dradatro.android.mountainbike.lite.R.string.northeast_short);
            case East:
                return getContext().getString(com.dradatro.android.mountainbike.lite.R.string.east_short);
            case SouthEast:
                return getContext().getString(com.dradatro.android.mountainbike.lite.R.string.southeast_short);
            case South:
                return getContext().getString(com.dradatro.android.mountainbike.lite.R.string.south_short);
            case SouthWest:
                return getContext().getString(com.dradatro.android.mountainbike.lite.R.string.southwest_short);
            case West:
                return getContext().getString(com.dradatro.android.mountainbike.lite.R.string.west_short);
            case NorthWest:
                return getContext().getString(com.dradatro.android.mountainbike.lite.R.string.northweast_short);
            case NotSet:
                return "";
            default:
                return null;
        }
    }
}
