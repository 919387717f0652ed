package at.dradatro.server.comm.resources.data.sportsession;

/**
 * The user's records: what was achieved, and where in the session.
 */
public class RecordsData
{
	private RecordsEntryData achievements;
	private RecordsEntryData positions;

	public RecordsEntryData getAchievements()
	{
		return achievements;
	}

	public void setAchievements(RecordsEntryData achievements)
	{
		this.achievements = achievements;
	}

	public RecordsEntryData getPositions()
	{
		return positions;
	}

	public void setPositions(RecordsEntryData positions)
	{
		this.positions = positions;
	}
}
