package at.dradatro.server.comm.resources.data.routes;

/**
 * Asks for the routes changed since this time.
 */
public class RouteSyncRequest
{
	private Long routesUpdatedAt;

	public Long getRoutesUpdatedAt()
	{
		return routesUpdatedAt;
	}

	public void setRoutesUpdatedAt(Long routesUpdatedAt)
	{
		this.routesUpdatedAt = routesUpdatedAt;
	}
}
