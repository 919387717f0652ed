/*
 * Collects six purchase values through setters only; each setter stores its argument as is, with
 * no format or range checks.
 */
package at.dradatro.server.comm.resources.data.user;

/**
 * A subscription purchase to verify: the store's product, its token and what it cost.
 */
public class PurchaseSubscriptionRequest
{
	private String sku;
	private String purchaseToken;
	/**
	 * The timestamp is a String, unlike the Long time fields used elsewhere, so its format is
	 * whatever the caller passes.
	 */
	private String purchaseTimestamp;
	private String purchaseVerification;
	private Float price;
	private String currency;

	public void setSku(String sku)
	{
		this.sku = sku;
	}

	public void setPurchaseToken(String purchaseToken)
	{
		this.purchaseToken = purchaseToken;
	}

	public void setPurchaseTimestamp(String purchaseTimestamp)
	{
		this.purchaseTimestamp = purchaseTimestamp;
	}

	public void setPurchaseVerification(String purchaseVerification)
	{
		this.purchaseVerification = purchaseVerification;
	}

	public void setPrice(Float price)
	{
		this.price = price;
	}

	public void setCurrency(String currency)
	{
		this.currency = currency;
	}
}
