/*
 * Holds one Boolean per feature, twenty-four in all, each with a plain getter and setter and no
 * logic. Each flag has three states, TRUE, FALSE, and null when never set, so a caller must handle
 * null before treating a flag as on or off. No flag implies another here: setting pro changes no
 * other field. Field names mix camelCase, such as geoTagging and heartRate, with run-together
 * lowercase, such as livetracking and coloredtraces; if anything maps these names to keys by name,
 * renaming one changes its key, so keep each spelling as it is.
 */
package at.dradatro.server.comm.resources.data.promotion;

/**
 * The app features a promotion unlocks.
 */
public class AppFeatureSettings
{
	/**
	 * No code here makes this flag switch on the others, so each feature must be set on its own.
	 */
	private Boolean pro;
	private Boolean geoTagging;
	private Boolean heartRate;
	/**
	 * Lowercase, unlike its neighbours geoTagging and heartRate; its accessors are getLivetracking
	 * and setLivetracking, so keep all three spellings in step when touching it.
	 */
	private Boolean livetracking;
	private Boolean noAds;
	private Boolean voiceFeedback;
	/**
	 * From this field on, every name is lowercase run-together words, giving accessors like
	 * getColoredtraces and getCadencespeedsensor rather than camel-cased ones.
	 */
	private Boolean workouts;
	private Boolean splittable;
	private Boolean earthview;
	private Boolean autopause;
	private Boolean coloredtraces;
	private Boolean routes;
	private Boolean music;
	private Boolean cadencespeedsensor;
	private Boolean offlinemaps;
	private Boolean gradient;
	private Boolean smartwatch;
	private Boolean advancedstatistics;
	private Boolean historyfilter;
	private Boolean additionalsessionparameters;
	private Boolean coaching;
	private Boolean dehydration;
	private Boolean ghostrun;
	/**
	 * Last flag; nothing collects the flags generically, so a new feature needs its own field,
	 * getter and setter.
	 */
	private Boolean orbitleaderboard;

	/**
	 * Returns the stored Boolean as is; for example, if (s.getPro()) throws NullPointerException
	 * when pro was never set, while Boolean.TRUE.equals(s.getPro()) yields false.
	 */
	public Boolean getPro()
	{
		return pro;
	}

	public void setPro(Boolean pro)
	{
		this.pro = pro;
	}

	public Boolean getGeoTagging()
	{
		return geoTagging;
	}

	public void setGeoTagging(Boolean geoTagging)
	{
		this.geoTagging = geoTagging;
	}

	public Boolean getHeartRate()
	{
		return heartRate;
	}

	public void setHeartRate(Boolean heartRate)
	{
		this.heartRate = heartRate;
	}

	public Boolean getLivetracking()
	{
		return livetracking;
	}

	public void setLivetracking(Boolean livetracking)
	{
		this.livetracking = livetracking;
	}

	public Boolean getNoAds()
	{
		return noAds;
	}

	public void setNoAds(Boolean noAds)
	{
		this.noAds = noAds;
	}

	public Boolean getVoiceFeedback()
	{
		return voiceFeedback;
	}

	public void setVoiceFeedback(Boolean voiceFeedback)
	{
		this.voiceFeedback = voiceFeedback;
	}

	public Boolean getWorkouts()
	{
		return workouts;
	}

	public void setWorkouts(Boolean workouts)
	{
		this.workouts = workouts;
	}

	public Boolean getSplittable()
	{
		return splittable;
	}

	public void setSplittable(Boolean splittable)
	{
		this.splittable = splittable;
	}

	public Boolean getEarthview()
	{
		return earthview;
	}

	public void setEarthview(Boolean earthview)
	{
		this.earthview = earthview;
	}

	public Boolean getAutopause()
	{
		return autopause;
	}

	public void setAutopause(Boolean autopause)
	{
		this.autopause = autopause;
	}

	public Boolean getColoredtraces()
	{
		return coloredtraces;
	}

	public void setColoredtraces(Boolean coloredtraces)
	{
		this.coloredtraces = coloredtraces;
	}

	public Boolean getRoutes()
	{
		return routes;
	}

	public void setRoutes(Boolean routes)
	{
		this.routes = routes;
	}

	public Boolean getMusic()
	{
		return music;
	}

	public void setMusic(Boolean music)
	{
		this.music = music;
	}

	public Boolean getCadencespeedsensor()
	{
		return cadencespeedsensor;
	}

	public void setCadencespeedsensor(Boolean cadencespeedsensor)
	{
		this.cadencespeedsensor = cadencespeedsensor;
	}

	public Boolean getOfflinemaps()
	{
		return offlinemaps;
	}

	public void setOfflinemaps(Boolean offlinemaps)
	{
		this.offlinemaps = offlinemaps;
	}

	public Boolean getGradient()
	{
		return gradient;
	}

	public void setGradient(Boolean gradient)
	{
		this.gradient = gradient;
	}

	public Boolean getSmartwatch()
	{
		return smartwatch;
	}

	public void setSmartwatch(Boolean smartwatch)
	{
		this.smartwatch = smartwatch;
	}

	public Boolean getAdvancedstatistics()
	{
		return advancedstatistics;
	}

	public void setAdvancedstatistics(Boolean advancedstatistics)
	{
		this.advancedstatistics = advancedstatistics;
	}

	public Boolean getHistoryfilter()
	{
		return historyfilter;
	}

	public void setHistoryfilter(Boolean historyfilter)
	{
		this.historyfilter = historyfilter;
	}

	public Boolean getAdditionalsessionparameters()
	{
		return additionalsessionparameters;
	}

	public void setAdditionalsessionparameters(Boolean additionalsessionparameters)
	{
		this.additionalsessionparameters = additionalsessionparameters;
	}

	public Boolean getCoaching()
	{
		return coaching;
	}

	public void setCoaching(Boolean coaching)
	{
		this.coaching = coaching;
	}

	public Boolean getDehydration()
	{
		return dehydration;
	}

	public void setDehydration(Boolean dehydration)
	{
		this.dehydration = dehydration;
	}

	public Boolean getGhostrun()
	{
		return ghostrun;
	}

	public void setGhostrun(Boolean ghostrun)
	{
		this.ghostrun = ghostrun;
	}

	public Boolean getOrbitleaderboard()
	{
		return orbitleaderboard;
	}

	public void setOrbitleaderboard(Boolean orbitleaderboard)
	{
		this.orbitleaderboard = orbitleaderboard;
	}
}
