/*
 * Holds the two login strings with plain getters and setters; nothing is validated, trimmed or
 * hashed here, and unset values read back as null.
 */
package at.dradatro.server.comm.resources.data.auth;

/**
 * Login by e-mail and password.
 */
public class LoginUserRequest
{
	private String email;
	private String password;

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
}
