/*
 * Holds the live-tracking group of AppSettings as two nullable Integers; LocationUpdateResponse
 * has fields with the same names, but no code here copies between them.
 */
package at.dradatro.server.comm.resources.data.settings;

/**
 * Live tracking limits of the app settings.
 */
public class LiveTrackingSettings
{
	private Integer maxNumberOfLocations;
	private Integer updateInterval;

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
