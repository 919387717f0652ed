/*
 * Data-binding converter that builds a sport-type icon name by appending a sport id to a
 * "@type/name" reference and resolving it with Utility.resolveResourceId. forwardToOtherSportType
 * maps ids outside the supported set to "5" and leaves the rest unchanged. Both branches of
 * calculateValue use that mapping; other argument shapes return null.
 */
package com.dradatro.android.viewmodel.converter;

import gueei.binding.Converter;
import gueei.binding.IObservable;
import gueei.binding.Utility;

public class SPORTTYPEIMAGESWITCH extends Converter<Integer>
{
    private static String DEFAULT_SPORT_TYPE_ID = "5";


    public SPORTTYPEIMAGESWITCH(IObservable<?>[] dependents)
    {
        super(Integer.class, dependents);
    }

    @Override
    public Integer calculateValue(Object... args) throws Exception
    {
        Integer resourceId = null;
        if (args != null && args.length > 0)
        {
            // A String second argument and an Integer or Long one are handled alike, since the
            // mapping parses the value's text: "@drawable/x" with 57 resolves "x5" of type
            // "drawable".
            if (args[0] instanceof String && args.length == 2 && args[1] instanceof String)
            {
                String[] location;
                location  = ((String) args[0]).split("/");
                String temp = forwardToOtherSportType(args[1]);
                resourceId = Utility.resolveResourceId(location[1] + temp,getContext(),location[0].replace("@", ""));
            }
            else if (args[0] instanceof String && args.length == 2 && (args[1] instanceof Integer || args[1] instanceof Long))
            {
                String[] location;
                location  = ((String) args[0]).split("/");
                String temp = forwardToOtherSportType(args[1]);

                resourceId = Utility.resolveResourceId(location[1] + temp,getContext(),location[0].replace("@", ""));
            }
        }
        return resourceId;
    }

    /**
     * Parses value.toString() as an Integer, so text that is not an integer throws
     * NumberFormatException. Ids 13, 39, 40, 49, 56, 57 and 61, and any id above 62, map to "5".
     * Every other id, including zero and negatives, comes back as its own decimal text: 20 stays
     * "20". The remaining range branches and the final else all return the input.
     */
    public static String forwardToOtherSportType(Object value) {

        Integer sportType = Integer.valueOf(value.toString());
        if (sportType < 13 /*ok*/)
        {
            return sportType.toString();

        }
        //too many
        else if (sportType > 62)
        {
            return DEFAULT_SPORT_TYPE_ID;
        }
        //exchange by other sport type
        else if (sportType == 13 || sportType == 56 || sportType == 57 || sportType == 61 || sportType == 39 || sportType == 40 || sportType == 49)
        {
            return DEFAULT_SPORT_TYPE_ID;
        }
        //ok
        else if (sportType >= 14 && sportType <= 38)
        {
            return sportType.toString();

        }
        //ok
        else if (sportType >= 41 && sportType <= 48)
        {
            return sportType.toString();

        }
        //ok
        else if (sportType >= 50 && sportType <= 55)
        {
            return sportType.toString();

        }
        //ok
        else if (sportType >= 58 && sportType <= 60)
        {
            return sportType.toString();
        }
        else if (sportType == 62)
        {
            return sportType.toString();
        }
        else
        {
            return sportType.toString();
        }
    }
}
