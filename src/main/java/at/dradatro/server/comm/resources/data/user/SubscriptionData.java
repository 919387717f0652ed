package at.dradatro.server.comm.resources.data.user;

/**
 * A paid subscription: who sold it and until when it runs.
 */
public class SubscriptionData
{
	private String paymentProviderText;
	private Long validTo;

	public String getPaymentProviderText()
	{
		return paymentProviderText;
	}

	public void setPaymentProviderText(String paymentProviderText)
	{
		this.paymentProviderText = paymentProviderText;
	}

	public Long getValidTo()
	{
		return validTo;
	}

	public void setValidTo(Long validTo)
	{
		this.validTo = validTo;
	}
}
