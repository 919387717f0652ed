/*
 * Checks the rules the tablet history rests on. A manual session selects itself with the detail
 * pane shown, and a tap on a day without sessions leaves the selection as it was. The
 * CalendarAdapter's week arithmetic and row height are tested on their own, with no screen. The
 * month's session count label is empty at first and then singular or plural. The map's
 * tile-download mode refuses an area that is too big, starts MapTileDownloadService for the
 * visible bounds, and announces each entry and exit on EventBus.
 */
package com.dradatro.android.tablet;

import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.dradatro.android.events.ui.DownloadModeChangedEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.MapTileDownloadService;
import com.dradatro.android.tablet.events.MonthSelectedEvent;
import com.dradatro.android.tablet.events.SessionSummaryEvent;
import com.dradatro.android.tablet.fragments.SessionCalendarFragment;
import com.dradatro.android.tablet.fragments.TabletBoltMapFragment;
import com.dradatro.android.tablet.fragments.TabletHistoryFragment;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The rules the tablet screens rest on: which pane a session opens in, which days react to a tap,
 * how the calendar counts its rows, the session count label and the tile download area.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class TabletRulesTest {

    private static final double[][] TRACE = { { 47.50, 13.00 }, { 47.52, 13.03 }, { 47.55, 13.02 } };

    private final TabletHistoryHost host = new TabletHistoryHost();

    @Test
    public void manualSessionOpensInTheDetailPaneAndEmptyDaysIgnoreTaps() throws Exception {
        // Distance 0 and no trace; storeSession gives it workoutType 3 and no GPS.
        int manual = host.storeSession(System.currentTimeMillis(), 0, 1800000L, null);

        TabletHistoryFragment history = host.open();
        waitFor(() -> EventBus.getDefault().getStickyEvent(MonthSelectedEvent.class) != null, 50);
        MonthSelectedEvent selected = EventBus.getDefault().getStickyEvent(MonthSelectedEvent.class);
        assertEquals(manual, selected.sessionId);
        // The selection asks for the detail pane rather than the preview.
        assertTrue(selected.showDetail);
        idleFor(400);
        // the detail pane takes the preview's place; the preview leaves the screen
        int width = history.getView().getWidth();
        // The detail pane starts inside the fragment's width, and the preview is pushed past its
        // right edge.
        assertTrue(history.getView().findViewById(R.id.fragment_history_tablet_detail).getX() < width);
        assertTrue(history.getView().findViewById(R.id.fragment_history_tablet_preview).getX() >= width);

        SessionCalendarFragment calendar = host.child("calendarFragment");
        final ListView list = (ListView) calendar.getView().findViewById(R.id.fragment_session_calendar_list);
        waitFor(() -> list.getChildCount() > 0 && !calendar.getSessionsByDay().isEmpty(), 50);
        // Takes the first day of this week, or the day after when that is today, so the tapped day
        // has no session; the only session is today's.
        Calendar other = Calendar.getInstance();
        other.set(Calendar.DAY_OF_WEEK, other.getFirstDayOfWeek());
        if (other.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            other.add(Calendar.DATE, 1);
        }
        TabletJobsTest.tapDay(list, (CalendarAdapter) list.getAdapter(), other);
        // assertSame proves no new selection event replaced the sticky one.
        assertSame(selected, EventBus.getDefault().getStickyEvent(MonthSelectedEvent.class));
    }

    @Test
    public void calendarCountsWeeksBackFromTheCurrentMonthsLastWeek() {
        // No day has sessions for this adapter.
        final HashMap<Integer, List<SessionEntry>> none = new HashMap<Integer, List<SessionEntry>>();
        CalendarAdapter adapter = new CalendarAdapter(host.context, new CalendarAdapter.AdapterListener() {
            @Override
            public void onCalendarChanged(int selectedDate, int currentDate, boolean postResult) {
            }

            @Override
            public void showSessionDialog(List<SessionEntry> sessions) {
            }

            @Override
            public HashMap<Integer, List<SessionEntry>> getSessionsByDay() {
                return none;
            }
        }, 96);
        // The test treats this position as the adapter's last row.
        int last = Integer.MAX_VALUE - 1;

        // the last row is the week of the month's last day
        Calendar lastWeek = adapter.getWeekCalendar(last);
        Calendar endOfMonth = Calendar.getInstance();
        endOfMonth.set(Calendar.DAY_OF_MONTH, endOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Rows start on the locale's first day of the week.
        assertEquals(lastWeek.getFirstDayOfWeek(), lastWeek.get(Calendar.DAY_OF_WEEK));
        // The current month's last day falls inside the last row's seven days.
        assertTrue(!endOfMonth.before(lastWeek) && endOfMonth.getTimeInMillis() - lastWeek.getTimeInMillis() < 7 * 86400000L);

        // a later date gives the last row, the first of a month the row of its first week
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MONTH, 2);
        // A date after the last row maps to the last row.
        assertEquals(last, adapter.getPositionForDate(later));
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, -3);
        first.set(Calendar.DAY_OF_MONTH, 1);
        int row = adapter.getPositionForDate((Calendar) first.clone());
        Calendar week = adapter.peekWeekCalendar(row);
        // The first day of a month falls inside its returned row's week.
        assertTrue(!first.before(week) && first.getTimeInMillis() - week.getTimeInMillis() < 7 * 86400000L);
        // Three months back is about 13 weeks; the range 12 to 18 allows for month lengths and
        // where the weeks split.
        assertTrue(last - row >= 12 && last - row <= 18);

        // six rows share the list's height
        adapter.setRowHeight(620);
        // Row height 620 over six rows: 620 / 6 = 103.33, truncated to 103.
        assertEquals(103, adapter.getView(last, null, new FrameLayout(host.context)).getMinimumHeight());
    }

    @Test
    public void sessionCountShowsNothingOneOrMany() throws Exception {
        host.open();
        SessionCalendarFragment calendar = host.child("calendarFragment");
        // Waits for the first summary, which carries no sessions, so the label stays empty.
        waitFor(() -> EventBus.getDefault().getStickyEvent(SessionSummaryEvent.class) != null, 50);
        TextView count = (TextView) calendar.getView().findViewById(R.id.fragment_session_calendar_session_count);
        assertEquals("", count.getText().toString());

        EventBus.getDefault().post(new SessionSummaryEvent(0, 1, 3600000L, 1));
        // A count of 1 takes the singular label and 3 the plural.
        assertEquals("1 " + host.context.getString(R.string.activity_singular), count.getText().toString());
        EventBus.getDefault().post(new SessionSummaryEvent(0, 1, 3600000L, 3));
        assertEquals("3 " + host.context.getString(R.string.activity_plural), count.getText().toString());
    }

    /**
     * EventBus subscriber recording each DownloadModeChangedEvent's flag in arrival order.
     */
    public static final class DownloadModes {
        public final List<Boolean> modes = new ArrayList<Boolean>();

        public void onEvent(DownloadModeChangedEvent event) {
            modes.add(event.downloadModeActive);
        }
    }

    @Test
    public void downloadModeRefusesTooBigAreasAndStartsTheTileDownload() throws Exception {
        host.storeSession(System.currentTimeMillis(), 12000, 3600000L, TRACE);
        host.open();
        TabletBoltMapFragment map = host.child("snapshotFragment");
        View view = map.getView();
        final GoogleMap googleMap = ((MapView) view.findViewById(R.id.fragment_tablet_bolt_map_map)).getMap();
        waitFor(() -> TabletJobsTest.markerAt(googleMap, TRACE[2]) != null, 50);
        DownloadModes modes = new DownloadModes();
        EventBus.getDefault().register(modes);

        // Entering the mode shows the download actions.
        map.startDownloadMode();
        View start = view.findViewById(R.id.fragment_map_bolt_map_download_start);
        TextView info = (TextView) view.findViewById(R.id.fragment_map_bolt_map_download_info);
        assertEquals(View.VISIBLE, view.findViewById(R.id.fragment_map_bolt_map_download_actions).getVisibility());
        // At zoom 8 the area is too big: start is disabled and the info text says so.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, 8));
        assertFalse(start.isEnabled());
        assertEquals(host.context.getString(R.string.map_area_too_big), info.getText().toString());
        // At zoom 13 start is enabled and the info shows an estimated size.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, 13));
        assertTrue(start.isEnabled());
        assertTrue(info.getText().toString().startsWith(host.context.getString(R.string.estimated_size)));

        // the services started so far (the home screen's tracking service) aside
        shadowOf(host.context).clearStartedServices();
        // Starting is checked only after the earlier services are cleared, so the next started
        // service must be the tile download.
        start.performClick();
        idleFor(400);
        Intent service = shadowOf(host.context).getNextStartedService();
        assertEquals(MapTileDownloadService.class.getName(), service.getComponent().getClassName());
        // The bounds run north to south, so the top-left latitude exceeds the bottom-right one.
        assertTrue(service.getFloatExtra("topLeftLat", 0) > service.getFloatExtra("bottomRightLat", 0));
        assertEquals(View.GONE, view.findViewById(R.id.fragment_map_bolt_map_download_actions).getVisibility());

        // cancel leaves the mode without a download
        map.startDownloadMode();
        view.findViewById(R.id.fragment_map_bolt_map_download_cancel).performClick();
        idleFor(400);
        assertEquals(View.GONE, view.findViewById(R.id.fragment_map_bolt_map_download_actions).getVisibility());
        // After cancel, no service has been started.
        assertEquals(null, shadowOf(host.context).getNextStartedService());
        // Each entry and exit is announced: entry and start, then entry and cancel.
        assertEquals(Arrays.asList(true, false, true, false), modes.modes);
        EventBus.getDefault().unregister(modes);
    }
}
