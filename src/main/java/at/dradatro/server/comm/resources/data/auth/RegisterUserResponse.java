/*
 * Holds the answer to a sign-up as three plain properties. The id is an Integer here, while
 * LoginUserResponse keeps a Long, so code moving ids between the two must convert.
 */
package at.dradatro.server.comm.resources.data.auth;

/**
 * The new account's id and access token.
 */
public class RegisterUserResponse
{
	private Integer userId;
	private String accessToken;
	private String uidt;

	public Integer getUserId()
	{
		return userId;
	}

	public void setUserId(Integer userId)
	{
		this.userId = userId;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	public String getUidt()
	{
		return uidt;
	}

	public void setUidt(String uidt)
	{
		this.uidt = uidt;
	}
}
