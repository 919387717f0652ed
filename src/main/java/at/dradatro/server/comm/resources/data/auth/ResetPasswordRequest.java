package at.dradatro.server.comm.resources.data.auth;

/**
 * Asks for a password reset mail.
 */
public class ResetPasswordRequest
{
	private String email;

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}
}
