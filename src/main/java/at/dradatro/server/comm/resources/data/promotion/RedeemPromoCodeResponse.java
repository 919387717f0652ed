/*
 * Holds a redeem result, nesting AppFeatureSettings for feature flags and ProductSettings for
 * story runs beside plain values. Either nested object may be null, so check it before reading its
 * flags or list.
 */
package at.dradatro.server.comm.resources.data.promotion;

/**
 * What a redeemed promo code grants, until when, and its welcome message.
 */
public class RedeemPromoCodeResponse
{
	private AppFeatureSettings features;
	/**
	 * Boxed Long, null until set; the class fixes no unit or epoch, so know which it is before
	 * comparing it with a clock value.
	 */
	private Long validTo;
	/**
	 * Opaque string stored as given; nothing here parses it.
	 */
	private String customizationToken;
	private Integer campaignId;
	/**
	 * Title and message are separate strings; either may be set without the other.
	 */
	private String welcomeTitle;
	private String welcomeMessage;
	private ProductSettings products;

	public AppFeatureSettings getFeatures()
	{
		return features;
	}

	public void setFeatures(AppFeatureSettings features)
	{
		this.features = features;
	}

	public Long getValidTo()
	{
		return validTo;
	}

	public void setValidTo(Long validTo)
	{
		this.validTo = validTo;
	}

	public String getCustomizationToken()
	{
		return customizationToken;
	}

	public void setCustomizationToken(String customizationToken)
	{
		this.customizationToken = customizationToken;
	}

	public Integer getCampaignId()
	{
		return campaignId;
	}

	public void setCampaignId(Integer campaignId)
	{
		this.campaignId = campaignId;
	}

	public String getWelcomeTitle()
	{
		return welcomeTitle;
	}

	public void setWelcomeTitle(String welcomeTitle)
	{
		this.welcomeTitle = welcomeTitle;
	}

	public String getWelcomeMessage()
	{
		return welcomeMessage;
	}

	public void setWelcomeMessage(String welcomeMessage)
	{
		this.welcomeMessage = welcomeMessage;
	}

	public ProductSettings getProducts()
	{
		return products;
	}

	public void setProducts(ProductSettings products)
	{
		this.products = products;
	}
}
