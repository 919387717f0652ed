/*
 * Describes a sensor through five nullable fields that are stored and returned unchanged.
 */
package at.dradatro.server.comm.resources.data.sportsession.part;

/**
 * A sensor used in a session.
 */
public class SensorInfo
{
	/**
	 * connectionType, name, firmwareVersion and vendor are free Strings with no allowed values
	 * enforced.
	 */
	private String connectionType;
	private String name;
	private String firmwareVersion;
	/**
	 * batteryLevel is an Integer with no range check, so values below zero or above any maximum
	 * are kept.
	 */
	private Integer batteryLevel;
	private String vendor;

	public String getConnectionType()
	{
		return connectionType;
	}

	public void setConnectionType(String connectionType)
	{
		this.connectionType = connectionType;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getFirmwareVersion()
	{
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion)
	{
		this.firmwareVersion = firmwareVersion;
	}

	public Integer getBatteryLevel()
	{
		return batteryLevel;
	}

	public void setBatteryLevel(Integer batteryLevel)
	{
		this.batteryLevel = batteryLevel;
	}

	public String getVendor()
	{
		return vendor;
	}

	public void setVendor(String vendor)
	{
		this.vendor = vendor;
	}
}
