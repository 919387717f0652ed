/*
 * Wraps the found places in one list; the getter hands out the stored list itself, which stays
 * null until set.
 */
package at.dradatro.server.comm.resources.data.geolocation;

/**
 * Places found for a name.
 */
public class GeolocationSearchResponse
{
	private java.util.List<GeolocationInfo> results;

	public java.util.List<GeolocationInfo> getResults()
	{
		return results;
	}

	public void setResults(java.util.List<GeolocationInfo> results)
	{
		this.results = results;
	}
}
