/*
 * Deletes all Google Fit data and sessions within a time range when started by an intent. The
 * range comes from two long extras when both are present; otherwise it runs from a fixed early
 * calendar date up to now. Once the request is built, a GoogleApiClient with the History API and
 * read-write scopes is connected. The delete runs in onConnected, and the client is disconnected
 * when the result arrives or the connection is suspended.
 */
package com.dradatro.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.dradatro.android.common.compuware.CompuwareLog;
import com.dradatro.android.common.util.log.LogFacade;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class FitnessApiDeleteService extends IntentService{

    /**
     * Kept in a field so the callbacks can issue the delete through it and then disconnect it.
     */
    private GoogleApiClient fitnessClient = null;

    public FitnessApiDeleteService() {
        super("FitnessApiDeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogFacade.info("FitnessApiDeleteService", "Session delete service");
        DataDeleteRequest deleteRequest = null;
        try {
            // Both extras must be present; if only one is present, the full-range branch is used
            // instead.
            if (intent.hasExtra("fitness_api_delete_start_time") && intent.hasExtra("fitness_api_delete_end_time")) {
                // The default of 0 is never used here, because both extras were checked above.
                long sTime = intent.getLongExtra("fitness_api_delete_start_time", 0);
                long eTime = intent.getLongExtra("fitness_api_delete_end_time", 0);
                deleteRequest = new DataDeleteRequest.Builder()
                        .setTimeInterval(sTime, eTime, TimeUnit.MILLISECONDS)
                        .deleteAllData()
                        .deleteAllSessions()
                        .build();
            } else {
                // A fixed start early in the epoch, so the request covers essentially all stored
                // history up to now.
                Calendar cal = new GregorianCalendar(1970, 3, 3);
                long startTime = cal.getTimeInMillis();
                long endTime = System.currentTimeMillis();
                deleteRequest = new DataDeleteRequest.Builder()
                        .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                        .deleteAllData()
                        .deleteAllSessions()
                        .build();
            }
        } catch (Exception ex) {
            // A failure while building the request is logged and reported; deleteRequest stays
            // null, so no client is created.
            LogFacade.warn("FitnessApiDeleteService", "Could not delete session", ex);
            CompuwareLog.reportError("Google.Fit.Delete.Error", ex);
        }

        if (deleteRequest != null) {

            // A final copy is needed so the anonymous callback can use the request.
            final DataDeleteRequest deleteRequestFinal = deleteRequest;

            fitnessClient = new GoogleApiClient.Builder(this).addApi(Fitness.HISTORY_API)
                    .useDefaultAccount()
                    .addScope(Fitness.SCOPE_ACTIVITY_READ_WRITE)
                    .addScope(Fitness.SCOPE_BODY_READ_WRITE)
                    .addScope(Fitness.SCOPE_LOCATION_READ_WRITE)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            LogFacade.info("FitnessApiDeleteService", "Connected!!!");

                            Fitness.HistoryApi.deleteData(fitnessClient, deleteRequestFinal).setResultCallback(new ResultCallback() {
                                @Override
                                public void onResult(Result result) {
                                    // The generic result is cast to Status. Success or failure is
                                    // only logged, and the client is disconnected in both cases.
                                    if ((((Status) result).isSuccess())) {
                                        LogFacade.debug("FitnessApiDeleteService", "Sessions deleted");
                                    } else {
                                        LogFacade.debug("FitnessApiDeleteService", "Sessions not deleted");
                                    }
                                    fitnessClient.disconnect();
                                }
                            });
                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                            if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                LogFacade.info("FitnessApiDeleteService", "Connection lost.  Cause: Network Lost.");
                            } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                LogFacade.info("FitnessApiDeleteService", "Connection lost.  Reason: Service Disconnected");
                            }

                            fitnessClient.disconnect();
                        }
                    }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            // Only the error code and result are logged here; the client is not
                            // disconnected in this path.
                            LogFacade.info("FitnessApiDeleteService", "Connection failed.  Reason: " + connectionResult.getErrorCode() + connectionResult.toString());
                        }
                    }).build();

            // connect returns without waiting, so onHandleIntent can finish before onConnected
            // runs, and the delete completes asynchronously.
            fitnessClient.connect();
        }
    }
}
