package at.dradatro.server.comm.resources.data.sportsession.part;

/**
 * Whether an answer includes a trace, and in which version.
 */
public class IncludeTraceData
{
	private Boolean include;
	private Integer version;

	public Boolean getInclude()
	{
		return include;
	}

	public void setInclude(Boolean include)
	{
		this.include = include;
	}

	public Integer getVersion()
	{
		return version;
	}

	public void setVersion(Integer version)
	{
		this.version = version;
	}
}
