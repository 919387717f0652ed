/*
 * Parses the part of the installed package's version name before the first dot into a static
 * field, so "3.1.4" gives 3; any lookup or parse failure sets it to 0.
 */
package com.dradatro.android.common.behaviour;

import android.content.Context;

public final class AppVersion
{
    private static long majorVersion = 0;

    public static void loadMajorVersion(Context context)
    {
        try
        {
            majorVersion = Long.parseLong(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.")[0]);
        }
        catch (Exception e)
        {
            majorVersion = 0;
        }
    }
}
