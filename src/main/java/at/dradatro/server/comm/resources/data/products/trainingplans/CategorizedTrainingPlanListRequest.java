package at.dradatro.server.comm.resources.data.products.trainingplans;

/**
 * Asks for the training plans of these sport types.
 */
public class CategorizedTrainingPlanListRequest
{
	private java.util.List<Integer> sportTypeIds;

	public java.util.List<Integer> getSportTypeIds()
	{
		return sportTypeIds;
	}

	public void setSportTypeIds(java.util.List<Integer> sportTypeIds)
	{
		this.sportTypeIds = sportTypeIds;
	}
}
