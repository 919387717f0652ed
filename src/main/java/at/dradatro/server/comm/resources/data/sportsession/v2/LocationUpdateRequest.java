/*
 * Carries a live session's latest totals and trace parts as nullable fields. The three trace
 * fields have the GpsTraceData, AvgMaxTraceData and AvgMaxTraceDataFloat types, so heart rate
 * carries Integer avg and max while speed carries Float ones. Nothing here checks that the totals
 * agree with each other or with the traces.
 */
package at.dradatro.server.comm.resources.data.sportsession.v2;

/**
 * New points and totals of a live session.
 */
public class LocationUpdateRequest
{
	/**
	 * sessionId is an Integer, stored unchanged and not checked here.
	 */
	private Integer sessionId;
	/**
	 * The totals are independent Integers with no sign or range check.
	 */
	private Integer calories;
	private Integer distance;
	private Integer duration;
	private Integer elevationGain;
	private Integer elevationLoss;
	/**
	 * pause is stored apart from duration; nothing requires it to be at most duration.
	 */
	private Integer pause;
	/**
	 * A Long with no bound or ordering check here.
	 */
	private Long time;
	/**
	 * The trace objects are held by reference, so changes made to them after setting also show
	 * here.
	 */
	private at.dradatro.server.comm.resources.data.sportsession.part.GpsTraceData gpsData;
	private at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceData heartRateData;
	private at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceDataFloat speedData;

	public Integer getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(Integer sessionId)
	{
		this.sessionId = sessionId;
	}

	public Integer getCalories()
	{
		return calories;
	}

	public void setCalories(Integer calories)
	{
		this.calories = calories;
	}

	public Integer getDistance()
	{
		return distance;
	}

	public void setDistance(Integer distance)
	{
		this.distance = distance;
	}

	public Integer getDuration()
	{
		return duration;
	}

	public void setDuration(Integer duration)
	{
		this.duration = duration;
	}

	public Integer getElevationGain()
	{
		return elevationGain;
	}

	public void setElevationGain(Integer elevationGain)
	{
		this.elevationGain = elevationGain;
	}

	public Integer getElevationLoss()
	{
		return elevationLoss;
	}

	public void setElevationLoss(Integer elevationLoss)
	{
		this.elevationLoss = elevationLoss;
	}

	public Integer getPause()
	{
		return pause;
	}

	public void setPause(Integer pause)
	{
		this.pause = pause;
	}

	public Long getTime()
	{
		return time;
	}

	public void setTime(Long time)
	{
		this.time = time;
	}

	/**
	 * Returns the stored object itself, not a copy.
	 */
	public at.dradatro.server.comm.resources.data.sportsession.part.GpsTraceData getGpsData()
	{
		return gpsData;
	}

	public void setGpsData(at.dradatro.server.comm.resources.data.sportsession.part.GpsTraceData gpsData)
	{
		this.gpsData = gpsData;
	}

	public at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceData getHeartRateData()
	{
		return heartRateData;
	}

	public void setHeartRateData(at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceData heartRateData)
	{
		this.heartRateData = heartRateData;
	}

	public at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceDataFloat getSpeedData()
	{
		return speedData;
	}

	public void setSpeedData(at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceDataFloat speedData)
	{
		this.speedData = speedData;
	}
}
