/*
 * Carries the values used to start a live session, each as a nullable field set and read back
 * unchanged.
 */
package at.dradatro.server.comm.resources.data.sportsession;

/**
 * Starts a live session.
 */
public class RunSessionStartRequest
{
	/**
	 * allowCheering and shareOnlyWithFriends are independent Booleans; any combination, including
	 * null, is stored.
	 */
	private Boolean allowCheering;
	/**
	 * The token is held as a plain String, unchanged.
	 */
	private String fbAccessToken;
	/**
	 * A Boolean wrapper; unboxing it while it is unset throws a NullPointerException.
	 */
	private Boolean requestRetry;
	private Boolean shareOnlyWithFriends;
	private Integer sportTypeId;
	/**
	 * A Long with no bound or ordering check here.
	 */
	private Long startTime;
	/**
	 * routeId is a String, the same type as the id of RouteInfo, while sportTypeId is an Integer
	 * as in RouteInfo.
	 */
	private String routeId;

	public Boolean getAllowCheering()
	{
		return allowCheering;
	}

	public void setAllowCheering(Boolean allowCheering)
	{
		this.allowCheering = allowCheering;
	}

	public String getFbAccessToken()
	{
		return fbAccessToken;
	}

	public void setFbAccessToken(String fbAccessToken)
	{
		this.fbAccessToken = fbAccessToken;
	}

	public Boolean getRequestRetry()
	{
		return requestRetry;
	}

	public void setRequestRetry(Boolean requestRetry)
	{
		this.requestRetry = requestRetry;
	}

	public Boolean getShareOnlyWithFriends()
	{
		return shareOnlyWithFriends;
	}

	public void setShareOnlyWithFriends(Boolean shareOnlyWithFriends)
	{
		this.shareOnlyWithFriends = shareOnlyWithFriends;
	}

	public Integer getSportTypeId()
	{
		return sportTypeId;
	}

	public void setSportTypeId(Integer sportTypeId)
	{
		this.sportTypeId = sportTypeId;
	}

	public Long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Long startTime)
	{
		this.startTime = startTime;
	}

	public String getRouteId()
	{
		return routeId;
	}

	public void setRouteId(String routeId)
	{
		this.routeId = routeId;
	}
}
