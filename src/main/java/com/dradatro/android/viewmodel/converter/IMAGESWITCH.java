/*
 * Data-binding converter that picks a resource id from binding arguments, dispatching on their
 * types and count. Resource references are strings of the form "@type/name": each is split at "/",
 * the "@" is stripped from the type, and name and type are looked up through
 * Utility.resolveResourceId with the converter's context. Depending on the first argument, the
 * code either chooses one of several references, appends a suffix to one, or returns one of the
 * Integer ids passed in. Arguments that match no case give null.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;

import gueei.binding.Converter;
import gueei.binding.IObservable;
import gueei.binding.Utility;

//[0] selects the resource: an Integer index, a Boolean or a resource String
public class IMAGESWITCH extends Converter<Integer>
{
    public IMAGESWITCH(IObservable<?>[] dependents)
    {
        super(Integer.class, dependents);
    }

    @Override
    public Integer calculateValue(Object... args) throws Exception
    {
        Integer resourceId = null;
        if (args != null && args.length > 0)
        {
            // An Integer first argument is an index into the alternatives that follow it.
            if (args[0] instanceof Integer)
            {
                Integer boolToType = (Integer) args[0];
                // With exactly two string alternatives, 0 picks the first and every other value
                // picks the second, so any index is accepted here.
                if (args.length == 3 && args[1] instanceof String && args[2] instanceof String)
                {
                    String[] location;
                    if (boolToType != null && boolToType == 0)
                    {
                        location = ((String) args[1]).split("/");
                    }
                    else
                    {
                        location = ((String) args[2]).split("/");
                    }

                    resourceId = Utility.resolveResourceId(location[1],getContext(),location[0].replace("@", ""));
                }
                else if (args.length > 2 && args[1] instanceof String && args[2] instanceof String)
                {
                    String[] location;
                    if (boolToType != null)
                    {
                        location = ((String) args[boolToType + 1]).split("/");
                    }
                    else
                    {
                        location = ((String) args[1]).split("/");
                    }
                    resourceId = Utility.resolveResourceId(location[1],getContext(),location[0].replace("@", ""));
                }
                else if (args.length == 3 && args[1] instanceof Integer && args[2] instanceof Integer)
                {
                    if (boolToType != null && boolToType == 0)
                    {
                        resourceId = (Integer) args[1];
                    }
                    else
                    {
                        resourceId = (Integer) args[2];
                    }
                }
                else if (args.length > 2 && args[1] instanceof Integer && args[2] instanceof Integer)
                {
                    if (boolToType != null)
                    {
                        resourceId = (Integer) args[boolToType + 1];
                    }
                    else
                    {
                        resourceId = (Integer) args[1];
                    }
                }
            }
            else if (args[0] instanceof Boolean)
            {
                String[] location;
                location  = ((String) args[((Boolean) args[0]) ? 2 : 1]).split("/");
                resourceId = Utility.resolveResourceId(location[1],getContext(),location[0].replace("@", ""));
            }
            else if (args[0] instanceof String && args.length == 2 && args[1] instanceof String)
            {
                String[] location;
                location  = ((String) args[0]).split("/");
                resourceId = Utility.resolveResourceId(location[1] + args[1],getContext(),location[0].replace("@", ""));
            }
            else if (args[0] instanceof String && args.length == 2 && args[1] instanceof Integer)
            {
                String[] location;
                location  = ((String) args[0]).split("/");
                resourceId = Utility.resolveResourceId(location[1] + ((Integer) args[1]).toString(),getContext(),location[0].replace("@", ""));
            }
            else if (args[0] instanceof String && args.length == 3 && args[1] instanceof String && args[2] instanceof String)
            {
                String[] location;
                DradatroConfiguration projectConfig = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
                if (projectConfig.isFeatureUnlocked((String) args[0], 1, 0) == 1){
                    location  = ((String) args[1]).split("/");
                }else{
                    location  = ((String) args[2]).split("/");
                }

                resourceId = Utility.resolveResourceId(location[1],getContext(),location[0].replace("@", ""));
            }
            else if (args[1] instanceof Long)
            {
                String[] location;
                location  = ((String) args[0]).split("/");
                resourceId = Utility.resolveResourceId(location[1] + ((Long) args[1]).toString(),getContext(),location[0].replace("@", ""));
            }
        }
        return resourceId;
    }
}
