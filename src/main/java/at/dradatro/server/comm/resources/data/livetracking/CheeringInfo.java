/*
 * Holds where to fetch the sound and its media type as two unchecked strings, each stored as
 * given.
 */
package at.dradatro.server.comm.resources.data.livetracking;

/**
 * A cheering: the sound file to play.
 */
public class CheeringInfo
{
	private String url;
	private String mimeType;

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}
}
