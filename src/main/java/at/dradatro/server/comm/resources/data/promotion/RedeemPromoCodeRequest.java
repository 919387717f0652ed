/*
 * Carries one code string; the setter stores it as given, with no trimming or case change.
 */
package at.dradatro.server.comm.resources.data.promotion;

/**
 * A promo code to redeem.
 */
public class RedeemPromoCodeRequest
{
	private String promoCode;

	public String getPromoCode()
	{
		return promoCode;
	}

	public void setPromoCode(String promoCode)
	{
		this.promoCode = promoCode;
	}
}
