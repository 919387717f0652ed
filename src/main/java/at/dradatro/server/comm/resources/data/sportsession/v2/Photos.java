/*
 * Carries one photo entry as six independent fields with plain getters and setters and no checks;
 * every field is a boxed type, so any of them may be null, and a reader must handle that before
 * unboxing.
 */
package at.dradatro.server.comm.resources.data.sportsession.v2;

/**
 * A geotagged photo of a session.
 */
public class Photos
{
	private Integer id;
	private String filename;
	private String description;
	/**
	 * Float keeps about seven significant digits, so a latitude such as 47.123456 is held only to
	 * about five decimal places.
	 */
	private Float latitude;
	private Float longitude;
	private String url;

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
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

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
