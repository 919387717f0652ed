/*
 * Holds one training plan purchase and its planned start as plain unchecked properties; it carries
 * the same token, timestamp and verification strings as PurchaseStoryRunRequest but no price or
 * currency.
 */
package at.dradatro.server.comm.resources.data.products.trainingplans;

/**
 * A training plan purchase to verify.
 */
public class PurchaseTrainingPlanRequest
{
	/**
	 * Boxed, so null means no plan was set.
	 */
	private Integer trainingPlanId;
	/**
	 * Kept as a string; no date format is parsed or checked here.
	 */
	private String trainingStartDate;
	private String purchaseToken;
	private String purchaseTimestamp;
	private String purchaseVerification;

	public Integer getTrainingPlanId()
	{
		return trainingPlanId;
	}

	public void setTrainingPlanId(Integer trainingPlanId)
	{
		this.trainingPlanId = trainingPlanId;
	}

	public String getTrainingStartDate()
	{
		return trainingStartDate;
	}

	public void setTrainingStartDate(String trainingStartDate)
	{
		this.trainingStartDate = trainingStartDate;
	}

	public String getPurchaseToken()
	{
		return purchaseToken;
	}

	public void setPurchaseToken(String purchaseToken)
	{
		this.purchaseToken = purchaseToken;
	}

	public String getPurchaseTimestamp()
	{
		return purchaseTimestamp;
	}

	public void setPurchaseTimestamp(String purchaseTimestamp)
	{
		this.purchaseTimestamp = purchaseTimestamp;
	}

	public String getPurchaseVerification()
	{
		return purchaseVerification;
	}

	public void setPurchaseVerification(String purchaseVerification)
	{
		this.purchaseVerification = purchaseVerification;
	}
}
