/*
 * Carries a single token string; the setter stores it as given, unchecked, and the getter returns
 * it.
 */
package at.dradatro.server.comm.resources.data.auth;

/**
 * Login by Facebook access token.
 */
public class LoginFacebookUserRequest
{
	private String accessToken;

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}
}
