package at.dradatro.server.comm.resources.data.sportsession.part;

/**
 * A trace of decimal values with its average and maximum.
 */
public class AvgMaxTraceDataFloat extends TraceData
{
	private Float avg;
	private Float max;

	public Float getAvg()
	{
		return avg;
	}

	public void setAvg(Float avg)
	{
		this.avg = avg;
	}

	public Float getMax()
	{
		return max;
	}

	public void setMax(Float max)
	{
		this.max = max;
	}
}
