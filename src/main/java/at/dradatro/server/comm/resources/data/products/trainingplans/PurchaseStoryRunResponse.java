package at.dradatro.server.comm.resources.data.products.trainingplans;

/**
 * Verification result: 0 verified, other values refused.
 */
public class PurchaseStoryRunResponse
{
	private Integer status;

	public Integer getStatus()
	{
		return status;
	}

	public void setStatus(Integer status)
	{
		this.status = status;
	}
}
