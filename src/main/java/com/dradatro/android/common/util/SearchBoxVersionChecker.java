package com.dradatro.android.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks the installed version of the Google search app
 */
public final class SearchBoxVersionChecker
{
    /**
     * Checks if min version is installed
     * @param ctx app context
     * @param minVersionRequired min available version
     * @return true if installed version is newer or equal to minVersion, otherwise false
     */
    public static boolean isSearchBoxVersionAtLeast(Context ctx, String minVersionRequired)
	{
        try
        {
        	// A null versionName makes the AppVersion constructor throw IllegalArgumentException.
        	// That is caught below and yields false.
        	String googleAppVersionString = ctx.getPackageManager().getPackageInfo("com.google.android.googlequicksearchbox", 0).versionName;
            AppVersion googleAppVersion = new AppVersion(googleAppVersionString);
    		AppVersion minVersion = new AppVersion(minVersionRequired);
    		// Equal counts as "at least": installed "5.2.0" with minimum "5.2" gives true.
    		return (googleAppVersion.compareVersions(minVersion) >= 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // App package not found
            return false;
        }
        catch(IllegalArgumentException e)
        {
            //version provided or parsed version invalid
            return false;
        }
    }
}
