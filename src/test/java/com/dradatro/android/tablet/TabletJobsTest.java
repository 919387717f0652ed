/*
 * Integration tests of the tablet history screens, run on a landscape tablet configuration. Each
 * test stores sessions through TabletHistoryHost and opens the history. It then fetches the pane
 * fragments by tag and waits for their views to fill. The tests check three areas. The first is
 * the preview of the newest session and how it expands and collapses. The second is the calendar:
 * month title, session count, summary distance, the dialog for a day with two sessions, and the
 * snap after a scroll with its month events. The third is the map's markers and camera. tapDay and
 * markerAt are also used by TabletRulesTest.
 */
package com.dradatro.android.tablet;

import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.tablet.events.MonthChangedEvent;
import com.dradatro.android.tablet.events.MonthSelectedEvent;
import com.dradatro.android.tablet.fragments.SessionCalendarFragment;
import com.dradatro.android.tablet.fragments.SessionPreviewFragment;
import com.dradatro.android.tablet.fragments.TabletBoltMapFragment;
import com.dradatro.android.tablet.fragments.TabletHistoryFragment;
import com.dradatro.android.tablet.ui.CalendarWeekView;
import com.dradatro.android.util.WorkoutResourceMapper;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The tablet screens as the app reaches them: the history section of the navigator on a tablet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class TabletJobsTest {

    /**
     * Three points; the camera assertions expect a centre inside latitude 47.50 to 47.55 and
     * longitude 13.00 to 13.03.
     */
    private static final double[][] TRACE = { { 47.50, 13.00 }, { 47.52, 13.03 }, { 47.55, 13.02 } };

    /**
     * JUnit builds a new instance per test, so the host's resets run before every test.
     */
    private final TabletHistoryHost host = new TabletHistoryHost();

    /**
     * Works on a clone, so the caller's calendar is left unchanged; it returns that day at
     * hour:00:00.000 local time.
     */
    private static long at(Calendar day, int hour) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void historyPreviewsTheNewestSessionAndExpandsBesideItsDetail() throws Exception {
        long now = System.currentTimeMillis();
        // The older session is three days back; the newest, one day back with 12000 m, must be the
        // one previewed.
        host.storeSession(now - 3 * 86400000L, 8000, 1800000L, TRACE);
        int newest = host.storeSession(now - 86400000L, 12000, 3600000L, TRACE);

        TabletHistoryFragment history = host.open();
        final SessionPreviewFragment preview = host.child("previewFragment");
        final TextView distance = (TextView) preview.getView().findViewById(R.id.fragment_tablet_session_preview_distance);
        // The preview fills its distance text only after loading.
        waitFor(() -> distance.getText().length() > 0, 50);

        // The sticky selection defaults to the newest session.
        assertEquals(newest, EventBus.getDefault().getStickyEvent(MonthSelectedEvent.class).sessionId);
        // The expected text uses the app's formatter, so locale and units match.
        assertEquals(WorkoutResourceMapper.formatDistance(12000f, host.context), distance.getText().toString());
        final ImageView snapshot = (ImageView) preview.getView().findViewById(R.id.fragment_tablet_session_preview_map);
        // The map snapshot arrives after the text.
        waitFor(() -> snapshot.getDrawable() != null, 50);

        View actions = preview.getView().findViewById(R.id.fragment_tablet_session_preview_actions);
        // A tap on the preview expands it and shows its action row.
        preview.getView().performClick();
        idleFor(400);
        assertEquals(View.VISIBLE, actions.getVisibility());

        // the navigator passes back to the history (BackPressedListener) once its own tasks are done
        history.onBackPressed();
        idleFor(400);
        // Back collapses the preview and hides its actions again.
        assertEquals(View.GONE, actions.getVisibility());
    }

    @Test
    public void calendarMarksSessionDaysAndShowsTheSelectedMonth() throws Exception {
        // Day 10 of last month gets two sessions (9:00 with 20000 m and 17:00 with 5000 m). A
        // third session today falls on another day, so two days have sessions.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        lastMonth.set(Calendar.DAY_OF_MONTH, 10);
        int morning = host.storeSession(at(lastMonth, 9), 20000, 5400000L, TRACE);
        host.storeSession(at(lastMonth, 17), 5000, 1200000L, TRACE);
        host.storeSession(System.currentTimeMillis(), 12000, 3600000L, TRACE);

        host.open();
        final SessionCalendarFragment calendar = host.child("calendarFragment");
        final ListView list = (ListView) calendar.getView().findViewById(R.id.fragment_session_calendar_list);
        final CalendarAdapter adapter = (CalendarAdapter) list.getAdapter();
        waitFor(() -> list.getChildCount() > 0 && calendar.getSessionsByDay().size() == 2, 50);

        // scroll back a month; the list settles on it
        Calendar firstOfLastMonth = (Calendar) lastMonth.clone();
        // Places the list two rows above the first week of last month.
        list.setSelection(adapter.getPositionForDate(firstOfLastMonth) - 2);
        idleFor(400);
        // setSelection reports no scroll state, so the idle state is delivered by hand.
        calendar.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idleFor(400);

        TextView title = (TextView) calendar.getView().findViewById(R.id.fragment_session_calendar_title);
        // The title follows the month the list settled on, in the default locale's "MMMM yyyy".
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(lastMonth.getTime()), title.getText().toString());
        final TextView count = (TextView) calendar.getView().findViewById(R.id.fragment_session_calendar_session_count);
        // Two sessions in that month take the plural label.
        final String expected = "2 " + host.context.getString(R.string.activity_plural);
        waitFor(() -> expected.equals(count.getText().toString()), 50);
        TextView monthDistance = (TextView) host.child("summaryFragment").getView().findViewById(R.id.fragment_tablet_session_summary_distance);
        // The month's summary adds its two sessions: 20000 + 5000 = 25000 m.
        assertEquals(WorkoutResourceMapper.formatDistance(25000f, host.context), monthDistance.getText().toString());

        // the day with two sessions asks which one to open
        Calendar tenth = Calendar.getInstance();
        // Noon of the 10th falls inside that day's week row.
        tenth.setTimeInMillis(at(lastMonth, 12));
        tapDay(list, adapter, tenth);
        DialogFragment dialog = (DialogFragment) calendar.getChildFragmentManager().findFragmentByTag("dialog-session-select");
        assertNotNull(dialog);
        ListView sessions = ((AlertDialog) dialog.getDialog()).getListView();
        assertEquals(2, sessions.getAdapter().getCount());
        // Picking row 0 must select the 9:00 session, so the dialog lists the earlier session
        // first.
        sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
        idleFor(400);
        assertEquals(morning, EventBus.getDefault().getStickyEvent(MonthSelectedEvent.class).sessionId);
    }

    /**
     * EventBus subscriber, found through its public onEvent method, that records each
     * MonthChangedEvent's month in arrival order.
     */
    public static final class Months {
        public final List<Integer> months = new ArrayList<Integer>();

        public void onEvent(MonthChangedEvent event) {
            months.add(event.month);
        }
    }

    @Test
    public void calendarFollowsEveryScrollAndSnapsToTheMonth() throws Exception {
        host.open();
        final SessionCalendarFragment calendar = host.child("calendarFragment");
        final ListView list = (ListView) calendar.getView().findViewById(R.id.fragment_session_calendar_list);
        final CalendarAdapter adapter = (CalendarAdapter) list.getAdapter();
        waitFor(() -> list.getChildCount() > 0, 50);
        TextView title = (TextView) calendar.getView().findViewById(R.id.fragment_session_calendar_title);
        Months months = new Months();
        EventBus.getDefault().register(months);

        // a scroll that ends on the first week of a month leaves the snap nothing to move
        Calendar earlier = Calendar.getInstance();
        // Five months back, the first week sits at the top with offset 0, so no snap should
        // follow.
        earlier.add(Calendar.MONTH, -5);
        earlier.set(Calendar.DAY_OF_MONTH, 1);
        list.setSelectionFromTop(adapter.getPositionForDate((Calendar) earlier.clone()), 0);
        idleFor(400);
        calendar.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The longer idle lets any snap finish before the next scroll.
        idleFor(2000);

        // the next scroll, ending a week before another month, still names that month once and
        // snaps to its first week
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -7);
        month.set(Calendar.DAY_OF_MONTH, 1);
        int firstWeek = adapter.getPositionForDate((Calendar) month.clone());
        // Ends one row above the month's first week, shifted 10 px up, so the snap has to move the
        // list.
        list.setSelectionFromTop(firstWeek - 1, -10);
        idleFor(400);
        calendar.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idleFor(2000);
        EventBus.getDefault().unregister(months);

        assertEquals(new SimpleDateFormat("MMMM yyyy").format(month.getTime()), title.getText().toString());
        // Exactly one event per scroll; the snap adds no second event for the same month.
        assertEquals(Arrays.asList(earlier.get(Calendar.MONTH), month.get(Calendar.MONTH)), months.months);
        // Child index is the adapter position minus the first visible one; top 0 means the first
        // week is aligned to the list's top.
        assertEquals(0, list.getChildAt(firstWeek - list.getFirstVisiblePosition()).getTop());
    }

    @Test
    public void mapPaneDrawsTheSelectedRoute() throws Exception {
        host.storeSession(System.currentTimeMillis(), 12000, 3600000L, TRACE);

        host.open();
        TabletBoltMapFragment map = host.child("snapshotFragment");
        final GoogleMap googleMap = ((MapView) map.getView().findViewById(R.id.fragment_tablet_bolt_map_map)).getMap();
        // Waits for the marker at the last point, then checks the first; the camera must frame the
        // route at a zoom above 10.
        waitFor(() -> markerAt(googleMap, TRACE[2]) != null, 50);

        assertNotNull(markerAt(googleMap, TRACE[0]));
        LatLng target = googleMap.getCameraPosition().target;
        assertTrue(target.latitude > 47.50 && target.latitude < 47.55);
        assertTrue(target.longitude > 13.00 && target.longitude < 13.03);
        assertTrue(googleMap.getCameraPosition().zoom > 10);
    }

    /**
     * Matches a marker within 1e-4 degrees on both axes; returns the first match, or null.
     */
    static Marker markerAt(GoogleMap map, double[] point) {
        for (Marker marker : map.getMarkers()) {
            if (Math.abs(marker.getPosition().latitude - point[0]) < 1e-4
                && Math.abs(marker.getPosition().longitude - point[1]) < 1e-4) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Taps the day's column in its visible week row.
     */
    static void tapDay(ListView list, CalendarAdapter adapter, Calendar day) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows adapter position firstVisible + i; the clone keeps the adapter's
            // calendar unchanged while weekStart is moved below.
            Calendar weekStart = (Calendar) adapter.peekWeekCalendar(list.getFirstVisiblePosition() + i).clone();
            Calendar weekEnd = (Calendar) weekStart.clone();
            weekEnd.add(Calendar.DATE, 7);
            // The day must fall in the half-open range from weekStart up to weekStart plus 7 days.
            if (!day.before(weekStart) && day.before(weekEnd)) {
                int column = 0;
                // Within one week each day has its own DAY_OF_YEAR, so stepping forward counts the
                // column.
                while (weekStart.get(Calendar.DAY_OF_YEAR) != day.get(Calendar.DAY_OF_YEAR)) {
                    weekStart.add(Calendar.DATE, 1);
                    column++;
                }
                CalendarWeekView week = (CalendarWeekView) list.getChildAt(i);
                // Taps the centre of the column: column 2 of a 700 px row gives x = 2.5 * 100 =
                // 250.
                float x = (column + 0.5f) * week.getWidth() / 7f;
                float y = week.getHeight() / 2f;
                // A down and an up at the same point, 10 ms apart, make one tap.
                week.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                week.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
                idleFor(400);
                return;
            }
        }
        // Fails the test when no visible week holds the day.
        throw new AssertionError("day not visible");
    }
}
