/*
 * Holds one workout with its intervals as plain properties. It refers to its plan and day by id
 * rather than by object, and TrainingDay in turn lists activity ids, so linking them means
 * matching ids across separate lists.
 */
package at.dradatro.server.comm.resources.data.products.trainingplans;

/**
 * A workout of a training plan day.
 */
public class TrainingActivity
{
	private Integer id;
	private Integer trainingPlanId;
	private Integer trainingDayId;
	private String name;
	/**
	 * Boxed, so it stays null until set; the unit of the number is not fixed in this class.
	 */
	private Long accomplishedAt;
	/**
	 * Stored by reference in the order given; each TrainingInterval also carries its own
	 * sortOrder, which nothing here applies.
	 */
	private java.util.List<TrainingInterval> intervals;

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public Integer getTrainingPlanId()
	{
		return trainingPlanId;
	}

	public void setTrainingPlanId(Integer trainingPlanId)
	{
		this.trainingPlanId = trainingPlanId;
	}

	public Integer getTrainingDayId()
	{
		return trainingDayId;
	}

	public void setTrainingDayId(Integer trainingDayId)
	{
		this.trainingDayId = trainingDayId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Long getAccomplishedAt()
	{
		return accomplishedAt;
	}

	public void setAccomplishedAt(Long accomplishedAt)
	{
		this.accomplishedAt = accomplishedAt;
	}

	public java.util.List<TrainingInterval> getIntervals()
	{
		return intervals;
	}

	public void setIntervals(java.util.List<TrainingInterval> intervals)
	{
		this.intervals = intervals;
	}
}
