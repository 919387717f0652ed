/*
 * Wraps the category groups in one list of CategorizedTrainingPlanList, each holding TrainingPlan
 * objects, which in turn hold TrainingDay objects; every level is a plain holder with no logic.
 */
package at.dradatro.server.comm.resources.data.products.trainingplans;

/**
 * The training plans, by category.
 */
public class CategorizedTrainingPlanListResponse
{
	private java.util.List<CategorizedTrainingPlanList> categorizedTrainingPlans;

	public java.util.List<CategorizedTrainingPlanList> getCategorizedTrainingPlans()
	{
		return categorizedTrainingPlans;
	}

	public void setCategorizedTrainingPlans(java.util.List<CategorizedTrainingPlanList> categorizedTrainingPlans)
	{
		this.categorizedTrainingPlans = categorizedTrainingPlans;
	}
}
