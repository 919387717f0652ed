/*
 * Drives the SessionDatabase singleton for one fixed user, who is set on the test host before each
 * test. A private helper records a session through the current-session view model and the
 * database, and the first two tests then check read-back, the upload list, the server's sync
 * answers and deletion. The sync test depends on its order of steps: the server copy has to be
 * matched before the delete, so that the delete only marks the row. The last test writes goal rows
 * straight into the provider's SQLite file, sets an older schema version and runs the provider's
 * onCreate again, then reads the goals back through the same database.
 */
package com.dradatro.android.coreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetails;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionUploadRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.SyncSessionResponse;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * A recorded session through the app's content provider: stored, read back, uploaded, matched
 * with the server's answer, deleted and removed by a later sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionDatabaseTest {

    /**
     * The same id is set as the logged-in user and passed to every per-user query, so counts,
     * uploads and deleted lists only see this user's sessions.
     */
    private static final long USER = 42L;
    private SessionDatabase db;

    @Before
    public void loggedInUser() {
        Context context = RuntimeEnvironment.getApplication();
        // The host's current user is set to USER so that the session the model creates and the
        // per-user queries name the same user.
        AppTestHost.user().id.set(USER);
        db = SessionDatabase.getInstance(context);
    }

    /**
     * Creates the session, adds one GPS point every 10 s and 50 m plus one heart rate sample, then
     * stores the summary. Distance and duration run to the last point, and the end time lies one
     * step after it: for 3 points that is 100 m, 20000 ms and an end of start + 30000.
     */
    private int recordSession(long start, int points) {
        CurrentSessionViewModel model = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        db.createSession(start, USER, model, false);
        // The internal id is read from the model only after createSession, which is what fills it
        // in; every point and sample is tied to it.
        int id = model.internalSessionId.get();
        for (int i = 0; i < points; i++) {
            // Elapsed time is i * 10000 ms, distance is i * 50 m and both timestamps are start + i
            // * 10000. The latitude steps by 0.001 degrees, so point 1 lies at 48.201, as checked
            // below.
            SessionGpsData gps = new SessionGpsData(i * 10000, i * 50f, start + i * 10000, start + i * 10000, 0f, 0f, id);
            gps.setLatitude(48.2f + i * 0.001f);
            gps.setLongitude(14.3f);
            db.addLocation(gps);
        }
        db.addHeartRateData(new HeartRateDataNew(130, start + 5000, 5000, 25, id));
        model.distance.set((points - 1) * 50f);
        model.duration.set((points - 1) * 10000L);
        model.setEndTime(start + points * 10000L);
        db.storeSession(model);
        return id;
    }

    @Test
    public void sessionRoundTripsThroughProviderAndSync() {
        // The server copy built further down carries this same start time, which is how it is
        // matched to the local session.
        long start = 1500000000000L;
        int id = recordSession(start, 3);

        List<SessionGpsData> trace = db.getGpsTrace(id);
        assertEquals(3, trace.size());
        assertEquals(48.201f, trace.get(1).getLatitude(), 0.0001f);
        assertEquals(1, db.getHeartRateTrace(id).size());
        assertEquals(1, db.getSessionCount(USER));

        // the new session goes up with its trace encoded
        List<RunSessionUploadRequest> uploads = db.getSessionsToUpload(USER);
        assertEquals(1, uploads.size());
        // A session that was never synced has no server id yet.
        assertNull(uploads.get(0).getId());
        // The trace travels as Base64 without line breaks; decoding it and then the trace bytes
        // must give back all three points.
        byte[] encoded = Base64.decode(uploads.get(0).getGpsData().getTrace(), Base64.NO_WRAP);
        assertEquals(3, DradatroUtils.decodeGpsTrace(encoded).size());

        // the server's copy is found again by its start time and keeps the server id
        RunSessionDetails stored = new RunSessionDetails();
        // Only the server id, start time, sport type and distance are filled in. The id 777 is
        // what the local row must take over.
        stored.setId(777);
        stored.setStartTime(start);
        stored.setSportTypeId(3);
        stored.setDistance(100);
        SyncSessionResponse answer = new SyncSessionResponse();
        answer.setSessions(Collections.singletonList(stored));
        db.storeSyncSessionResponse(answer, USER, false);
        assertEquals(Integer.valueOf(777), db.getSportSessionId(id));
        // Once the session holds a server id it is no longer offered for upload.
        assertTrue(db.getSessionsToUpload(USER).isEmpty());

        // deleting a synced session only marks it, so that the next sync deletes it on the server
        db.deleteSession(id, false);
        assertEquals(0, db.getSessionCount(USER));
        // The marked row still reports the server id, which is what the next sync needs to delete
        // the session on the server.
        assertEquals(Integer.valueOf(777), db.getDeletedSessions(USER).get(0).getId());

        SyncSessionResponse deleted = new SyncSessionResponse();
        deleted.setDeletedSessionIds(Collections.singletonList(777));
        db.storeSyncSessionResponse(deleted, USER, false);
        // When the server reports 777 as deleted, the marked row goes for good and the deleted
        // list is empty again.
        assertNull(db.getSessionSummary(id));
        assertTrue(db.getDeletedSessions(USER).isEmpty());
    }

    @Test
    public void unsyncedSessionIsRemovedAtOnce() {
        // This session never got a server id, so deleting it removes the row and its trace at once
        // instead of marking it.
        int id = recordSession(1600000000000L, 2);
        db.deleteSession(id, false);
        assertNull(db.getSessionSummary(id));
        assertTrue(db.getGpsTrace(id).isEmpty());
        assertTrue(db.getDeletedSessions(USER).isEmpty());
        // an unknown session gives nothing to race against
        assertNull(db.getDistanceAndDuration(id));
    }

    @Test
    public void ownGoalsWithoutAnAppTypeBelongToThisAppAfterAnUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        // The provider is registered under the package name plus ".contentProvider.SQLite"; its
        // database helper gives the raw file used below.
        DradatroContentProvider provider = Robolectric.setupContentProvider(DradatroContentProvider.class, context.getPackageName() + ".contentProvider.SQLite");
        // Selection for goals the user saved (isDefault = 0) that carry this app's type.
        String ownGoals = "isDefault=0 and appType=" + DradatroConfiguration.getAppType(context);
        int expected = 0;
        // files of the versions whose upgrade gives workouts their app type
        for (int version : new int[] {26, 29}) {
            SQLiteDatabase file = provider.getDbHelper().getWritableDatabase();
            // a 15 km goal the user saved before workouts had an app type
            file.execSQL("INSERT INTO workout VALUES (null, 1, 2, 15000, null, null, 0, null, 1, null);");
            file.setVersion(version);
            // the updated app opens the file again
            provider.onCreate();
            expected++;
            assertEquals(expected, db.getWorkoutTypeIds(ownGoals).size());
        }
    }
}
