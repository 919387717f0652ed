/*
 * Extends TraceData with Integer avg and max and a SensorInfo reference; nothing checks that avg
 * is at most max or that they agree with the trace.
 */
package at.dradatro.server.comm.resources.data.sportsession.part;

/**
 * A trace with its average and maximum.
 */
public class AvgMaxTraceData extends TraceData
{
	private Integer avg;
	private Integer max;
	private SensorInfo sensor;

	public Integer getAvg()
	{
		return avg;
	}

	public void setAvg(Integer avg)
	{
		this.avg = avg;
	}

	public Integer getMax()
	{
		return max;
	}

	public void setMax(Integer max)
	{
		this.max = max;
	}

	public SensorInfo getSensor()
	{
		return sensor;
	}

	public void setSensor(SensorInfo sensor)
	{
		this.sensor = sensor;
	}
}
