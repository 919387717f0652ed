/*
 * Holds one nullable Boolean that getFlagged returns exactly as setFlagged stored it, so null
 * stays distinct from false.
 */
package at.dradatro.server.comm.resources.data.routes;

/**
 * Whether the route was flagged.
 */
public class RouteFlagResponse
{
	private Boolean flagged;

	public Boolean getFlagged()
	{
		return flagged;
	}

	public void setFlagged(Boolean flagged)
	{
		this.flagged = flagged;
	}
}
