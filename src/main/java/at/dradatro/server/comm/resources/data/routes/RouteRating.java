package at.dradatro.server.comm.resources.data.routes;

/**
 * A route's community rating and the user's own.
 */
public class RouteRating
{
	private Float average;
	private Float own;

	public Float getAverage()
	{
		return average;
	}

	public void setAverage(Float average)
	{
		this.average = average;
	}

	public Float getOwn()
	{
		return own;
	}

	public void setOwn(Float own)
	{
		this.own = own;
	}
}
