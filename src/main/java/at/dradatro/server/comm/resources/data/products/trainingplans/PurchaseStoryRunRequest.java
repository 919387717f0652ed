/*
 * Holds one store purchase as six plain properties; nothing here validates them or checks that the
 * key, token and verification belong together.
 */
package at.dradatro.server.comm.resources.data.products.trainingplans;

/**
 * A story run purchase to verify.
 */
public class PurchaseStoryRunRequest
{
	/**
	 * Names the story run by a string key, unlike training plans, which use an Integer id.
	 */
	private String storyRunKey;
	private String purchaseToken;
	/**
	 * Kept as a string, not a number, so its format is whatever the setter receives.
	 */
	private String purchaseTimestamp;
	private String purchaseVerification;
	/**
	 * Boxed, so null means no price; a float cannot hold every decimal amount exactly, for example
	 * 0.1 is stored as about 0.100000001.
	 */
	private Float price;
	/**
	 * Free string; no currency code format is enforced here.
	 */
	private String currency;

	public String getStoryRunKey()
	{
		return storyRunKey;
	}

	public void setStoryRunKey(String storyRunKey)
	{
		this.storyRunKey = storyRunKey;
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

	public Float getPrice()
	{
		return price;
	}

	public void setPrice(Float price)
	{
		this.price = price;
	}

	public String getCurrency()
	{
		return currency;
	}

	public void setCurrency(String currency)
	{
		this.currency = currency;
	}
}
