package at.dradatro.server.comm.resources.data.socialmedia;

/**
 * Where a shared post can be seen.
 */
public class CombinedSocialMediaPostResponse
{
	private String link;

	public String getLink()
	{
		return link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}
}
