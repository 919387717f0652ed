/*
 * Holds the search term and its optional filters as plain properties with no defaults or checks.
 */
package at.dradatro.server.comm.resources.data.geolocation;

/**
 * A place name to look up.
 */
public class GeolocationSearchRequest
{
	private String name;
	/**
	 * Language and country are free strings; no format or code set is enforced here.
	 */
	private String language;
	private String country;
	/**
	 * Boxed, so null leaves the result limit unset; zero or negative values are not rejected here.
	 */
	private Integer maxResults;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public Integer getMaxResults()
	{
		return maxResults;
	}

	public void setMaxResults(Integer maxResults)
	{
		this.maxResults = maxResults;
	}
}
