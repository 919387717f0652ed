/*
 * Groups three training plan sync handlers. TrainingPlanDetailsSyncService sends the ids of
 * accomplished activities and the reference ids of stored plans, stores the plans and activities
 * it gets back, and hands off to TrainingPlanClearService. CategorizedTrainingPlanSyncService
 * fetches categorized plan lists for a fixed set of sport types, stores them and hands off the
 * same way. TrainingPlanClearService runs the repository cleanup and reports finished. Both
 * fetching handlers finish at once when the feature is disabled or no network is available; the
 * details handler also does so when no user is logged in.
 */
package com.dradatro.android.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import at.dradatro.server.comm.resources.data.products.trainingplans.CategorizedTrainingPlanList;
import at.dradatro.server.comm.resources.data.products.trainingplans.CategorizedTrainingPlanListResponse;
import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingActivity;
import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingPlan;
import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingPlanDetailsRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingPlanDetailsResponse;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanFacade;
import com.dradatro.android.contentProvider.trainingPlan.WorkoutRepository;
import com.dradatro.android.util.async.RequestBuilder;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.WebserviceRequest;

import java.util.ArrayList;
import java.util.List;

public final class TrainingPlanSyncServices {

    public static class TrainingPlanDetailsSyncService extends SyncService.SyncHandler {
        @Override
        public final void handleSync(final Intent intent, final Context context, final SyncService.SyncCallback callback) {
            if (!((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isTrainingplanFeatureAvailable()) {
                callback.onFinished();
                return;
            }
            if (!DradatroUtils.isNetworkAvailable(context) || !ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
                callback.onFinished();
                return;
            }

            final WorkoutRepository workoutRepository = WorkoutRepository.getInstance(context);
            // The first list holds the _id of each activity row whose accomplishedAt is not "0".
            // The second holds the referenceId of every stored plan, because no selection is
            // given.
            final WebserviceRequest<TrainingPlanDetailsRequest, TrainingPlanDetailsResponse> request = RequestBuilder.getTrainingPlanDetailsRequest(
                    workoutRepository.getColumnValues(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_ACTIVITY,   "_id", "accomplishedAt!=?", new String[] { "0" }),
                    workoutRepository.getColumnValues(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN, "referenceId", null, null)
            );


            // The user id is read from the project configuration's user settings.
            Webservice.getTrainingPlanDetails(String.valueOf(ApplicationStatus.getInstance().getProjectConfiguration().getUserSettings().id.get()), request, new SyncService.ResponseCallback(callback) {
                @Override
                public void onSuccess(int statusCode, Object response) {
                    TrainingPlanDetailsResponse allTPResponse = (TrainingPlanDetailsResponse) response;
                    // A status other than 200, or a null response, is only logged; the handoff
                    // below still happens.
                    if (statusCode == 200 && allTPResponse != null) {
                        List<TrainingPlan> trainingPlans = allTPResponse.getTrainingPlans();
                        List<TrainingActivity> trainingActivities = allTPResponse.getTrainingActivities();

                        // Nothing is stored only when both lists are null; if just one is null it
                        // is passed on as null together with the other.
                        if (trainingPlans == null && trainingActivities == null) {
                            Log.d("TrainingplanSync", "TrainingPlanDetailsResponse No trainingplans");
                        } else {
                            int plansSize = trainingPlans == null ? 0 : trainingPlans.size();
                            int actsSize = trainingActivities == null ? 0 : trainingActivities.size();
                            workoutRepository.storeTrainingPlanDetails(trainingPlans, trainingActivities);
                        }
                    } else {
                        Log.d("TrainingplanSync", "TrainingPlanDetailsResponse with Status " + statusCode);
                    }
                    // Chains to the cleanup handler whether or not anything was stored.
                    SyncService.finishHandler(context, TrainingPlanClearService.class);
                }

                @Override
                public void onError(int errorCode) {
                    Log.d("TrainingplanSync", "TrainingPlanDetailsResponse error code: " + errorCode);
                }
            });
        }
    }

    public static class TrainingPlanClearService extends SyncService.SyncHandler {
        @Override
        public final void handleSync(final Intent intent, final Context context, final SyncService.SyncCallback callback) {
            final WorkoutRepository workoutRepository = WorkoutRepository.getInstance(context);
            // The cleanup runs synchronously before onFinished is called.
            workoutRepository.cleanUp();
            callback.onFinished();
        }
    }

    public static class CategorizedTrainingPlanSyncService extends SyncService.SyncHandler {
        @Override
        public final void handleSync(final Intent intent, final Context context, final SyncService.SyncCallback callback) {
            if (!((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isTrainingplanFeatureAvailable()) {
                callback.onFinished();
                return;
            }

            // This handler does not check the login, unlike the details handler.
            if (!DradatroUtils.isNetworkAvailable(context)) {
                callback.onFinished();
                return;
            }
            List<Integer> sportList = new ArrayList<Integer>();
            int[] primaryTypes = SportTypes.getPrimaryTypes();
            // Copies the first 43 primary and the first 17 secondary sport type values, so the
            // request always lists these 60 values in that order.
            for (int i = 0; i < 43; i++) {
                sportList.add(primaryTypes[i]);
            }
            int[] secondaryTypes = SportTypes.getSecondaryTypes();
            for (int i = 0; i < 17; i++) {
                sportList.add(secondaryTypes[i]);
            }

            Webservice.getCategorizedTrainingPlans(RequestBuilder.getCategorizedTrainingPlanListRequest(sportList), new SyncService.ResponseCallback(callback) {
                @Override
                public void onSuccess(int statusCode, Object response) {
                    CategorizedTrainingPlanListResponse allTPResponse = (CategorizedTrainingPlanListResponse) response;
                    if (statusCode == 200 && allTPResponse != null) {
                        List<CategorizedTrainingPlanList> intensivCategory = allTPResponse.getCategorizedTrainingPlans();
                        // When the categories are null, nothing is stored and the result is only
                        // logged.
                        if (intensivCategory != null) {
                            WorkoutRepository workoutRepository = WorkoutRepository.getInstance(context);
                            workoutRepository.storeCategorizedTrainingPlans(intensivCategory);
                        } else {
                            Log.d("CategorizedTrainingPlanListSync", "CategorizedTrainingPlanListResponse No categories");
                        }

                    } else {
                        Log.d("CategorizedTrainingPlanListSync", "CategorizedTrainingPlanListResponse with Status " + statusCode);
                    }
                    // Makes the same handoff to the cleanup handler as the details sync.
                    SyncService.finishHandler(context, TrainingPlanClearService.class);
                }

                @Override
                public void onError(int errorCode) {
                    Log.d("CategorizedTrainingPlanListSync", "CategorizedTrainingPlanListResponse error code: " + errorCode);
                }
            });
        }
    }
}
