/*
 * Holds one nullable Integer, privacyCommunityStats; nothing in this class limits its range or
 * names its allowed values.
 */
package at.dradatro.server.comm.resources.data.settings;

/**
 * Who may see the user's statistics.
 */
public class PrivacySettings
{
	private Integer privacyCommunityStats;

	public Integer getPrivacyCommunityStats()
	{
		return privacyCommunityStats;
	}

	public void setPrivacyCommunityStats(Integer privacyCommunityStats)
	{
		this.privacyCommunityStats = privacyCommunityStats;
	}
}
