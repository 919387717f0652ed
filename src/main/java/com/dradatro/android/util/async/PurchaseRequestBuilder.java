/*
 * Builds the web service request that buys a training plan by handing every argument on to
 * PromoRequestBuilder and returning its request.
 */
package com.dradatro.android.util.async;

import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseTrainingPlanRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseTrainingPlanResponse;

import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.webservice.WebserviceRequest;

import java.util.Date;

/**
 * The training plan shop's request builder.
 */
public final class PurchaseRequestBuilder
{
	/**
	 * No argument is checked or changed here, so a null token, date or plan id reaches
	 * PromoRequestBuilder as given.
	 */
	public static WebserviceRequest<PurchaseTrainingPlanRequest, PurchaseTrainingPlanResponse> buildPurchaseRequest(String purchaseToken, Date now, Integer planId,
		Date startDate)
	{
		return PromoRequestBuilder.createTrainingPlanPurchaseRequest(purchaseToken, now, planId, startDate);
	}
}
