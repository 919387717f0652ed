/*
 * Describes one device with five String fields and a Long updatedAt, all through plain accessors
 * without checks.
 */
package at.dradatro.server.comm.resources.data.user.v2;

/**
 * A sport device of the user.
 */
public class UserSportDevice
{
	private String udid;
	private String name;
	private String family;
	private String vendor;
	/**
	 * A Long, like updatedAt in RunSessionDetails.
	 */
	private Long updatedAt;
	/**
	 * version is a String, so ordering versions as text puts "10" before "9"; comparing them
	 * numerically needs parsing.
	 */
	private String version;

	public String getUdid()
	{
		return udid;
	}

	public void setUdid(String udid)
	{
		this.udid = udid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getFamily()
	{
		return family;
	}

	public void setFamily(String family)
	{
		this.family = family;
	}

	public String getVendor()
	{
		return vendor;
	}

	public void setVendor(String vendor)
	{
		this.vendor = vendor;
	}

	public Long getUpdatedAt()
	{
		return updatedAt;
	}

	public void setUpdatedAt(Long updatedAt)
	{
		this.updatedAt = updatedAt;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}
}
