/*
 * Synchronizes the user's run sessions with the server through one or more paged requests.
 * handleSync checks the login, reads the manualSync and doLogin extras and calls syncSessions.
 * Only the first request carries the local new, deleted and unsynced sessions; each later request
 * asks for the next page, starting at the stored lastV3SessionSyncUntil. syncCallback stores every
 * response and calls syncSessions again while the server reports more items. On completion it
 * records the local sync time, hands off to the geotagged photo handler, starts the follow-up
 * services and reports finished.
 */
package com.dradatro.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionUploadRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.SyncSessionResponse;

import com.dradatro.android.common.compuware.CompuwareLog;
import com.dradatro.android.common.util.DeviceUtil;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.common.util.log.Logger;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.SyncErrorData;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.notification.googleNow.GoogleNowCardUpdateService;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callback.WebserviceCallback;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionSyncService extends SyncService.SyncHandler {
    /**
     * Unterstützte Aktivitäten pro Request bei der Synchronisierung
     */
    private static final int defaultMaxItems = DeviceUtil.getModel().toLowerCase().contains("gt-910") || DeviceUtil.getModel().toLowerCase().contains("gt-i819") ? 25 : 50;

    SyncService.SyncCallback callback;
    Context context;
    /**
     * True only between handleSync and the first syncSessions call; it marks the request that
     * uploads local changes.
     */
    private boolean syncing;
    private boolean manualSync;
    private boolean doLogin = true;

    /**
     * syncSessions can raise this for a single run, and handleSync resets it.
     */
    private int maxItems = SessionSyncService.defaultMaxItems;
    private int syncCount;

    private AtomicInteger attemptCount = new AtomicInteger(0);

    private int requestCount = 0;

    private final WebserviceCallback syncCallback = new WebserviceCallback() {

        @Override
        public void onError(int errorCode, Exception exception, String message) {
            Logger.error("SyncSessionsService", "onError while syncing: " + errorCode + " " + message, exception);
            // Posted sticky, so subscribers that register later still receive the last error.
            EventBus.getDefault().postSticky(new SyncErrorData(errorCode, exception, message));

            if (SessionSyncService.this.manualSync) {
                final int statusCode = errorCode;
                // The toast is posted through handler, which runs it on the Looper thread of the
                // thread that created this handler instance.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // -500: no internet connection
                        if (statusCode == -500) {
                            Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, R.string.activities_not_synced, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            callback.onFinished();
        }

        @Override
        public void onSuccess(int statusCode, Object response) {
            if (response != null && response instanceof SyncSessionResponse) {
                SyncSessionResponse resp = (SyncSessionResponse) response;
                // The response is stored before the next page is requested; syncSessions reads the
                // lastV3SessionSyncUntil value that is set just below.
                SessionDatabase.getInstance(context).storeSyncSessionResponse(resp, ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get(), false);

                long lastSyncedUntil = resp.getSyncedUntil();
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().lastV3SessionSyncUntil.set(lastSyncedUntil);

                // A missing moreItemsAvailable value is treated as the end of the sync.
                boolean syncCompleted = resp.getMoreItemsAvailable() == null ? true : !resp.getMoreItemsAvailable().booleanValue();
                if (syncCompleted) {
                    long test = System.currentTimeMillis();
                    ViewModel.getInstance().getSettingsViewModel().getUserSettings().lastV3SessionSyncAtLocalTime.set(test);
                    finish();
                } else {
                    // Requests the next page. syncing is already false, so no local sessions are
                    // sent again and doLogin is turned off.
                    syncSessions();
                }

            } else {
                Logger.error("SyncSessionsService", "onSuccess, response is null || no instanceOf");
                finish();
            }
        }

        // Starts the geotagged photo handler through SyncService.finishHandler, then the Google
        // Now card update service, then the fitness sync if Google Fit is connected and the user
        // is logged in. The context is cleared only after all of these have used it.
        private void finish() {
            SyncService.finishHandler(context, GeotaggedPhotoSyncService.class);

            Intent intent = new Intent(context, GoogleNowCardUpdateService.class);
            context.startService(intent);

            boolean isFitnessActive = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isGoogleFitApiConnected.get();
            if (isFitnessActive && DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
                Intent fitnessSyncIntent = new Intent(context, FitnessApiSyncSessionService.class);
                context.startService(fitnessSyncIntent);
            }

            context = null;
            callback.onFinished();
            callback = null;
        }
    };

    private Handler handler;

    {
        // A Handler made with no arguments attaches to the Looper of the thread that constructs
        // this object, so that thread must have one.
        handler = new Handler();
    }

    @Override
    public final void handleSync(Intent intent, Context context, SyncService.SyncCallback callback) {
        this.context = context;
        this.callback = callback;

        try {
            if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
                Logger.warn("SyncSessionsService", "user is not logged in!");
                callback.onFinished();

            } else {

                // Reset on every run because an earlier run may have raised it for a large upload.
                maxItems = SessionSyncService.defaultMaxItems;

                syncing = true;
                // Without an intent the sync is treated as automatic and logs in.
                if (intent == null) {
                    manualSync = false;
                    doLogin = true;
                } else {
                    manualSync = intent.getBooleanExtra("manualSync", false);
                    doLogin = intent.getBooleanExtra("doLogin", true);
                }

                syncCount = 0;
                syncSessions();
            }
        } catch (Exception ex) {
            // An exception while starting is reported as a crash, and onFinished is still called
            // so the caller is released.
            Logger.error("SyncSessionsService", "Exception while handling intent (sync)", ex);
            CompuwareLog.reportError("Sync.Crash", new Throwable("doSync count: 0", ex));
            callback.onFinished();
        }
    }

    private void syncSessions() {
        try {
            List<RunSessionUploadRequest> sessions = null;
            List<RunSessionUploadRequest> deletedSessions = null;
            List<RunSessionUploadRequest> unSyncedSessions = null;
            // Only the first request of a run reads local changes: sessions to upload, deleted
            // sessions, and sessions not synced since the last local sync time.
            if (syncing) {
                syncing = false;

                long userId = ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
                sessions = SessionDatabase.getInstance(context).getSessionsToUpload(userId);
                deletedSessions = SessionDatabase.getInstance(context).getDeletedSessions(userId);
                long lastSyncedAt = ViewModel.getInstance().getSettingsViewModel().getUserSettings().lastV3SessionSyncAtLocalTime.get();
                unSyncedSessions = SessionDatabase.getInstance(context).getUnsyncedSessions(userId, lastSyncedAt);

                int newSessions = sessions == null ? 0 : sessions.size();
                int deletes = deletedSessions == null ? 0 : deletedSessions.size();
                int unSynced = unSyncedSessions == null ? 0 : unSyncedSessions.size();
                int size = newSessions + deletes + unSynced;
                // Example: with a page size of 50 and 40 new, 5 deleted and 10 unsynced sessions,
                // size is 55. maxItems then becomes 40 + 5 + 10 = 55, where the 10 is a fixed
                // margin and not the unsynced count.
                if (size > maxItems) {
                    this.maxItems = newSessions + deletes + 10;
                }
            } else {
                doLogin = false;
            }

            // On later pages this value was just updated from the previous response, so each
            // request continues where the last one ended.
            long syncSessionsUntil = ViewModel.getInstance().getSettingsViewModel().getUserSettings().lastV3SessionSyncUntil.get();
            Webservice.syncSessions(PromoRequestBuilder.buildSyncSessionsRequest(null, null, null, null, null, null, syncSessionsUntil, maxItems, deletedSessions, unSyncedSessions, sessions), doLogin, syncCallback);

            // Counts the requests sent in this run; the count is used only in the crash report
            // below.
            syncCount++;
        } catch (Error e) {
            // Errors, as opposed to Exceptions, are reported with the number of requests already
            // sent and then rethrown.
            CompuwareLog.reportError("Sync.Crash", new Throwable("doSync count: " + syncCount, e));
            throw e;
        }
    }
}
