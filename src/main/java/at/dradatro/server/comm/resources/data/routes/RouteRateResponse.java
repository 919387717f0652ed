package at.dradatro.server.comm.resources.data.routes;

/**
 * The route's rating after a user rated it.
 */
public class RouteRateResponse
{
	private RouteRating rating;

	public RouteRating getRating()
	{
		return rating;
	}

	public void setRating(RouteRating rating)
	{
		this.rating = rating;
	}
}
