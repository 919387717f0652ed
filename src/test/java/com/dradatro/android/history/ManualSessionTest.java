/*
 * Robolectric tests for the manual session form. Each test opens AddManualSessionActivity, fills
 * its fields by view id, presses save and reads the results back from the sessions content
 * provider. Tests cover a stored valid entry, refused entries, a sport with no distance, and an
 * existing indoor session that the form completes in place.
 */
package com.dradatro.android.history;

import static com.dradatro.android.AppTestHost.idle;
import static com.dradatro.android.AppTestHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dradatro.android.activities.bolt.AddManualSessionActivity;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.SyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Adding a session by hand and completing a new indoor workout: what the form accepts, what it
 * refuses, and what it stores.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualSessionTest {

    @Before
    public void setUp() {
        // The user id is set to 7 before each test; the indoor test writes the same id into the
        // row it inserts itself.
        user().id.set(7L);
    }

    private static AddManualSessionActivity open(Intent intent) {
        // setup() drives the activity through its start-up lifecycle, so its views exist and can
        // be filled before get() returns it.
        return Robolectric.buildActivity(AddManualSessionActivity.class, intent).setup().get();
    }

    private static void type(AddManualSessionActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void save(AddManualSessionActivity activity) {
        activity.findViewById(R.id.activity_add_manual_session_save).performClick();
        // idle() runs after the click so that no assertion reads the store or the activity state
        // before the save work has run.
        idle();
    }

    private static Cursor sessions() {
        // Passing null for projection, selection and sort returns every column of every session
        // row; callers move and close the cursor themselves.
        return RuntimeEnvironment.getApplication().getContentResolver().query(DradatroContentProvider.sessionsUri, null, null, null, null);
    }

    @Test
    public void aValidEntryIsStoredAndSynced() {
        AddManualSessionActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AddManualSessionActivity.class));
        type(activity, R.id.fragment_add_manual_session_duration_minutes, "45");
        type(activity, R.id.fragment_add_manual_session_duration_seconds, "30");
        type(activity, R.id.fragment_add_manual_session_distance, "15.5");
        type(activity, R.id.fragment_add_manual_session_calories, "600");
        save(activity);

        Cursor cursor = sessions();
        assertTrue(cursor.moveToFirst());
        // No sport is picked in this test, so 4 is whatever the form stores for its default
        // spinner selection.
        assertEquals(4, cursor.getInt(cursor.getColumnIndex("sportType")));
        // 45 minutes and 30 seconds is 2730 seconds, stored as 2730000 milliseconds.
        assertEquals(2730000L, cursor.getLong(cursor.getColumnIndex("runtime")));
        // The 15.5 typed in the distance field is stored multiplied by a thousand, as 15500.
        assertEquals(15500, cursor.getInt(cursor.getColumnIndex("distance")));
        assertEquals(600, cursor.getInt(cursor.getColumnIndex("calories")));
        assertEquals(3, cursor.getInt(cursor.getColumnIndex("workoutType")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("isComplete")));
        // 15.5 km in 45:30
        assertEquals(20.44f, cursor.getFloat(cursor.getColumnIndex("avgSpeed")), 0.01f);
        cursor.close();
        assertTrue(activity.isFinishing());
        // getNextStartedService() yields the next recorded start intent, or null if none was
        // started, in which case the next line fails.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
    }

    @Test
    public void entriesWithoutTimeEndingLaterOrTooFastAreRefused() {
        AddManualSessionActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AddManualSessionActivity.class));
        // An empty form is refused first, and the error is shown on the hours field.
        save(activity);
        assertNotNull(((EditText) activity.findViewById(R.id.fragment_add_manual_session_duration_hours)).getError());

        // the form starts an hour ago, so two hours end in the future
        type(activity, R.id.fragment_add_manual_session_duration_hours, "2");
        save(activity);
        assertNotNull(((android.widget.TextView) activity.findViewById(R.id.fragment_add_manual_session_date)).getError());

        // 30 km in 10 min is faster than a mountain bike goes
        type(activity, R.id.fragment_add_manual_session_duration_hours, "0");
        type(activity, R.id.fragment_add_manual_session_duration_minutes, "10");
        type(activity, R.id.fragment_add_manual_session_distance, "30");
        // 30 km in 10 minutes works out to 180 km/h, and that speed is refused with the error on
        // the distance field.
        save(activity);
        assertNotNull(((EditText) activity.findViewById(R.id.fragment_add_manual_session_distance)).getError());

        // None of the three refused saves wrote a row, and the form stays open for corrections.
        assertEquals(0, sessions().getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sportsWithoutDistanceStoreNone() {
        AddManualSessionActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AddManualSessionActivity.class));
        Spinner sports = (Spinner) activity.findViewById(R.id.fragment_add_manual_session_sport_type);
        // yoga
        for (int i = 0; i < sports.getCount(); i++) {
            // Spinner items are display names, so the loop compares each item with the name of
            // sport type 26; the loop has no break, so the last match wins.
            if (SportTypes.getTypeName(activity, 26).equals(sports.getItemAtPosition(i))) {
                sports.setSelection(i);
            }
        }
        // idle() lets the selection callback run before the test checks the distance container's
        // visibility.
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_add_manual_session_distance_container).getVisibility());
        type(activity, R.id.fragment_add_manual_session_duration_minutes, "45");
        // A distance is typed into the hidden field anyway, to show that it is dropped and 0 is
        // stored.
        type(activity, R.id.fragment_add_manual_session_distance, "5");
        save(activity);

        Cursor cursor = sessions();
        assertTrue(cursor.moveToFirst());
        assertEquals(26, cursor.getInt(cursor.getColumnIndex("sportType")));
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("distance")));
        cursor.close();
    }

    @Test
    public void aNewIndoorWorkoutIsCompletedInPlace() {
        ContentValues values = new ContentValues();
        values.put("userId", 7L);
        values.put("sportType", 23);
        values.put("workoutType", 1);
        // The session starts an hour ago and runs 1800000 ms, which is 30 minutes.
        values.put("startTime", System.currentTimeMillis() - 3600000L);
        values.put("runtime", 1800000L);
        // The URI returned by insert is parsed as a plain integer id, so the provider's insert
        // result must be just the new row's number.
        int sessionId = Integer.parseInt(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(DradatroContentProvider.sessionsUri, values).toString());

        // as the session save task opens it for an indoor sport
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddManualSessionActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("isNewIndoor", true);
        AddManualSessionActivity activity = open(intent);
        // The stored 1800000 ms is prefilled as 30 minutes.
        assertEquals("30", ((EditText) activity.findViewById(R.id.fragment_add_manual_session_duration_minutes)).getText().toString());
        type(activity, R.id.fragment_add_manual_session_distance, "5");
        save(activity);

        Cursor cursor = sessions();
        // A single row proves that the save updated the inserted session and did not add a new
        // one.
        assertEquals(1, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals(5000, cursor.getInt(cursor.getColumnIndex("distance")));
        // workoutType keeps the inserted 1, not the 3 that a fresh manual entry stores.
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("workoutType")));
        assertTrue(cursor.getLong(cursor.getColumnIndex("updatedAt")) > 0);
        assertNull(cursor.getString(cursor.getColumnIndex("note")));
        cursor.close();
    }
}
