/*
 * Bundles the parts of the signed-in user's answer in five fields with plain accessors. UserInfo
 * wraps UserData and UserSettings, and the promotion and products fields use the same types that
 * DradatroConfiguration takes in validateAndSetPromoFeatures and validateAndSetProductFeatures,
 * the first of which passes a promotion on to PromotionHelper.
 */
package at.dradatro.server.comm.resources.data.user;

/**
 * The signed-in user: data, settings, abilities, messages, promotion and products.
 */
public class MeResponse
{
	private UserInfo userInfo;
	/**
	 * A HashMap from ability name to Boolean; get on a missing name returns null, and unboxing
	 * that into a boolean throws NullPointerException, so a missing name must be checked before
	 * unboxing.
	 */
	private java.util.HashMap<String, Boolean> abilities;
	private java.util.List<at.dradatro.server.comm.resources.data.notifications.Notification> notifications;
	private at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse promotion;
	private at.dradatro.server.comm.resources.data.promotion.ProductSettings products;

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	public java.util.HashMap<String, Boolean> getAbilities()
	{
		return abilities;
	}

	public void setAbilities(java.util.HashMap<String, Boolean> abilities)
	{
		this.abilities = abilities;
	}

	public java.util.List<at.dradatro.server.comm.resources.data.notifications.Notification> getNotifications()
	{
		return notifications;
	}

	public void setNotifications(java.util.List<at.dradatro.server.comm.resources.data.notifications.Notification> notifications)
	{
		this.notifications = notifications;
	}

	public at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse getPromotion()
	{
		return promotion;
	}

	public void setPromotion(at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse promotion)
	{
		this.promotion = promotion;
	}

	public at.dradatro.server.comm.resources.data.promotion.ProductSettings getProducts()
	{
		return products;
	}

	public void setProducts(at.dradatro.server.comm.resources.data.promotion.ProductSettings products)
	{
		this.products = products;
	}
}
