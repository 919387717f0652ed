/*
 * Gathers the fields of a sign-up as plain mutable properties with no checks. It implements
 * Serializable, so for Java serialization of the whole request to succeed, the nested user data
 * object must be serializable too when it is set.
 */
package at.dradatro.server.comm.resources.data.auth;

/**
 * A new account: e-mail and password, or a Facebook token, and the user's data.
 */
public class RegisterUserRequest implements java.io.Serializable
{
	private String email;
	/**
	 * Kept here as the plain string the setter receives; this class holds no other form of it.
	 */
	private String password;
	/**
	 * No rule here makes email and password, or tokenType and accessToken, required or mutually
	 * exclusive; any mix can be set.
	 */
	private String tokenType;
	private String accessToken;
	private at.dradatro.server.comm.resources.data.user.UserData userData;

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getTokenType()
	{
		return tokenType;
	}

	public void setTokenType(String tokenType)
	{
		this.tokenType = tokenType;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	public at.dradatro.server.comm.resources.data.user.UserData getUserData()
	{
		return userData;
	}

	public void setUserData(at.dradatro.server.comm.resources.data.user.UserData userData)
	{
		this.userData = userData;
	}
}
