/*
 * Holds one interval of a workout as plain boxed properties with no logic. sortOrder, groupNumber
 * and groupRepeatCount are only stored; no sorting, grouping or repeating happens in this class,
 * so code that orders or expands intervals must do it itself.
 */
package at.dradatro.server.comm.resources.data.products.trainingplans;

/**
 * One interval of a training activity.
 */
public class TrainingInterval
{
	private Integer id;
	/**
	 * Boxed, so null when not set; duration and distance can both be set at once, and no unit is
	 * fixed in this class.
	 */
	private Integer duration;
	private Integer distance;
	/**
	 * Free string; no set of levels is enforced.
	 */
	private String intensityLevel;
	private Integer sortOrder;
	private Integer groupNumber;
	private Integer groupRepeatCount;
	/**
	 * Refers to constraints by id only; the constraint objects are not held here.
	 */
	private java.util.List<Integer> intervalConstraintIds;

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public Integer getDuration()
	{
		return duration;
	}

	public void setDuration(Integer duration)
	{
		this.duration = duration;
	}

	public Integer getDistance()
	{
		return distance;
	}

	public void setDistance(Integer distance)
	{
		this.distance = distance;
	}

	public String getIntensityLevel()
	{
		return intensityLevel;
	}

	public void setIntensityLevel(String intensityLevel)
	{
		this.intensityLevel = intensityLevel;
	}

	public Integer getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(Integer sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public Integer getGroupNumber()
	{
		return groupNumber;
	}

	public void setGroupNumber(Integer groupNumber)
	{
		this.groupNumber = groupNumber;
	}

	public Integer getGroupRepeatCount()
	{
		return groupRepeatCount;
	}

	public void setGroupRepeatCount(Integer groupRepeatCount)
	{
		this.groupRepeatCount = groupRepeatCount;
	}

	public java.util.List<Integer> getIntervalConstraintIds()
	{
		return intervalConstraintIds;
	}

	public void setIntervalConstraintIds(java.util.List<Integer> intervalConstraintIds)
	{
		this.intervalConstraintIds = intervalConstraintIds;
	}
}
