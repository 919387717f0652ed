/*
 * Gives the story running screen a story run purchase request from one static call, handed on to
 * the promo request builder.
 */
package com.dradatro.android.util.webservice;

import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunResponse;

import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.webservice.WebserviceRequest;

import java.util.Date;

/**
 * The story running screen's request builder.
 */
public final class WebserviceHelper
{
	/**
	 * Adds nothing of its own: key, token, currency, price and time go through unchanged to the
	 * builder.
	 */
	public static WebserviceRequest<PurchaseStoryRunRequest, PurchaseStoryRunResponse> getPurchaseStoryRunRequest(String storyRunKey, String purchaseToken,
		String currency, float price, Date now)
	{
		return PromoRequestBuilder.createStoryRunPurchaseRequest(storyRunKey, purchaseToken, currency, price, now);
	}
}
