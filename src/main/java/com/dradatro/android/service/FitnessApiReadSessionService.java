/*
 * Reads Google Fit sessions recorded in a time range, either to import selected sessions or to
 * list sessions with their durations. onHandleIntent builds a SessionReadRequest from the intent
 * extras, then connects a GoogleApiClient with the Sessions API and read scopes. The read is
 * issued in onConnected, and its result is handled in the callback. In import mode, each returned
 * session whose identifier is in the given list goes to GoogleFitImportHelper; otherwise a
 * GoogleFitData list with durations is posted on the default EventBus. The static syncing flag
 * stops a second intent from starting a read while one is still pending.
 */
package com.dradatro.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResult;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.GoogleFitData;
import com.dradatro.android.util.fit.GoogleFitImportHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FitnessApiReadSessionService extends IntentService {

    /**
     * Assigned for each read; the callbacks use it, and onDestroy checks it to decide whether to
     * release the syncing guard.
     */
    private GoogleApiClient fitnessClient = null;
    /**
     * Static, so it blocks overlapping reads from any instance. Every exit path must clear it: the
     * result callback, suspension, connection failure, an exception, and onDestroy when this
     * instance's client is neither connecting nor connected.
     */
    private static boolean syncing = false;

    public FitnessApiReadSessionService() {
        super("FitnessApiReadSessionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // An intent that arrives while a read is pending is dropped after a warning, not
            // queued.
            if (syncing) {
                LogFacade.warn("FitnessApiReadSessionService", "onHandleIntent, already syncing");
            } else {
                // Set before any other work, so every later failure path can clear it.
                syncing = true;

                // Both bounds default to the current time when absent, which gives an interval of
                // almost zero length.
                long startTime = intent.getLongExtra("fitness_api_extra_start_time", System.currentTimeMillis());
                long endTime = intent.getLongExtra("fitness_api_extra_end_time", System.currentTimeMillis());
                // Import mode requests location, distance, heart rate, calorie and speed data;
                // listing mode requests only the activity summary.
                final boolean isImport = intent.getBooleanExtra("fitness_api_extra_save_data", false);
                // Used in import mode to pick which of the returned sessions are imported.
                final List<String> sessionIds = intent.getStringArrayListExtra("fitness_api_extra_session_ids");

                LogFacade.info("FitnessApiReadSessionService", startTime + ", endTime: " + endTime);

                final SessionReadRequest request;
                if (isImport) {
                    // Sessions written by the two excluded packages are left out of the result in
                    // both modes.
                    request = new SessionReadRequest.Builder()
                            .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                            .read(DataType.TYPE_LOCATION_SAMPLE)
                            .read(DataType.TYPE_DISTANCE_DELTA)
                            .read(DataType.TYPE_ACTIVITY_SEGMENT)
                            .read(DataType.AGGREGATE_HEART_RATE_SUMMARY)
                            .read(DataType.AGGREGATE_ACTIVITY_SUMMARY)
                            .read(DataType.TYPE_HEART_RATE_BPM)
                            .read(DataType.TYPE_CALORIES_EXPENDED)
                            .read(DataType.TYPE_SPEED)
                            .read(DataType.AGGREGATE_SPEED_SUMMARY)
                            .excludePackage("com.dradatro.android")
                            .excludePackage("com.dradatro.android.pro2")
                            .readSessionsFromAllApps()
                            .build();
                } else {
                    request = new SessionReadRequest.Builder()
                            .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                            .read(DataType.AGGREGATE_ACTIVITY_SUMMARY)
                            .readSessionsFromAllApps()
                            .excludePackage("com.dradatro.android")
                            .excludePackage("com.dradatro.android.pro2")
                            .build();
                }

                fitnessClient = new GoogleApiClient.Builder(this).addApi(Fitness.SESSIONS_API)
                        .useDefaultAccount()
                        .addScope(Fitness.SCOPE_ACTIVITY_READ)
                        .addScope(Fitness.SCOPE_BODY_READ)
                        .addScope(Fitness.SCOPE_LOCATION_READ)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                LogFacade.info("FitnessApiReadSessionService", "Connected!!!");

                                // The read is issued only after connection, because it runs
                                // through the connected client.
                                PendingResult<SessionReadResult> result = Fitness.SessionsApi.readSession(
                                        fitnessClient, request);
                                result.setResultCallback(new ResultCallback() {
                                    @Override
                                    public void onResult(Result r) {
                                        SessionReadResult result = (SessionReadResult) r;
                                        if (result.getStatus().isSuccess()) {
                                            LogFacade.info("FitnessApiReadSessionService", "onResult session read success");
                                            List<GoogleFitData> data = new ArrayList<GoogleFitData>();
                                            if (isImport) {
                                                List<Session> sessions = result.getSessions();
                                                for (Session s : sessions) {
                                                    // The inner loop stops at the first matching
                                                    // identifier, so a session listed twice is imported
                                                    // only once.
                                                    for (String sessionId : sessionIds) {
                                                        if (sessionId.equals(s.getIdentifier())) {
                                                            GoogleFitImportHelper.importSession(FitnessApiReadSessionService.this, s, result);
                                                            break;
                                                        }
                                                    }
                                                    // Every returned session is logged, whether or not
                                                    // it was imported.
                                                    LogFacade.info("FitnessApiReadSessionService", "Read session: " + s.toString());
                                                }
                                            } else {
                                                List<Session> sessions = result.getSessions();
                                                for (Session s : sessions) {
                                                    LogFacade.info("FitnessApiReadSessionService", "Read session: " + s.toString());
                                                    // The duration comes from the session's activity
                                                    // summary data set, the only type requested in this
                                                    // mode.
                                                    long duration = GoogleFitImportHelper.getDuration(result.getDataSet(s, DataType.AGGREGATE_ACTIVITY_SUMMARY));
                                                    data.add(new GoogleFitData(s, duration));
                                                }
                                                // The list is posted even when no sessions were
                                                // returned.
                                                EventBus.getDefault().post(data);
                                            }
                                        } else {
                                            LogFacade.info("FitnessApiReadSessionService", "onResult session read no success");
                                        }
                                        LogFacade.info("FitnessApiReadSessionService", "onResult disconnect");
                                        // The client is disconnected and the guard released after
                                        // success and failure alike, which ends the read.
                                        fitnessClient.disconnect();
                                        syncing = false;
                                    }
                                });
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                    LogFacade.info("FitnessApiReadSessionService", "Connection lost.  Cause: Network Lost.");
                                } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                    LogFacade.info("FitnessApiReadSessionService", "Connection lost.  Reason: Service Disconnected");
                                }
                                LogFacade.info("FitnessApiReadSessionService", "Connection suspended");
                                // The guard is cleared on suspension, but the client itself is not
                                // disconnected in this path.
                                syncing = false;
                            }
                        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {
                                LogFacade.info("FitnessApiReadSessionService", "Connection failed.  Reason: " + connectionResult.getErrorCode());
                                // A connection failure ends the attempt, so the guard is released
                                // for the next intent.
                                syncing = false;
                            }
                        }).build();

                // connect returns at once, so onHandleIntent ends with syncing still set until one
                // of the callbacks clears it.
                fitnessClient.connect();
            }
        } catch (Exception e) {
            LogFacade.warn("FitnessApiReadSessionService", "onHandleIntent failed: " + e);
            // An exception while building the request or the client releases the guard, so later
            // intents are not blocked.
            syncing = false;
        }
    }

    @Override
    public void onDestroy() {
        LogFacade.debug("FitnessApiReadSessionService", "on destroy");
        // Releases the guard only if this instance's client is no longer connecting or connected.
        // A pending read clears it from its own callbacks.
        if (fitnessClient != null && !fitnessClient.isConnecting() && !fitnessClient.isConnected()) {
            syncing = false;
        }
        super.onDestroy();
    }
}
