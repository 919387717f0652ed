/*
 * Pairs a list of RouteInfo with a separate totalCount; the two are set independently, so
 * totalCount need not equal the list size.
 */
package at.dradatro.server.comm.resources.data.routes;

/**
 * Routes found by a search.
 */
public class RouteSearchResponse
{
	private java.util.List<RouteInfo> routes;
	private Integer totalCount;

	public java.util.List<RouteInfo> getRoutes()
	{
		return routes;
	}

	public void setRoutes(java.util.List<RouteInfo> routes)
	{
		this.routes = routes;
	}

	public Integer getTotalCount()
	{
		return totalCount;
	}

	public void setTotalCount(Integer totalCount)
	{
		this.totalCount = totalCount;
	}
}
