/*
 * Carries optional extra values for a session as nullable fields, plus a nested StoryRunning
 * object that is null when no story run is attached. Every value is stored and returned unchanged.
 */
package at.dradatro.server.comm.resources.data.sportsession;

/**
 * Extra data of a session: weather, dehydration, story run.
 */
public class ExtendedSportSessionData
{
	/**
	 * The three weather Floats have no range checks; windDirection is not normalized, so any value
	 * set is returned as is.
	 */
	private Float humidity;
	private Float windSpeed;
	private Float windDirection;
	/**
	 * An Integer with no sign or range check.
	 */
	private Integer dehydrationVolume;
	/**
	 * StoryRunning is a static nested class, so it can be created with new
	 * ExtendedSportSessionData.StoryRunning() without an outer instance.
	 */
	private StoryRunning storyRunning;

	public Float getHumidity()
	{
		return humidity;
	}

	public void setHumidity(Float humidity)
	{
		this.humidity = humidity;
	}

	public Float getWindSpeed()
	{
		return windSpeed;
	}

	public void setWindSpeed(Float windSpeed)
	{
		this.windSpeed = windSpeed;
	}

	public Float getWindDirection()
	{
		return windDirection;
	}

	public void setWindDirection(Float windDirection)
	{
		this.windDirection = windDirection;
	}

	public Integer getDehydrationVolume()
	{
		return dehydrationVolume;
	}

	public void setDehydrationVolume(Integer dehydrationVolume)
	{
		this.dehydrationVolume = dehydrationVolume;
	}

	public StoryRunning getStoryRunning()
	{
		return storyRunning;
	}

	public void setStoryRunning(StoryRunning storyRunning)
	{
		this.storyRunning = storyRunning;
	}

	/**
	 * The story run a session was run with, by its key.
	 */
	public static class StoryRunning
	{
		/**
		 * The only field of the nested class; the key is kept as given, without any lookup.
		 */
		private String storyRunKey;

		public String getStoryRunKey()
		{
			return storyRunKey;
		}

		public void setStoryRunKey(String storyRunKey)
		{
			this.storyRunKey = storyRunKey;
		}
	}
}
