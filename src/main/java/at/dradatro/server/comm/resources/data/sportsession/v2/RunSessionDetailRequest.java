/*
 * Holds five independent trace selectors, one per trace kind, and only stores and returns them.
 * They line up by name with gpsData, heartRateData, speedData, elevationData and cadenceData of
 * RunSessionDetails, while gradientData and cheeringSummary there have no selector here.
 */
package at.dradatro.server.comm.resources.data.sportsession.v2;

/**
 * Which traces a session detail answer includes.
 */
public class RunSessionDetailRequest
{
	/**
	 * Each selector stays null until its setter runs, so a request built without calling a setter
	 * has no selector for that trace kind.
	 */
	private at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData includeGpsTrace;
	private at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData includeHeartRateTrace;
	private at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData includeSpeedTrace;
	private at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData includeElevationTrace;
	/**
	 * Cadence pairs with an AvgMaxTraceData field in RunSessionDetails, as heart rate and
	 * elevation do; only speed pairs with the float variant.
	 */
	private at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData includeCadenceTrace;

	public at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData getIncludeGpsTrace()
	{
		return includeGpsTrace;
	}

	/**
	 * Stores the given reference itself, so later changes made to that object through another
	 * reference show up here too.
	 */
	public void setIncludeGpsTrace(at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData includeGpsTrace)
	{
		this.includeGpsTrace = includeGpsTrace;
	}

	public at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData getIncludeHeartRateTrace()
	{
		return includeHeartRateTrace;
	}

	public void setIncludeHeartRateTrace(at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData includeHeartRateTrace)
	{
		this.includeHeartRateTrace = includeHeartRateTrace;
	}

	public at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData getIncludeSpeedTrace()
	{
		return includeSpeedTrace;
	}

	public void setIncludeSpeedTrace(at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData includeSpeedTrace)
	{
		this.includeSpeedTrace = includeSpeedTrace;
	}

	public at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData getIncludeElevationTrace()
	{
		return includeElevationTrace;
	}

	public void setIncludeElevationTrace(at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData includeElevationTrace)
	{
		this.includeElevationTrace = includeElevationTrace;
	}

	public at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData getIncludeCadenceTrace()
	{
		return includeCadenceTrace;
	}

	public void setIncludeCadenceTrace(at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData includeCadenceTrace)
	{
		this.includeCadenceTrace = includeCadenceTrace;
	}
}
