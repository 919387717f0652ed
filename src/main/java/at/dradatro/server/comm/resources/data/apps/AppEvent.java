/*
 * Holds one reported event as three mutable properties with no logic or checks; each setter
 * replaces the stored value, each getter returns it unchanged, and an unset property reads back as
 * null.
 */
package at.dradatro.server.comm.resources.data.apps;

/**
 * An app event (such as the install) reported to the server.
 */
public class AppEvent
{
	private String name;
	/**
	 * Kept by reference, so later changes to the caller's map show up here.
	 */
	private java.util.Map<String, String> parameters;
	/**
	 * Boxed, so a missing timestamp stays null rather than zero.
	 */
	private Long timestamp;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public java.util.Map<String, String> getParameters()
	{
		return parameters;
	}

	public void setParameters(java.util.Map<String, String> parameters)
	{
		this.parameters = parameters;
	}

	public Long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(Long timestamp)
	{
		this.timestamp = timestamp;
	}
}
