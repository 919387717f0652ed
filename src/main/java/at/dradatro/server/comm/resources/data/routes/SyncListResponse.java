/*
 * Groups changed routes, changed route directories and a server time value into one response, each
 * set separately and each null until set.
 */
package at.dradatro.server.comm.resources.data.routes;

/**
 * The changed routes and directories, and the server time of the list.
 */
public class SyncListResponse
{
	private java.util.List<RouteInfo> routes;
	private java.util.List<RouteDirectorySyncList> routeDirectories;
	/**
	 * now is a plain field: nothing here fills in the current time, so it stays null until setNow
	 * is called, and it is not tied to the timestamps of the listed routes.
	 */
	private Long now;

	public java.util.List<RouteInfo> getRoutes()
	{
		return routes;
	}

	public void setRoutes(java.util.List<RouteInfo> routes)
	{
		this.routes = routes;
	}

	public java.util.List<RouteDirectorySyncList> getRouteDirectories()
	{
		return routeDirectories;
	}

	public void setRouteDirectories(java.util.List<RouteDirectorySyncList> routeDirectories)
	{
		this.routeDirectories = routeDirectories;
	}

	public Long getNow()
	{
		return now;
	}

	public void setNow(Long now)
	{
		this.now = now;
	}
}
