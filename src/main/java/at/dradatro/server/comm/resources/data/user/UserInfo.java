/*
 * Pairs one UserData with one UserSettings; MeResponse holds it, and either half is null if its
 * setter was never called.
 */
package at.dradatro.server.comm.resources.data.user;

/**
 * A user's data and settings.
 */
public class UserInfo
{
	private UserData userData;
	private UserSettings userSettings;

	public UserData getUserData()
	{
		return userData;
	}

	public void setUserData(UserData userData)
	{
		this.userData = userData;
	}

	public UserSettings getUserSettings()
	{
		return userSettings;
	}

	public void setUserSettings(UserSettings userSettings)
	{
		this.userSettings = userSettings;
	}
}
