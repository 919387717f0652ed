package com.dradatro.android.resources;

public final class ResourceIds
{
    public static final class IntegerIds
    {
        /**
         * Hard-coded resource id. It must match the integer id in the built resources.
         */
        public static final int resourceId = 2131755354;
    }
}
