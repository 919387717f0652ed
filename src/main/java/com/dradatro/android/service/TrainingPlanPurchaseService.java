/*
 * Verifies a training plan purchase with the server on an IntentService worker thread.
 * onHandleIntent requires an update or new-purchase flag, a logged-in user and a non-empty
 * developer payload. The payload is split at its first comma into a coaching card id and a plan
 * number, and these are sent with the encoded purchase token and purchase time. The worker thread
 * then blocks on a ConditionVariable until the webservice callback opens it. On success the
 * purchase is consumed, a training plan detail sync is started, and the result is broadcast
 * locally as "actionVerifiedFromDradatro".
 */
package com.dradatro.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.ConditionVariable;
import android.support.v4.content.LocalBroadcastManager;

import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseTrainingPlanResponse;

import com.dradatro.android.billing.BillingHelper;
import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.ByteEncoder;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.util.AppConstants;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callback.WebserviceCallback;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * Background service for trying to verify purchase of TrainingPlan.
 * performs a purchase check for TrainingPlan and sends local broadcast with action "actionVerifiedFromDradatro" once the
 * purchase check has finished. Status extra of the intent is set to true, if purchase was fully
 * validated, false otherwise.
 *
 */
public class TrainingPlanPurchaseService extends IntentService
{
    static final String TAG = TrainingPlanPurchaseService.class.getName();
    /**
     * Static and volatile so isPurchasing can read it from other threads. It is set at the start
     * of every intent and cleared only on a successful verification or a payload that fails to
     * parse.
     */
    static volatile boolean purchasing = false;
    /**
     * Replaced at the start of each intent; the callback opens the lock belonging to the request
     * that created it.
     */
    volatile ConditionVariable verificationLock;

    public TrainingPlanPurchaseService()
    {
        super(TAG);
    }

    /**
     * Returns whether a training plan purchase is currently being processed.
     */
    public static boolean isPurchasing()
    {
        return purchasing;
    }

    /**
     * call webservice to verify purchased TrainingPlan
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Starts closed, so the block() call at the end waits for a callback.
        verificationLock = new ConditionVariable(false);

        purchasing = true;

        final String rawSku = intent.getStringExtra("sku");

        // Either flag is enough to start; with both missing the request is only logged.
        boolean canStartService = intent.getBooleanExtra("updatePurchase", false) || intent.getBooleanExtra("newPurchase", false);

        boolean isLoggedIn = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn();

        String developerPayload = intent.getStringExtra("developerPayload");
        // validate payload
        boolean isCorrectPayloadFormat =
                developerPayload != null && !developerPayload.equals("") ||
                        developerPayload != null && developerPayload.contains(",") && !developerPayload.equalsIgnoreCase("developerPayload");

        if (canStartService && isLoggedIn && isCorrectPayloadFormat)
        {
            String rawPurchaseToken = PurchaseStore.getInstance(getApplicationContext()).getPurchaseToken(rawSku);
            // Read from the PurchaseStore and sent as the purchase date.
            long purchaseTime = PurchaseStore.getInstance(getApplicationContext()).getPurchaseTime(rawSku);

            // process payload
            int ccId = 0;
            long planId = 0;
            try
            {
                // Example: payload "7,42" gives separator 1, ccId 7 and planId 42. A payload with
                // no comma gives -1, so substring throws and the catch below ends the request.
                int separator = developerPayload.indexOf(",");
                ccId = Integer.parseInt(developerPayload.substring(0, separator));
                planId = Long.parseLong(developerPayload.substring(separator + 1, developerPayload.length()));

            } catch (Exception e)
            {
                // if any failure, stop the service immediately
                Logger.error(TAG, "IAP QueryInventory returned corrupt payload for sku: " + rawSku + " payload: " + developerPayload + " - Stopping", e);
                purchasing = false;
                // Returning here skips block(), so the worker thread moves straight on to the next
                // queued intent.
                return;
            }

            Date purchaseDate = new Date(purchaseTime);
            Integer coachingCardId = ccId;
            // planId is used directly as milliseconds since the epoch for the servableUntil date.
            Date servableUntil = new Date(planId);


            try
            {
                // If encoding fails, the unencoded token is sent.
                rawPurchaseToken = ByteEncoder.encode(rawPurchaseToken.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e1)
            {
                e1.printStackTrace();
            }

            // The first argument is always true for this call.
            Webservice.verifyTrainingPlanPurchase(true, PromoRequestBuilder.createTrainingPlanPurchaseRequest(rawPurchaseToken, purchaseDate, coachingCardId, servableUntil), new WebserviceCallback()
            {
                @Override
                public void onSuccess(int httpStatusCode, Object dataObject)
                {
                    if (httpStatusCode == 200 && dataObject != null && dataObject instanceof PurchaseTrainingPlanResponse)
                    {
                        PurchaseTrainingPlanResponse purchaseTrainingPlanResponse = (PurchaseTrainingPlanResponse) dataObject;
                        int result = purchaseTrainingPlanResponse.getStatus();
                        boolean success = result == 0;
                        // Status 0 means verified and 3 means the quota was reached; any other
                        // status is treated as a failure.
                        boolean quotaReached = result == 3;
                        if (success)
                        {
                            // consume the verified purchase
                            String[] skus = AppConstants.TrainingPlanPackages.getTrainingPlanPackageNames(getApplicationContext());
                            String licensingKey = ApplicationStatus.getInstance().getProjectConfiguration().getLicensingKey();
                            // A temporary BillingHelper is started, used once to consume the
                            // verified sku and then disposed.
                            BillingHelper bh = new BillingHelper(skus, licensingKey, true, false);
                            bh.start(getApplicationContext());
                            bh.consumePurchase(rawSku);
                            bh.dispose();

                            purchasing = false;

                            // request a sync of the training plan details
                            SyncService.start(getApplicationContext(),
                                    TrainingPlanSyncServices.TrainingPlanDetailsSyncService.class);
                        }
                        else if (!quotaReached)
                        {
                            // result 3 (quota reached) is not reported as an error
                            onError(result, new Exception("Server verification response code failed: " + result), null);
                        }

                        // Sent after success, after a quota result and after the error path just
                        // above; in every case status is true only when the server status was 0.
                        final Intent intent = new Intent();
                        intent.setAction("actionVerifiedFromDradatro");
                        intent.putExtra("status", success);
                        intent.putExtra("trainingPlanSku", rawSku);
                        intent.putExtra("quotaReached", quotaReached);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        // Releases the worker thread waiting in block(); opening the lock a second
                        // time after onError has no further effect.
                        verificationLock.open();
                    }
                    else
                    {
                        // Non-200 or unexpected responses go to onError, which logs and opens the
                        // lock but sends no broadcast.
                        onError(httpStatusCode, new Exception("Server http status failed"), null);
                    }
                }

                @Override
                public void onError(int statusCode, Exception exception, String errorMessage)
                {
                    Logger.error(TAG, "Billing::purchaseTrainingPlan result: onError!", exception);
                    verificationLock.open();
                }
            });

            // block() has no timeout, so the worker thread waits until one of the callbacks opens
            // the lock. IntentService handles intents one at a time, so queued purchases are
            // verified one after another.
            verificationLock.block();
        }
        else
        {
            // Reached when a flag is missing, the user is logged out or the payload is empty;
            // purchasing stays true on this path.
            Logger.error(TAG, "Billing::Service could not process purchase: " + rawSku);
        }
    }
}
