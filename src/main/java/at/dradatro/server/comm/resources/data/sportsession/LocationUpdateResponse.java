/*
 * Carries the answer to a location update: a list of cheerings and two live-tracking limits, each
 * nullable and set independently.
 */
package at.dradatro.server.comm.resources.data.sportsession;

/**
 * Cheerings sent to a live session, and the server's live tracking limits.
 */
public class LocationUpdateResponse
{
	/**
	 * The list is stored and returned by reference, so adding to the returned list changes this
	 * response; null and an empty list are both possible.
	 */
	private java.util.List<at.dradatro.server.comm.resources.data.livetracking.CheeringInfo> cheerings;
	/**
	 * These two limits share names with LiveTrackingSettings fields, but nothing here links or
	 * copies them.
	 */
	private Integer maxNumberOfLocations;
	private Integer updateInterval;

	public java.util.List<at.dradatro.server.comm.resources.data.livetracking.CheeringInfo> getCheerings()
	{
		return cheerings;
	}

	public void setCheerings(java.util.List<at.dradatro.server.comm.resources.data.livetracking.CheeringInfo> cheerings)
	{
		this.cheerings = cheerings;
	}

	public Integer getMaxNumberOfLocations()
	{
		return maxNumberOfLocations;
	}

	public void setMaxNumberOfLocations(Integer maxNumberOfLocations)
	{
		this.maxNumberOfLocations = maxNumberOfLocations;
	}

	public Integer getUpdateInterval()
	{
		return updateInterval;
	}

	public void setUpdateInterval(Integer updateInterval)
	{
		this.updateInterval = updateInterval;
	}
}
