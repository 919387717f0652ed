/*
 * Each test logs in, stores rides and starts syncs the way the app's own screens do, then polls
 * with AppTestHost.waitFor until the asynchronous answer lands, because the webservice calls and
 * services finish off the test thread. The assertions then check the local session database, the
 * stub server's records, the app settings or the latest toast. The ServerHost rule gives every
 * test a fresh server and a logged-out user. State shared across the calls lives in the settings
 * view model and in the static access token on Webservice.
 */
package com.dradatro.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionUploadRequest;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.voicefeedback.VoiceFeedbackDownloadManager;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.SessionSyncService;
import com.dradatro.android.service.SyncService;
import com.dradatro.android.util.async.ReverseGeocodeTask;
import com.dradatro.android.viewmodel.DradatroAppSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * The app's server calls as the app makes them, against the server replacement on a free port:
 * the settings at start, session sync both ways, the voice feedback download and reverse
 * geocoding, and the error answers the sync handles (live tracking: ServerLiveTrackingTest; route
 * sync: maps/MapsJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * JUnit runs the rule's before() ahead of each test and its after() behind it. after() skips
     * stopping the server when a test already did so through stopServer.
     */
    @Rule
    public final ServerHost host = new ServerHost();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same settings object that ServerHost resets and that logIn fills, so storeRide
     * must run after logIn to store a real user id.
     */
    private final User user = host.user;

    /** A finished ride of the logged-in user, stored as the app stores it. */
    private int storeRide(long startTime) {
        ContentValues values = new ContentValues();
        values.put("userId", user.id.get());
        values.put("sportType", 4);
        values.put("distance", 21000);
        values.put("runtime", 3600000L);
        values.put("startTime", startTime);
        values.put("endTime", startTime + 3600000L);
        values.put("workoutType", 1);
        values.put("isComplete", 1);
        values.put("tracesLoaded", 1);
        // Integer.parseInt on the whole URI string only works if the provider answers the insert
        // with a URI that is just the new row id; any other form throws NumberFormatException.
        return Integer.parseInt(app.getContentResolver().insert(DradatroContentProvider.sessionsUri, values).toString());
    }

    private int serverIdOf(int sessionId) {
        Cursor cursor = app.getContentResolver().query(DradatroContentProvider.getSessionUri(sessionId), null, null, null, null);
        try {
            // Returns -1 when no row exists, and the callers only accept values above zero. So a
            // missing row and a ride the server has not numbered both read as not synced.
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("serverSessionId")) : -1;
        } finally {
            cursor.close();
        }
    }

    private boolean storedLocally(int serverSessionId) {
        // Looks up the local row for a server session id; null means no local copy.
        return SessionDatabase.getInstance(app).getSessionId(serverSessionId) != null;
    }

    /** The history's pull to refresh: a manual session sync, run by the sync service. */
    private void syncSessionsByHand() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("manualSync", true);
        SyncService.startSync(app, SessionSyncService.class, bundle);
        // startSync may leave other started intents in the queue, so this loop discards them until
        // it reaches the SyncService intent that carries manualSync.
        Intent sync = shadowOf(app).getNextStartedService();
        while (!(SyncService.class.getName().equals(sync.getComponent().getClassName()) && sync.getBooleanExtra("manualSync", false))) {
            sync = shadowOf(app).getNextStartedService();
        }
        // Robolectric does not run started services by itself, so the test builds the service from
        // the captured intent and calls startCommand by hand.
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
    }

    /** Another device of the same user sends its changes with the same sync call. */
    private void syncFromAnotherDevice(List<RunSessionUploadRequest> deleted, List<RunSessionUploadRequest> created) throws Exception {
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read.
        final boolean[] done = new boolean[1];
        Webservice.syncSessions(PromoRequestBuilder.buildSyncSessionsRequest(null, null, null, null, null, null, 0L, 50, deleted, null, created), true,
                new ServerHost.Answer() {
                    @Override
                    public void onSuccess(int status, Object response) {
                        done[0] = true;
                    }
                });
        // Answer ignores errors, so a failed call shows up only as this wait timing out.
        AppTestHost.waitFor(() -> done[0], 100);
    }

    @Test
    public void theStartLoadsTheServersSettingsAndLogsInWithTheStoredLogin() throws Exception {
        DradatroAppSettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings();
        // Zeroing the timeout first means the wait below passes only once the server's value of
        // 30000 has been written.
        settings.gpsLostTimeout.set(0);
        host.logIn("ann@example.org");
        AppTestHost.waitFor(() -> settings.gpsLostTimeout.get() == 30000, 100);
        assertEquals(100, settings.liveTrackingMaxLocations.get().intValue());
        assertEquals(Boolean.TRUE, settings.autoPauseAllowed.get());
    }

    @Test
    public void sessionSyncSendsNewRidesAndTakesThoseOfOtherDevicesAndTheirDeletions() throws Exception {
        host.logIn("bob@example.org");
        // The ride starts a day ago, and it is stored after login so it carries the logged-in
        // user's id.
        int ride = storeRide(System.currentTimeMillis() - 86400000L);
        RunSessionUploadRequest elsewhere = new RunSessionUploadRequest();
        elsewhere.setSportTypeId(4);
        elsewhere.setStartTime(System.currentTimeMillis() - 2 * 86400000L);
        elsewhere.setEndTime(elsewhere.getStartTime() + 1800000L);
        elsewhere.setDuration(1800000);
        elsewhere.setDistance(9000);
        // The other device's ride is sent before the app syncs, which is why the server gives it
        // number 1.
        syncFromAnotherDevice(null, Collections.singletonList(elsewhere));

        syncSessionsByHand();
        AppTestHost.waitFor(() -> serverIdOf(ride) > 0, 100);
        assertNotNull(host.server.getSession(serverIdOf(ride)));
        // the other device's ride came first: the server numbered it 1
        AppTestHost.waitFor(() -> storedLocally(1), 100);

        RunSessionUploadRequest deletion = new RunSessionUploadRequest();
        // Marking a session as deleted needs only its server id.
        deletion.setId(1);
        syncFromAnotherDevice(Collections.singletonList(deletion), null);
        syncSessionsByHand();
        AppTestHost.waitFor(() -> !storedLocally(1), 100);
        // The deletion of session 1 must leave the app's own ride in place.
        assertTrue(storedLocally(serverIdOf(ride)));
    }

    @Test
    public void aVoicePackIsDownloadedAndUnpackedAndAMissingOneIsAnError() throws Exception {
        // Registers a "de" pack, version 2, holding one file; no "fr" pack is registered, so the
        // second download fails.
        host.server.getVoicePacks().put("de", 2, Collections.singletonMap("km_1.mp3", "one kilometre".getBytes(StandardCharsets.UTF_8)));
        // The slot holds the unpack directory path (a String) on success or the status (an
        // Integer) on error, so one callback serves both downloads and instanceof tells the
        // outcomes apart.
        final Object[] result = new Object[1];
        ServerHost.Answer answer = new ServerHost.Answer() {
            @Override
            public void onSuccess(int status, Object response) {
                result[0] = response;
            }

            @Override
            public void onError(int status, Exception e, String response) {
                result[0] = status;
            }
        };
        new VoiceFeedbackDownloadManager(app, answer).downloadLanguage("German", 2, 1, "de");
        AppTestHost.waitFor(() -> result[0] != null, 100);
        // The success response is used as the directory that holds the unpacked files.
        assertEquals("one kilometre", new String(Files.readAllBytes(new File((String) result[0], "km_1.mp3").toPath()), StandardCharsets.UTF_8));

        // Clearing the slot stops the next wait from passing on the first download's result.
        result[0] = null;
        new VoiceFeedbackDownloadManager(app, answer).downloadLanguage("French", 1, 1, "fr");
        AppTestHost.waitFor(() -> result[0] != null, 100);
        assertTrue(result[0] instanceof Integer);
    }

    @Test
    public void reverseGeocodingNamesTheNearestTownOrNone() throws Exception {
        final String[] found = new String[2];
        // The loop variable of an enhanced for is effectively final, so the listener can capture
        // i. Case 0 is near Linz, and case 1 is an open-sea point with no town.
        for (final int i : new int[]{0, 1}) {
            ReverseGeocodeTask task = new ReverseGeocodeTask(app, i == 0 ? 48.31 : 40.0, i == 0 ? 14.29 : -30.0);
            task.setListener(new ReverseGeocodeTask.AddressListener() {
                @Override
                public void onAddress(String address) {
                    found[i] = address;
                }

                @Override
                public void onNoAddress() {
                    // An empty string marks "no address", so null can still mean "not answered
                    // yet".
                    found[i] = "";
                }
            });
            task.execute();
            AppTestHost.waitFor(() -> found[i] != null, 100);
        }
        assertEquals("Linz", found[0]);
        assertEquals("", found[1]);
    }

    @Test
    public void syncLogsInAgainOnAnExpiredTokenAndTellsOfServerErrorsAndNoConnection() throws Exception {
        host.logIn("eve@example.org");
        int ride = storeRide(System.currentTimeMillis() - 3600000L);
        // 401: the stored login gets a new token and the call is sent again
        Webservice.setAccessToken("expired");
        syncSessionsByHand();
        AppTestHost.waitFor(() -> serverIdOf(ride) > 0, 100);
        // A changed token shows the stored login was used to fetch a new one before the sync
        // succeeded.
        assertFalse("expired".equals(Webservice.getAccessToken()));

        // With the outage set, the server answers with status 500, and the sync reports it with
        // the not-synced toast.
        host.server.setOutage(500);
        syncSessionsByHand();
        AppTestHost.waitFor(() -> app.getString(R.string.activities_not_synced).equals(ShadowToast.getTextOfLatestToast()), 100);

        // Stopping the server leaves nothing listening on the port, so the sync hits a connection
        // failure and shows the no-connection toast instead.
        host.stopServer();
        syncSessionsByHand();
        AppTestHost.waitFor(() -> app.getString(R.string.no_internet_connection).equals(ShadowToast.getTextOfLatestToast()), 100);
    }
}
