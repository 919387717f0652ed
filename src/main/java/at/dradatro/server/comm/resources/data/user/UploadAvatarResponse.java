package at.dradatro.server.comm.resources.data.user;

/**
 * Where the uploaded avatar can be loaded from.
 */
public class UploadAvatarResponse
{
	private String avatarUrl;

	public String getAvatarUrl()
	{
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl)
	{
		this.avatarUrl = avatarUrl;
	}
}
