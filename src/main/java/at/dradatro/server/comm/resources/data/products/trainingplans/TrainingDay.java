/*
 * Holds one plan day: its id, a day number and the ids of its activities. Activities are
 * referenced only by id, to be matched against TrainingActivity objects such as the list in
 * TrainingPlanDetailsResponse.
 */
package at.dradatro.server.comm.resources.data.products.trainingplans;

/**
 * A day of a training plan.
 */
public class TrainingDay
{
	private Integer id;
	/**
	 * Separate from id; nothing here says whether numbering starts at 0 or 1.
	 */
	private Integer dayNumber;
	private java.util.List<Integer> trainingActivityIds;

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public Integer getDayNumber()
	{
		return dayNumber;
	}

	public void setDayNumber(Integer dayNumber)
	{
		this.dayNumber = dayNumber;
	}

	public java.util.List<Integer> getTrainingActivityIds()
	{
		return trainingActivityIds;
	}

	public void setTrainingActivityIds(java.util.List<Integer> trainingActivityIds)
	{
		this.trainingActivityIds = trainingActivityIds;
	}
}
