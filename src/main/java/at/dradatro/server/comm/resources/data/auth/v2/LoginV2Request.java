/*
 * Holds a provider login as six strings with plain getters and setters and no checks. The user id
 * is a String, not a number as in the older login beans, so ids of any form fit; every field may
 * be left null.
 */
package at.dradatro.server.comm.resources.data.auth.v2;

/**
 * Login with another provider's user id and token.
 */
public class LoginV2Request
{
	private String userId;
	private String token;
	private String email;
	private String firstName;
	private String lastName;
	/**
	 * Stored as given; nothing in this class gives it a format or meaning.
	 */
	private String extraParameter;

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getExtraParameter()
	{
		return extraParameter;
	}

	public void setExtraParameter(String extraParameter)
	{
		this.extraParameter = extraParameter;
	}
}
