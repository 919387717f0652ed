/*
 * Exercises the app's session content provider through the application's content resolver, with
 * user 7 set before each test. Helpers insert complete sessions with a distance, runtime and start
 * time, and count cursors while closing them. The tests cover filtering by user and the summary
 * row, and a single session joined to its route. They also cover photos joined to their session's
 * server id, which URIs notify observers, update and delete by id, and the transaction URI, whose
 * first selection argument carries a command.
 */
package com.dradatro.android.history;

import static com.dradatro.android.AppTestHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dradatro.android.contentProvider.DradatroContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session store behind the history, the detail and the statistics, as the app's content
 * provider serves it.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionProviderTest {

    /**
     * Taken from the Robolectric application in each setUp; its shadow records the notified URIs
     * that notified() reads.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        user().id.set(7L);
    }

    /**
     * Returns the new row id, parsed from the full text of the URI the insert returns;
     * Long.parseLong throws unless that text is a plain number.
     */
    private long insertSession(Uri uri, long userId, int distance, long runtime, long startTime) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("sportType", 4);
        values.put("distance", distance);
        values.put("runtime", runtime);
        values.put("startTime", startTime);
        values.put("isComplete", 1);
        return Long.parseLong(resolver.insert(uri, values).toString());
    }

    /**
     * Closes the cursor after reading its count, so the one-line assertions leave no cursor open.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void queriesServeTheLoggedInUserOnly() {
        // Two sessions for user 7 (12000 and 8000 distance, 3600000 and 1800000 runtime, start
        // 2000 and 1000) and one for user 8.
        insertSession(DradatroContentProvider.sessionsUri, 7L, 12000, 3600000L, 2000L);
        insertSession(DradatroContentProvider.sessionsUri, 7L, 8000, 1800000L, 1000L);
        insertSession(DradatroContentProvider.sessionsUri, 8L, 50000, 7200000L, 500L);

        // With no selection only user 7's two rows come back; with "distance > 10000" only the
        // 12000 row does.
        assertEquals(2, count(resolver.query(DradatroContentProvider.sessionsUri, null, null, null, null)));
        assertEquals(1, count(resolver.query(DradatroContentProvider.sessionsUri, null, "distance > ?", new String[]{"10000"}, null)));
        // a selection naming the user is taken as it is
        assertEquals(1, count(resolver.query(DradatroContentProvider.sessionsUri, null, "userId = ?", new String[]{"8"}, null)));

        // The summary covers user 7 only: 12000 + 8000 = 20000 distance, 3600000 + 1800000 =
        // 5400000 runtime, and startTime 1000, the earlier of 2000 and 1000. User 8's 50000 is
        // left out.
        Cursor sums = resolver.query(DradatroContentProvider.sessionsSummaryUri, null, null, null, null);
        assertTrue(sums.moveToFirst());
        assertEquals(2, sums.getInt(sums.getColumnIndex("sessionCount")));
        assertEquals(20000L, sums.getLong(sums.getColumnIndex("sumDistance")));
        assertEquals(5400000L, sums.getLong(sums.getColumnIndex("sumRuntime")));
        assertEquals(1000L, sums.getLong(sums.getColumnIndex("startTime")));
        sums.close();
    }

    @Test
    public void oneSessionComesWithItsRouteAndPhotosWithTheirSession() {
        ContentValues route = new ContentValues();
        route.put("globalRouteId", "r-17");
        route.put("routeName", "Forest loop");
        resolver.insert(DradatroContentProvider.routesUri, route);
        ContentValues session = new ContentValues();
        session.put("userId", 7L);
        session.put("serverSessionId", 4711);
        session.put("routeId", "r-17");
        // The session points at its route by the route's global id string, not by a row id.
        int sessionId = Integer.parseInt(resolver.insert(DradatroContentProvider.sessionsUri, session).toString());
        ContentValues photo = new ContentValues();
        photo.put("internalSessionId", sessionId);
        photo.put("fileName", "summit.jpg");
        resolver.insert(DradatroContentProvider.sessionGeotagsUri, photo);

        // getSessionUri addresses one row by its id; that row comes back with the routeName column
        // of the route it names.
        Cursor cursor = resolver.query(DradatroContentProvider.getSessionUri(sessionId), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Forest loop", cursor.getString(cursor.getColumnIndex("routeName")));
        cursor.close();
        // Each photo comes back with the serverSessionId of the session its internalSessionId
        // points to, 4711 here.
        Cursor photos = resolver.query(DradatroContentProvider.sessionGeotagsServerIdUri, null, null, null, null);
        assertTrue(photos.moveToFirst());
        assertEquals(4711, photos.getInt(photos.getColumnIndex("serverSessionId")));
        assertEquals("summit.jpg", photos.getString(photos.getColumnIndex("fileName")));
        photos.close();
    }

    @Test
    public void onlyTheNotifyingUrisTellTheLists() {
        // Clearing the list first means only the changes this test makes are checked.
        shadowOf(resolver).getNotifiedUris().clear();
        // An insert through the no-notify URI does not notify that URI, yet the summary URI is
        // still notified.
        insertSession(DradatroContentProvider.sessionsNoNotifyUri, 7L, 1000, 60000L, 1L);
        assertFalse(notified(DradatroContentProvider.sessionsNoNotifyUri));
        assertTrue(notified(DradatroContentProvider.sessionsSummaryUri));
        long id = insertSession(DradatroContentProvider.sessionsUri, 7L, 1000, 60000L, 2L);
        assertTrue(notified(DradatroContentProvider.sessionsUri));

        ContentValues values = new ContentValues();
        values.put("note", "muddy");
        // Update and delete through the single-session URI each report one row changed. Afterwards
        // only the row inserted through the no-notify URI remains.
        assertEquals(1, resolver.update(DradatroContentProvider.getSessionUri((int) id), values, null, null));
        assertEquals(1, resolver.delete(DradatroContentProvider.getSessionUri((int) id), null, null));
        assertEquals(1, count(resolver.query(DradatroContentProvider.sessionsUri, null, null, null, null)));
    }

    @Test
    public void rolledBackInsertsAreGone() {
        // The transaction command rides in the first selection argument; the returned cursor is
        // not used.
        resolver.query(DradatroContentProvider.transactionUri, null, null, new String[]{"beginTransaction"}, null);
        insertSession(DradatroContentProvider.sessionsUri, 7L, 1000, 60000L, 1L);
        resolver.query(DradatroContentProvider.transactionUri, null, null, new String[]{"rollbackTransaction"}, null);
        // After the rollback the uncommitted insert is gone, so user 7 has no sessions.
        assertEquals(0, count(resolver.query(DradatroContentProvider.sessionsUri, null, null, null, null)));

        resolver.query(DradatroContentProvider.transactionUri, null, null, new String[]{"beginTransaction"}, null);
        insertSession(DradatroContentProvider.sessionsUri, 7L, 1000, 60000L, 1L);
        resolver.query(DradatroContentProvider.transactionUri, null, null, new String[]{"commitTransaction"}, null);
        // With the selection argument "rawQuery", the selection string runs as raw SQL; count(*)
        // sits in column 0 and is 1 after the commit.
        Cursor raw = resolver.query(DradatroContentProvider.sessionsUri, null, "select count(*) from session", new String[]{"rawQuery"}, null);
        assertTrue(raw.moveToFirst());
        assertEquals(1, raw.getInt(0));
        raw.close();
    }

    /**
     * True when any URI the shadow resolver recorded equals the given one. Uri equality is exact,
     * so a child URI such as a single session's would not match its parent.
     */
    private boolean notified(Uri uri) {
        for (org.robolectric.shadows.ShadowContentResolver.NotifiedUri notifiedUri : shadowOf(resolver).getNotifiedUris()) {
            if (notifiedUri.uri.equals(uri)) {
                return true;
            }
        }
        return false;
    }
}
