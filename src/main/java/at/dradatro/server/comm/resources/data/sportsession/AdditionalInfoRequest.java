/*
 * Carries optional details about a session as nullable fields, set and read back unchanged.
 */
package at.dradatro.server.comm.resources.data.sportsession;

/**
 * How a session went: feeling, surface, weather, notes.
 */
public class AdditionalInfoRequest
{
	/**
	 * The three ids are plain Integers; no lookup or range check happens here, so an unknown id is
	 * stored like any other.
	 */
	private Integer feelingId;
	private Integer surfaceId;
	private Integer weatherId;
	/**
	 * temperature is a Float with no unit or bound enforced here.
	 */
	private Float temperature;
	/**
	 * notes is free text with no length limit in this class.
	 */
	private String notes;

	public Integer getFeelingId()
	{
		return feelingId;
	}

	public void setFeelingId(Integer feelingId)
	{
		this.feelingId = feelingId;
	}

	public Integer getSurfaceId()
	{
		return surfaceId;
	}

	public void setSurfaceId(Integer surfaceId)
	{
		this.surfaceId = surfaceId;
	}

	public Integer getWeatherId()
	{
		return weatherId;
	}

	public void setWeatherId(Integer weatherId)
	{
		this.weatherId = weatherId;
	}

	public Float getTemperature()
	{
		return temperature;
	}

	public void setTemperature(Float temperature)
	{
		this.temperature = temperature;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}
}
