/*
 * Adds a latitude and longitude Float to TraceData; they are set separately, not derived from the
 * trace string.
 */
package at.dradatro.server.comm.resources.data.sportsession.part;

/**
 * The encoded GPS trace and its first position.
 */
public class GpsTraceData extends TraceData
{
	private Float latitude;
	private Float longitude;

	public Float getLatitude()
	{
		return latitude;
	}

	public void setLatitude(Float latitude)
	{
		this.latitude = latitude;
	}

	public Float getLongitude()
	{
		return longitude;
	}

	public void setLongitude(Float longitude)
	{
		this.longitude = longitude;
	}
}
