/*
 * Holds a trace string with its count and version, plus cheering counts and a zone list that
 * subclasses inherit. No method relates count to the trace content or checks the version.
 */
package at.dradatro.server.comm.resources.data.sportsession.part;

/**
 * An encoded trace and its number of points; cheering summaries carry their counts, gradient traces their zones.
 */
public class TraceData
{
	/**
	 * count is set separately from trace, so it need not match the number of points the string
	 * holds.
	 */
	private Integer count;
	private String trace;
	private Integer version;
	/**
	 * The two cheering counts are independent Integers with no check between them.
	 */
	private Integer noOfCheerings;
	private Integer noOfFriends;
	/**
	 * The zone list is stored and returned by reference; null and empty are both possible.
	 */
	private java.util.List<Zone> zones;

	public Integer getCount()
	{
		return count;
	}

	public void setCount(Integer count)
	{
		this.count = count;
	}

	public String getTrace()
	{
		return trace;
	}

	public void setTrace(String trace)
	{
		this.trace = trace;
	}

	public Integer getVersion()
	{
		return version;
	}

	public void setVersion(Integer version)
	{
		this.version = version;
	}

	public Integer getNoOfCheerings()
	{
		return noOfCheerings;
	}

	public void setNoOfCheerings(Integer noOfCheerings)
	{
		this.noOfCheerings = noOfCheerings;
	}

	public Integer getNoOfFriends()
	{
		return noOfFriends;
	}

	public void setNoOfFriends(Integer noOfFriends)
	{
		this.noOfFriends = noOfFriends;
	}

	public java.util.List<Zone> getZones()
	{
		return zones;
	}

	public void setZones(java.util.List<Zone> zones)
	{
		this.zones = zones;
	}
}
