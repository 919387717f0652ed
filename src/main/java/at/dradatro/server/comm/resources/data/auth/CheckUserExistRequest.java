package at.dradatro.server.comm.resources.data.auth;

/**
 * Asks whether an account has this e-mail or Facebook user id.
 */
public class CheckUserExistRequest
{
	private String email;
	private Long fbUserId;

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public Long getFbUserId()
	{
		return fbUserId;
	}

	public void setFbUserId(Long fbUserId)
	{
		this.fbUserId = fbUserId;
	}
}
