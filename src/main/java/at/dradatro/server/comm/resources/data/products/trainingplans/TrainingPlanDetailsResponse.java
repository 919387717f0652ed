/*
 * Returns plans and activities in two separate lists; an activity's trainingPlanId and
 * trainingDayId and a day's trainingActivityIds are the only links between them.
 */
package at.dradatro.server.comm.resources.data.products.trainingplans;

/**
 * The user's training plans and their activities.
 */
public class TrainingPlanDetailsResponse
{
	private java.util.List<TrainingPlan> trainingPlans;
	private java.util.List<TrainingActivity> trainingActivities;

	public java.util.List<TrainingPlan> getTrainingPlans()
	{
		return trainingPlans;
	}

	public void setTrainingPlans(java.util.List<TrainingPlan> trainingPlans)
	{
		this.trainingPlans = trainingPlans;
	}

	public java.util.List<TrainingActivity> getTrainingActivities()
	{
		return trainingActivities;
	}

	public void setTrainingActivities(java.util.List<TrainingActivity> trainingActivities)
	{
		this.trainingActivities = trainingActivities;
	}
}
