/*
 * Holds one plan with its descriptive fields and its days. Days are held as objects, while each
 * day lists its activities only by id, so the full plan needs the matching TrainingActivity list
 * too.
 */
package at.dradatro.server.comm.resources.data.products.trainingplans;

/**
 * A training plan and its days.
 */
public class TrainingPlan
{
	private Integer id;
	/**
	 * Separate from id; this class does not say how the two relate, so don't use one in place of
	 * the other.
	 */
	private Integer referenceId;
	private String name;
	private String description;
	/**
	 * An Integer id of the same type as the ids sent in CategorizedTrainingPlanListRequest, so the
	 * two can be compared directly.
	 */
	private Integer sportTypeId;
	private String imageUrl;
	/**
	 * The list is stored and returned as is, so the caller's later changes show up here.
	 */
	private java.util.List<TrainingDay> trainingDays;

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public Integer getReferenceId()
	{
		return referenceId;
	}

	public void setReferenceId(Integer referenceId)
	{
		this.referenceId = referenceId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Integer getSportTypeId()
	{
		return sportTypeId;
	}

	public void setSportTypeId(Integer sportTypeId)
	{
		this.sportTypeId = sportTypeId;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public java.util.List<TrainingDay> getTrainingDays()
	{
		return trainingDays;
	}

	public void setTrainingDays(java.util.List<TrainingDay> trainingDays)
	{
		this.trainingDays = trainingDays;
	}
}
