package at.dradatro.server.comm.resources.data.user;

/**
 * The subscription the server recorded for a verified purchase.
 */
public class PurchaseSubscriptionResponse
{
	private SubscriptionData subscription;

	public SubscriptionData getSubscription()
	{
		return subscription;
	}
}
