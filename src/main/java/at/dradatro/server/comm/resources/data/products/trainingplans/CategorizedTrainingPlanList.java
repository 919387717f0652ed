/*
 * Pairs one category string with its list of TrainingPlan objects; the list is stored and returned
 * by reference, so changes through either side show in the other.
 */
package at.dradatro.server.comm.resources.data.products.trainingplans;

/**
 * The training plans of one category.
 */
public class CategorizedTrainingPlanList
{
	private String category;
	private java.util.List<TrainingPlan> trainingPlans;

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public java.util.List<TrainingPlan> getTrainingPlans()
	{
		return trainingPlans;
	}

	public void setTrainingPlans(java.util.List<TrainingPlan> trainingPlans)
	{
		this.trainingPlans = trainingPlans;
	}
}
