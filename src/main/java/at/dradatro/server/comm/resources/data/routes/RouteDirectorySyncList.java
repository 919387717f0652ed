/*
 * Holds one directory: a string id, a name, the string ids of its routes and an update time.
 * Routes are held only by id, and the list is kept by reference.
 */
package at.dradatro.server.comm.resources.data.routes;

/**
 * A route directory and the routes in it.
 */
public class RouteDirectorySyncList
{
	private String id;
	private String name;
	private java.util.List<String> routeIds;
	/**
	 * Boxed, so null until set; its unit is not fixed in this class.
	 */
	private Long updatedAt;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public java.util.List<String> getRouteIds()
	{
		return routeIds;
	}

	public void setRouteIds(java.util.List<String> routeIds)
	{
		this.routeIds = routeIds;
	}

	public Long getUpdatedAt()
	{
		return updatedAt;
	}

	public void setUpdatedAt(Long updatedAt)
	{
		this.updatedAt = updatedAt;
	}
}
