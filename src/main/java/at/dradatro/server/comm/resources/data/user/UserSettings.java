/*
 * Holds two boxed Boolean connection flags; each is null until set, which is distinct from false,
 * so a caller reading them into a boolean must handle null first.
 */
package at.dradatro.server.comm.resources.data.user;

/**
 * Which partner services the user connected.
 */
public class UserSettings
{
	private Boolean myFitnessPalConnected;
	private Boolean jawboneConnected;

	public Boolean getMyFitnessPalConnected()
	{
		return myFitnessPalConnected;
	}

	public void setMyFitnessPalConnected(Boolean myFitnessPalConnected)
	{
		this.myFitnessPalConnected = myFitnessPalConnected;
	}

	public Boolean getJawboneConnected()
	{
		return jawboneConnected;
	}

	public void setJawboneConnected(Boolean jawboneConnected)
	{
		this.jawboneConnected = jawboneConnected;
	}
}
