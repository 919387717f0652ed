package com.dradatro.android.common.util;

/**
 * Version string made of numeric parts separated by dots
 */
public final class AppVersion implements Comparable
{

    /**
     * A non-AppVersion argument fails the cast. Null reaches compareVersions and yields 1.
     */
    @Override
	public final int compareTo(Object o)
    {
        return compareVersions((AppVersion)o);
    }

	private String versionString;
	
    /**
     * @param versionString The version string
     * @throws IllegalArgumentException Version cannot be null
     */
    public AppVersion(String versionString) throws IllegalArgumentException
    {
        //sanity checks
        if (versionString == null)
        {
            throw new IllegalArgumentException("Version can not be null");
        }
        
        this.versionString = versionString;
    }

    /**
     * 
     * @param app App to be compared against
     * @return 0 if versionString and app are the same version, 1 if this version is newer, -1 if the app passed is newer
     */
    public final int compareVersions(AppVersion app)
    {
    	//a missing version counts as older
    	if(app == null)
    		return 1;
        // get version of this instance
        String appPkgVersion = versionString;
        // split drops trailing empty parts, so "1.2." splits like "1.2".
        String[] thisCompartments = appPkgVersion.split("\\.");
        
        // get version of app to compare
        String screenName = app.versionString;
        String[] appCompartments = screenName.split("\\.");

        // check for versions which are longer and which are shorter
        int compareSize = Math.max(thisCompartments.length, appCompartments.length);

        // Parts are compared as numbers: "1.10" vs "1.9" gives 1. Missing parts count as 0, so
        // "1.2" vs "1.2.0" gives 0.
        for (int i=0;i<compareSize;i++)
        {
            try
            {
            	// Parts are parsed one at a time, so a non-numeric part matters only if all
            	// earlier parts are equal. "2.x" vs "1.0" returns 1 before "x" is read.
            	int thisCompartment = (i < thisCompartments.length ? Integer.parseInt(thisCompartments[i]) : 0);
                int appCompartment = (i < appCompartments.length ? Integer.parseInt(appCompartments[i]) : 0);
                
                if (thisCompartment < appCompartment)
                {
                    return -1;
                }
                else if (thisCompartment > appCompartment)
                {
                    return 1;
                }
            }
            catch(NumberFormatException e)
            {
                // a part that is not a number counts as older
                boolean thisNumeric = isNumericPart(thisCompartments, i);
                boolean appNumeric = isNumericPart(appCompartments, i);
                if (thisNumeric != appNumeric)
                {
                    return thisNumeric ? 1 : -1;
                }
                // both parts are not numbers: compare them as text
                int textCompare = thisCompartments[i].compareTo(appCompartments[i]);
                if (textCompare != 0)
                {
                    return textCompare < 0 ? -1 : 1;
                }
            }
        }
        return 0;
    }
    
    @Override
    public final boolean equals(Object o)
    {
    	// Uses numeric comparison, so "1.0" equals "1".
    	return this == o || (o != null && getClass() == o.getClass() && compareVersions((AppVersion) o) == 0);
    }
    
    @Override
    public final int hashCode()
    {
    	String[] parts = versionString.split("\\.");
    	int end = parts.length;
    	while (end > 0 && isNumericPart(parts, end - 1) && Integer.parseInt(parts[end - 1]) == 0)
    	{
    		end--;
    	}
    	int hash = 1;
    	for (int i = 0; i < end; i++)
    	{
    		hash = 31 * hash + (isNumericPart(parts, i) ? Integer.parseInt(parts[i]) : parts[i].hashCode());
    	}
    	return hash;
    }
    
    private static boolean isNumericPart(String[] parts, int i)
    {
    	if (i >= parts.length)
    	{
    		return true;
    	}
    	try
    	{
    		Integer.parseInt(parts[i]);
    		return true;
    	}
    	catch(NumberFormatException e)
    	{
    		return false;
    	}
    }
    
}
