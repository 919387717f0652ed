/*
 * Carries a rating and a user id as nullable Integers; no range is enforced for the rating, and
 * either value may be missing.
 */
package at.dradatro.server.comm.resources.data.routes;

/**
 * A user's rating of a route.
 */
public class RouteRateRequest
{
	private Integer rating;
	private Integer userId;

	public Integer getRating()
	{
		return rating;
	}

	public void setRating(Integer rating)
	{
		this.rating = rating;
	}

	public Integer getUserId()
	{
		return userId;
	}

	public void setUserId(Integer userId)
	{
		this.userId = userId;
	}
}
