/*
 * Gathers everything stored for one session in a flat set of boxed fields with plain accessors. It
 * validates nothing and derives nothing, so duration, startTime and endTime are kept as given even
 * if they disagree. RunSessionDetailResponse and RunSessionUploadRequest extend it without adding
 * members, so both reuse exactly this shape, and SyncSessionRequest and SyncSessionResponse carry
 * lists of it.
 */
package at.dradatro.server.comm.resources.data.sportsession.v2;

/**
 * A stored session with its totals and traces.
 */
public class RunSessionDetails
{
	/**
	 * An Integer id, unlike the Long id of UserData; moving a Long id into this field needs a
	 * check that it fits within 2,147,483,647.
	 */
	private Integer id;
	private Integer sportTypeId;
	/**
	 * The three time points are Long, while duration below is Integer; an Integer tops out at
	 * 2,147,483,647 in whatever unit it carries, so a value in milliseconds would cap near 24.8
	 * days.
	 */
	private Long startTime;
	private Long endTime;
	private Long updatedAt;
	private Integer calories;
	private Integer distance;
	private Integer duration;
	/**
	 * Two separate gain and loss pairs are kept, these and the gps ones below; nothing here
	 * relates one pair to the other.
	 */
	private Integer elevationGain;
	private Integer elevationLoss;
	private Integer gpsElevationGain;
	private Integer gpsElevationLoss;
	/**
	 * pause is Long while duration is Integer, so arithmetic mixing the two is done in long.
	 */
	private Long pause;
	private String encodedTrace;
	/**
	 * These three flags are boxed Boolean, so each has three states: true, false and null when
	 * never set; unboxing a null one throws NullPointerException.
	 */
	private Boolean liveTrackingEnabled;
	private Boolean indoor;
	private Boolean manual;
	/**
	 * routeId is a String, while every other id in this class is an Integer.
	 */
	private String routeId;
	private Integer scheduledTrainingActivityId;
	/**
	 * Trace blocks use four shapes: GpsTraceData for position, AvgMaxTraceData for heart rate,
	 * elevation and cadence, the float variant AvgMaxTraceDataFloat only for speed, and plain
	 * TraceData for gradient and cheering.
	 */
	private at.dradatro.server.comm.resources.data.sportsession.part.GpsTraceData gpsData;
	private at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceData heartRateData;
	private at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceDataFloat speedData;
	private at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceData elevationData;
	private at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceData cadenceData;
	private at.dradatro.server.comm.resources.data.sportsession.part.TraceData gradientData;
	private at.dradatro.server.comm.resources.data.sportsession.part.TraceData cheeringSummary;
	/**
	 * Typed as the AdditionalInfoRequest class, so that request's object shape is reused inside
	 * this session record.
	 */
	private at.dradatro.server.comm.resources.data.sportsession.AdditionalInfoRequest additionalInfoData;
	private at.dradatro.server.comm.resources.data.sportsession.ExtendedSportSessionData extData;
	/**
	 * Holds Photos entries; the setter keeps the caller's list object, so adding to or clearing
	 * that list afterwards changes what this record returns.
	 */
	private java.util.List<Photos> photos;

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public Integer getSportTypeId()
	{
		return sportTypeId;
	}

	public void setSportTypeId(Integer sportTypeId)
	{
		this.sportTypeId = sportTypeId;
	}

	public Long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Long startTime)
	{
		this.startTime = startTime;
	}

	public Long getEndTime()
	{
		return endTime;
	}

	public void setEndTime(Long endTime)
	{
		this.endTime = endTime;
	}

	public Long getUpdatedAt()
	{
		return updatedAt;
	}

	public void setUpdatedAt(Long updatedAt)
	{
		this.updatedAt = updatedAt;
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

	public Integer getGpsElevationGain()
	{
		return gpsElevationGain;
	}

	public void setGpsElevationGain(Integer gpsElevationGain)
	{
		this.gpsElevationGain = gpsElevationGain;
	}

	public Integer getGpsElevationLoss()
	{
		return gpsElevationLoss;
	}

	public void setGpsElevationLoss(Integer gpsElevationLoss)
	{
		this.gpsElevationLoss = gpsElevationLoss;
	}

	public Long getPause()
	{
		return pause;
	}

	public void setPause(Long pause)
	{
		this.pause = pause;
	}

	public String getEncodedTrace()
	{
		return encodedTrace;
	}

	public void setEncodedTrace(String encodedTrace)
	{
		this.encodedTrace = encodedTrace;
	}

	public Boolean getLiveTrackingEnabled()
	{
		return liveTrackingEnabled;
	}

	public void setLiveTrackingEnabled(Boolean liveTrackingEnabled)
	{
		this.liveTrackingEnabled = liveTrackingEnabled;
	}

	public Boolean getIndoor()
	{
		return indoor;
	}

	public void setIndoor(Boolean indoor)
	{
		this.indoor = indoor;
	}

	public Boolean getManual()
	{
		return manual;
	}

	public void setManual(Boolean manual)
	{
		this.manual = manual;
	}

	public String getRouteId()
	{
		return routeId;
	}

	public void setRouteId(String routeId)
	{
		this.routeId = routeId;
	}

	public Integer getScheduledTrainingActivityId()
	{
		return scheduledTrainingActivityId;
	}

	public void setScheduledTrainingActivityId(Integer scheduledTrainingActivityId)
	{
		this.scheduledTrainingActivityId = scheduledTrainingActivityId;
	}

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

	/**
	 * The return type is the float variant, so code reading speed data works with a different type
	 * than for heart rate, elevation or cadence.
	 */
	public at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceDataFloat getSpeedData()
	{
		return speedData;
	}

	public void setSpeedData(at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceDataFloat speedData)
	{
		this.speedData = speedData;
	}

	public at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceData getElevationData()
	{
		return elevationData;
	}

	public void setElevationData(at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceData elevationData)
	{
		this.elevationData = elevationData;
	}

	public at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceData getCadenceData()
	{
		return cadenceData;
	}

	public void setCadenceData(at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceData cadenceData)
	{
		this.cadenceData = cadenceData;
	}

	public at.dradatro.server.comm.resources.data.sportsession.part.TraceData getGradientData()
	{
		return gradientData;
	}

	public void setGradientData(at.dradatro.server.comm.resources.data.sportsession.part.TraceData gradientData)
	{
		this.gradientData = gradientData;
	}

	public at.dradatro.server.comm.resources.data.sportsession.part.TraceData getCheeringSummary()
	{
		return cheeringSummary;
	}

	public void setCheeringSummary(at.dradatro.server.comm.resources.data.sportsession.part.TraceData cheeringSummary)
	{
		this.cheeringSummary = cheeringSummary;
	}

	public at.dradatro.server.comm.resources.data.sportsession.AdditionalInfoRequest getAdditionalInfoData()
	{
		return additionalInfoData;
	}

	public void setAdditionalInfoData(at.dradatro.server.comm.resources.data.sportsession.AdditionalInfoRequest additionalInfoData)
	{
		this.additionalInfoData = additionalInfoData;
	}

	public at.dradatro.server.comm.resources.data.sportsession.ExtendedSportSessionData getExtData()
	{
		return extData;
	}

	public void setExtData(at.dradatro.server.comm.resources.data.sportsession.ExtendedSportSessionData extData)
	{
		this.extData = extData;
	}

	/**
	 * Returns the stored list itself, or null when none was set, not a copy.
	 */
	public java.util.List<Photos> getPhotos()
	{
		return photos;
	}

	public void setPhotos(java.util.List<Photos> photos)
	{
		this.photos = photos;
	}
}
