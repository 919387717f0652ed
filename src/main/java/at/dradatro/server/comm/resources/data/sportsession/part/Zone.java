/*
 * Holds one zone's bounds, distance and duration; min and max can be set from either a Float or an
 * Integer, and both overloads store a Float.
 */
package at.dradatro.server.comm.resources.data.sportsession.part;

/**
 * Time and distance spent in one zone (heart rate, gradient...).
 */
public class Zone
{
	private String name;
	/**
	 * min and max are not ordered against each other, so min may be above max.
	 */
	private Float min;
	private Float max;
	private Integer distance;
	private Integer duration;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Float getMin()
	{
		return min;
	}

	public void setMin(Float min)
	{
		this.min = min;
	}

	public Float getMax()
	{
		return max;
	}

	public void setMax(Float max)
	{
		this.max = max;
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

	/**
	 * Converts a non-null Integer to Float, so precision can be lost above 2^24: 16777217 is
	 * stored as 16777216.0. Null stays null. A call with a literal null does not compile, because
	 * both setMin overloads accept it.
	 */
	public void setMin(Integer min)
	{
		this.min = min == null ? null : Float.valueOf(min.floatValue());
	}

	/**
	 * Converts the same way as setMin(Integer); setMax(null) is ambiguous between the two
	 * overloads.
	 */
	public void setMax(Integer max)
	{
		this.max = max == null ? null : Float.valueOf(max.floatValue());
	}
}
