/*
 * Stores one leaderboard row as five boxed fields, each null until set; entryNumber is an Integer
 * while userId is a Long, and score is a Float, so ordering rows by score compares
 * single-precision values.
 */
package at.dradatro.server.comm.resources.data.statistics;

/**
 * One entry of a leaderboard.
 */
public class LeaderboardStatisticsData
{
	private Integer entryNumber;
	private Long userId;
	private String name;
	private Float score;
	private String avatarUrl;

	public Integer getEntryNumber()
	{
		return entryNumber;
	}

	public void setEntryNumber(Integer entryNumber)
	{
		this.entryNumber = entryNumber;
	}

	public Long getUserId()
	{
		return userId;
	}

	public void setUserId(Long userId)
	{
		this.userId = userId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Float getScore()
	{
		return score;
	}

	public void setScore(Float score)
	{
		this.score = score;
	}

	public String getAvatarUrl()
	{
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl)
	{
		this.avatarUrl = avatarUrl;
	}
}
