/*
 * Holds the auto-pause group of AppSettings: two Float values and a Boolean, each nullable and set
 * independently.
 */
package at.dradatro.server.comm.resources.data.settings;

/**
 * Auto pause limits of the app settings; each is optional.
 */
public class AutoPauseSettings
{
	/**
	 * The enter and exit values are independent; nothing requires one to be above, below or equal
	 * to the other.
	 */
	private Float minGpsAccuracyEnter;
	private Float minGpsAccuracyExit;
	private Boolean allowed;

	public Float getMinGpsAccuracyEnter()
	{
		return minGpsAccuracyEnter;
	}

	public void setMinGpsAccuracyEnter(Float minGpsAccuracyEnter)
	{
		this.minGpsAccuracyEnter = minGpsAccuracyEnter;
	}

	public Float getMinGpsAccuracyExit()
	{
		return minGpsAccuracyExit;
	}

	public void setMinGpsAccuracyExit(Float minGpsAccuracyExit)
	{
		this.minGpsAccuracyExit = minGpsAccuracyExit;
	}

	public Boolean getAllowed()
	{
		return allowed;
	}

	public void setAllowed(Boolean allowed)
	{
		this.allowed = allowed;
	}
}
