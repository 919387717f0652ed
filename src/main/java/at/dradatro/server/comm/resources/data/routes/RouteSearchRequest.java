/*
 * Carries the filters of a route search, each as a nullable field, so null marks a filter that was
 * not given. A new instance starts with all fifteen fields null. No method relates one field to
 * another or rejects a value. Any defaulting or validation has to happen where the request is
 * consumed.
 */
package at.dradatro.server.comm.resources.data.routes;

/**
 * Route search filters.
 */
public class RouteSearchRequest
{
	private Integer sportTypeId;
	/**
	 * The four nw/se coordinate fields are independent Floats, and nothing here checks that they
	 * describe a consistent area or that any of them is present.
	 */
	private Float nwLatitude;
	private Float nwLongitude;
	private Float seLatitude;
	private Float seLongitude;
	/**
	 * Min/max pairs are stored as given: distanceMin greater than distanceMax, or elevationGainMin
	 * greater than elevationGainMax, is accepted unchanged.
	 */
	private Integer distanceMax;
	private Integer distanceMin;
	private Integer elevationGainMax;
	private Integer elevationGainMin;
	/**
	 * Paging values have no lower bound here, so zero, negative or null page and perPage pass
	 * through as set.
	 */
	private Integer page;
	private Integer perPage;
	/**
	 * The three point flags are independent Booleans; any mix, including all null, can be stored.
	 */
	private Boolean startPoint;
	private Boolean throughPoint;
	private Boolean endPoint;
	/**
	 * junction is free text; no set of allowed values is enforced here.
	 */
	private String junction;

	public Integer getSportTypeId()
	{
		return sportTypeId;
	}

	public void setSportTypeId(Integer sportTypeId)
	{
		this.sportTypeId = sportTypeId;
	}

	public Float getNwLatitude()
	{
		return nwLatitude;
	}

	public void setNwLatitude(Float nwLatitude)
	{
		this.nwLatitude = nwLatitude;
	}

	public Float getNwLongitude()
	{
		return nwLongitude;
	}

	public void setNwLongitude(Float nwLongitude)
	{
		this.nwLongitude = nwLongitude;
	}

	public Float getSeLatitude()
	{
		return seLatitude;
	}

	public void setSeLatitude(Float seLatitude)
	{
		this.seLatitude = seLatitude;
	}

	public Float getSeLongitude()
	{
		return seLongitude;
	}

	public void setSeLongitude(Float seLongitude)
	{
		this.seLongitude = seLongitude;
	}

	public Integer getDistanceMax()
	{
		return distanceMax;
	}

	public void setDistanceMax(Integer distanceMax)
	{
		this.distanceMax = distanceMax;
	}

	public Integer getDistanceMin()
	{
		return distanceMin;
	}

	public void setDistanceMin(Integer distanceMin)
	{
		this.distanceMin = distanceMin;
	}

	public Integer getElevationGainMax()
	{
		return elevationGainMax;
	}

	public void setElevationGainMax(Integer elevationGainMax)
	{
		this.elevationGainMax = elevationGainMax;
	}

	public Integer getElevationGainMin()
	{
		return elevationGainMin;
	}

	public void setElevationGainMin(Integer elevationGainMin)
	{
		this.elevationGainMin = elevationGainMin;
	}

	public Integer getPage()
	{
		return page;
	}

	public void setPage(Integer page)
	{
		this.page = page;
	}

	public Integer getPerPage()
	{
		return perPage;
	}

	public void setPerPage(Integer perPage)
	{
		this.perPage = perPage;
	}

	public Boolean getStartPoint()
	{
		return startPoint;
	}

	public void setStartPoint(Boolean startPoint)
	{
		this.startPoint = startPoint;
	}

	public Boolean getThroughPoint()
	{
		return throughPoint;
	}

	public void setThroughPoint(Boolean throughPoint)
	{
		this.throughPoint = throughPoint;
	}

	public Boolean getEndPoint()
	{
		return endPoint;
	}

	public void setEndPoint(Boolean endPoint)
	{
		this.endPoint = endPoint;
	}

	public String getJunction()
	{
		return junction;
	}

	public void setJunction(String junction)
	{
		this.junction = junction;
	}
}
