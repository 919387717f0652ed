/*
 * Holds two id lists, one for activities and one for plans, as plain properties; each list is kept
 * by reference and may be null, empty or hold duplicates, since nothing here checks it.
 */
package at.dradatro.server.comm.resources.data.products.trainingplans;

/**
 * The training plans and activities the app has already.
 */
public class TrainingPlanDetailsRequest
{
	private java.util.List<Integer> availableTrainingActivityIds;
	private java.util.List<Integer> availableTrainingPlanIds;

	public java.util.List<Integer> getAvailableTrainingActivityIds()
	{
		return availableTrainingActivityIds;
	}

	public void setAvailableTrainingActivityIds(java.util.List<Integer> availableTrainingActivityIds)
	{
		this.availableTrainingActivityIds = availableTrainingActivityIds;
	}

	public java.util.List<Integer> getAvailableTrainingPlanIds()
	{
		return availableTrainingPlanIds;
	}

	public void setAvailableTrainingPlanIds(java.util.List<Integer> availableTrainingPlanIds)
	{
		this.availableTrainingPlanIds = availableTrainingPlanIds;
	}
}
