/*
 * Supplies the two request handlers of the training plan sync. One lists training plans by
 * category for given sport types, and the other loads plan details for given activity and plan
 * ids. Both delegate straight to WebserviceRequestBuilder.
 */
package com.dradatro.android.util.async;

import at.dradatro.server.comm.resources.data.products.trainingplans.CategorizedTrainingPlanListRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.CategorizedTrainingPlanListResponse;
import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingPlanDetailsRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingPlanDetailsResponse;

import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.webservice.RequestHandler;

import java.util.List;

/**
 * The training plan sync's request builder.
 */
public class RequestBuilder extends PromoRequestBuilder
{
	/**
	 * The sport type list is passed on as it is, and a null list is not caught here.
	 */
	public static RequestHandler<CategorizedTrainingPlanListRequest, CategorizedTrainingPlanListResponse> getCategorizedTrainingPlanListRequest(List<Integer> sportTypes)
	{
		return WebserviceRequestBuilder.categorizedTrainingPlanList(sportTypes);
	}

	/**
	 * Both id lists go on unchecked and in the given order; WebserviceRequestBuilder decides what
	 * an empty or null list means.
	 */
	public static RequestHandler<TrainingPlanDetailsRequest, TrainingPlanDetailsResponse> getTrainingPlanDetailsRequest(List<Integer> activityIds, List<Integer> planIds)
	{
		return WebserviceRequestBuilder.trainingPlanDetails(activityIds, planIds);
	}
}
