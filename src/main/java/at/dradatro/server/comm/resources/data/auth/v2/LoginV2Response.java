package at.dradatro.server.comm.resources.data.auth.v2;

/**
 * Answer of a login: the access token and the user; on a refusal, the account that holds the e-mail already.
 */
public class LoginV2Response
{
	private String accessToken;
	private at.dradatro.server.comm.resources.data.user.UserData me;
	private at.dradatro.server.comm.resources.data.user.UserData conflictingUser;

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	public at.dradatro.server.comm.resources.data.user.UserData getMe()
	{
		return me;
	}

	public void setMe(at.dradatro.server.comm.resources.data.user.UserData me)
	{
		this.me = me;
	}

	public at.dradatro.server.comm.resources.data.user.UserData getConflictingUser()
	{
		return conflictingUser;
	}

	public void setConflictingUser(at.dradatro.server.comm.resources.data.user.UserData conflictingUser)
	{
		this.conflictingUser = conflictingUser;
	}
}
