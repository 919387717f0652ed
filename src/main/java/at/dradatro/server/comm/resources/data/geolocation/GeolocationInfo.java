/*
 * Holds one place as a name and a coordinate pair with plain accessors. Latitude and longitude are
 * boxed floats, so a missing coordinate reads as null instead of zero.
 */
package at.dradatro.server.comm.resources.data.geolocation;

/**
 * A place and where it is.
 */
public class GeolocationInfo
{
	private String name;
	private Float latitude;
	/**
	 * Declared after latitude here, while GeotaggedPhotoBean's constructor takes longitude before
	 * latitude; keep the two apart when copying values between them.
	 */
	private Float longitude;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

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
