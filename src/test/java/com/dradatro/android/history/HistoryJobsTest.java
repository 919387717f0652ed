/*
 * Drives the history screens under Robolectric as a user would. Tests write sessions straight into
 * the content provider or SessionDatabase, then open screens from the drawer or by intent. Loaders
 * and database work finish on other threads, so checks poll with waitFor and waitForText rather
 * than asserting at once. storeSession writes a summary row only, while storeRideWithTraces also
 * stores a gps trace and heart rate. openDetail, showPage and dismissMapHint together bring a
 * detail page into view. Rows belong to user 7, the id that setUp gives the user.
 */
package com.dradatro.android.history;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.findFragment;
import static com.dradatro.android.AppTestHost.idle;
import static com.dradatro.android.AppTestHost.openDrawerItem;
import static com.dradatro.android.AppTestHost.register;
import static com.dradatro.android.AppTestHost.startServer;
import static com.dradatro.android.AppTestHost.stopServer;
import static com.dradatro.android.AppTestHost.user;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.activities.AdditionalInfoActivity;
import com.dradatro.android.activities.GeotagBrowserActivity;
import com.dradatro.android.contentProvider.CursorContentValuesHelper;
import com.dradatro.android.data.GeotaggedPhoto;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.fragments.bolt.SessionDetailAdditionalInfoFragment;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import org.robolectric.fakes.RoboMenuItem;
import com.dradatro.android.activities.SporttypeFilterActivity;
import com.dradatro.android.activities.bolt.AddManualSessionActivity;
import com.dradatro.android.activities.bolt.SessionDetailActivity;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.fragments.bolt.HistoryFragment;
import com.dradatro.android.fragments.bolt.SessionDetailCadenceRateFragment;
import com.dradatro.android.fragments.bolt.SessionDetailFragment;
import com.dradatro.android.fragments.bolt.SessionDetailHeartrateFragment;
import com.dradatro.android.adapter.bolt.HistoryListAdapter;
import com.dradatro.android.adapter.bolt.SessionDetailPagerAdapter;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.common.ui.view.PieChartView;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.ble.internal.sensor.data.BikeDataNew;
import de.greenrobot.event.EventBus;
import com.dradatro.android.fragments.bolt.StatisticsContentFragment;
import com.dradatro.android.fragments.bolt.StatisticsFragment;
import com.dradatro.android.ui.StatisticsShareView;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.SyncService;
import com.dradatro.android.tablet.events.MonthSelectedEvent;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The history part's jobs as the app reaches them from its drawer: the history list with its
 * sport type filter, a session's detail, the statistics and adding a session by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    @Before
    public void setUp() {
        // The same id that storeSession writes as userId, so the stored rows belong to this user.
        user().id.set(7L);
    }

    /** Lets loaders that load on another thread deliver, until the text view shows the text. */
    private static void waitForText(Object root, int id, String text) throws Exception {
        // Polls until a TextView with the id exists under the root, whether an Activity or a View,
        // and its text contains the string; a missing view counts as not ready yet.
        waitFor(() -> {
            TextView view = (TextView) (root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id));
            return view != null && view.getText().toString().contains(text);
        });
    }

    /** A finished ride or run of this month, as the session table keeps it. */
    static int storeSession(int sportType, int distance, long runtime, long startTime) {
        // The calendar derives the month and year columns from the start time; Calendar.MONTH is
        // 0-based, hence the +1.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        ContentValues values = new ContentValues();
        values.put("userId", 7L);
        values.put("sportType", sportType);
        values.put("distance", distance);
        values.put("runtime", runtime);
        values.put("startTime", startTime);
        values.put("endTime", startTime + runtime);
        values.put("month", calendar.get(Calendar.MONTH) + 1);
        values.put("year", calendar.get(Calendar.YEAR));
        values.put("calories", 500);
        // Metres per millisecond times 3600 gives km/h; for example, 25000 m over 5400000 ms gives
        // about 16.67.
        values.put("avgSpeed", distance / (float) runtime * 3600f);
        values.put("workoutType", 1);
        values.put("isComplete", 1);
        values.put("tracesLoaded", 1);
        // The whole text of the returned Uri is parsed as the id, so this relies on the provider
        // returning a Uri that holds only the number; any other form throws NumberFormatException.
        return Integer.parseInt(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(DradatroContentProvider.sessionsUri, values).toString());
    }

    @Test
    public void historyListsTheSessionsAndFiltersThemBySport() throws Exception {
        long now = System.currentTimeMillis();
        // Sport 4 with 25 km in 90 minutes a day ago, and sport 1 with 10 km in 50 minutes two
        // days ago.
        storeSession(4, 25000, 5400000L, now - 86400000L);
        storeSession(1, 10000, 3000000L, now - 2 * 86400000L);
        bindTrackingService();
        NavigatorActivity navigator = openDrawerItem(102);
        HistoryFragment history = findFragment(navigator.getSupportFragmentManager(), HistoryFragment.class);
        assertNotNull(history);
        StickyListHeadersListView list = (StickyListHeadersListView) history.getView().findViewById(R.id.fragment_history_list);
        assertEquals(2, list.getAdapter().getCount());

        // the filter lists both sports (in the order of their names); picking the ride leaves it alone
        history.getView().findViewById(R.id.fragment_history_filter_button).performClick();
        // The filter is started for a result, so its intent is read from the for-result queue;
        // receiveResult later hands its answer back.
        Intent filterIntent = shadowOf(navigator).getNextStartedActivityForResult().intent;
        assertEquals(SporttypeFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        Activity filter = Robolectric.buildActivity(SporttypeFilterActivity.class, filterIntent).setup().get();
        idle();
        ListView sports = (ListView) filter.findViewById(R.id.fragment_sporttype_filter_list);
        assertEquals(2, sports.getAdapter().getCount());
        // The filter's rows are in the order of the localized sport names, so the row index of
        // sport 4 depends on which name sorts first.
        boolean rideFirst = SportTypes.getTypeNameText(filter, 4).compareTo(SportTypes.getTypeNameText(filter, 1)) < 0;
        shadowOf(sports).performItemClick(rideFirst ? 0 : 1);
        shadowOf(navigator).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The list reloads after the result arrives, so it is polled until only sport 4's session
        // remains.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(SportTypes.getTypeNameText(navigator, 4),
                ((TextView) history.getView().findViewById(R.id.fragment_history_filter_text)).getText().toString());

        // a tap on the ride opens its detail
        shadowOf(list.getWrappedList()).performItemClick(0);
        Intent detail = shadowOf(navigator).getNextStartedActivity();
        assertEquals(SessionDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void theFilterStaysOpenWithOneSportLeft() throws Exception {
        long now = System.currentTimeMillis();
        storeSession(4, 25000, 5400000L, now - 86400000L);
        storeSession(1, 10000, 3000000L, now - 2 * 86400000L);
        // the run was filtered out before, so the ride is the one sport shown
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("HistorySportTypeSelected.1", false).commit();
        bindTrackingService();
        NavigatorActivity navigator = openDrawerItem(102);
        HistoryFragment history = findFragment(navigator.getSupportFragmentManager(), HistoryFragment.class);
        StickyListHeadersListView list = (StickyListHeadersListView) history.getView().findViewById(R.id.fragment_history_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // the filter still opens, so the run can be brought back
        assertTrue(history.getView().findViewById(R.id.fragment_history_filter_button).isClickable());
    }

    @Test
    public void theDaysOfAWeekAtNewYearShareTheirWeekHeader() {
        // A cursor built in memory with only the id and startTime columns, which is enough for the
        // header ids compared below.
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "startTime"});
        Calendar day = Calendar.getInstance();
        // clear zeroes every field, so both times have zero seconds and milliseconds and differ
        // only in the fields that are set.
        day.clear();
        day.set(2025, Calendar.JANUARY, 2, 12, 0);
        rows.addRow(new Object[]{1, day.getTimeInMillis()});
        // The second row lies two days earlier, in the previous year.
        day.set(2024, Calendar.DECEMBER, 31, 12, 0);
        rows.addRow(new Object[]{2, day.getTimeInMillis()});
        HistoryListAdapter adapter = new HistoryListAdapter(RuntimeEnvironment.getApplication(), R.layout.list_item_history,
                R.layout.list_item_history_header, rows, HistoryListAdapter.Mode.Week, new java.util.ArrayList<HistoryListAdapter.HeaderItem>());
        // In Week mode both rows must get the same header id, so the year change does not split
        // their week.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
    }

    @Test
    public void sessionDetailShowsTheStoredSession() throws Exception {
        int sessionId = storeSession(4, 25000, 5400000L, System.currentTimeMillis() - 86400000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("isManualSession", false);
        FragmentActivity activity = Robolectric.buildActivity(SessionDetailActivity.class, intent).setup().get();
        idle();
        SessionDetailFragment detail = findFragment(activity.getSupportFragmentManager(), SessionDetailFragment.class);
        assertNotNull(detail);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) detail.getView().findViewById(R.id.fragment_session_detail_pager);
        // At least the main page and one more page are expected.
        assertTrue(pager.getAdapter().getCount() >= 2);
        // the main page shows the ride's 25 km
        waitForText(activity, R.id.fragment_session_detail_main_tile_content_1_title, "25");
        // the pager fills the screen below the tabs; the map area stays above the page's values
        assertTrue(pager.getHeight() > 0);
        assertTrue(activity.findViewById(R.id.fragment_session_detail_main_values).getHeight() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_session_detail_main_padding).getVisibility());
    }

    @Test
    public void statisticsSumTheSessionsOfTheTimeFrame() throws Exception {
        long now = System.currentTimeMillis();
        // Both rides were a few hours ago, so their distances are expected to add up to 25 + 15 =
        // 40 km.
        storeSession(4, 25000, 5400000L, now - 3600000L * 3);
        storeSession(4, 15000, 3600000L, now - 3600000L * 2);
        bindTrackingService();
        NavigatorActivity navigator = openDrawerItem(110);
        StatisticsFragment statistics = findFragment(navigator.getSupportFragmentManager(), StatisticsFragment.class);
        assertNotNull(statistics);
        StatisticsContentFragment content = findFragment(statistics.getChildFragmentManager(), StatisticsContentFragment.class);
        assertNotNull(content);
        // both rides of this month: 40 km in two activities
        View distance = content.getView().findViewById(R.id.fragment_statistics_pager_item_distance);
        waitForText(distance, R.id.fragment_statistics_pager_item_item_second_value, "40");
        // The second headline's bottom text is expected to begin with the activity count, "2 ".
        assertTrue(((TextView) content.getView().findViewById(R.id.fragment_statistics_pager_item_headline_second_bottom)).getText().toString().startsWith("2 "));
    }

    @Test
    public void theStatisticsShareImageShowsTheClimbAndTheDescentEachInItsItem() throws Exception {
        int sessionId = storeSession(4, 25000, 5400000L, System.currentTimeMillis() - 3600000L * 3);
        ContentValues elevation = new ContentValues();
        elevation.put("elevationGain", 640);
        elevation.put("elevationLoss", 210);
        // The selection limits the update to the stored session's row.
        RuntimeEnvironment.getApplication().getContentResolver().update(DradatroContentProvider.sessionsUri, elevation, "_ID=?", new String[]{String.valueOf(sessionId)});
        bindTrackingService();
        NavigatorActivity navigator = openDrawerItem(110);
        StatisticsFragment statistics = findFragment(navigator.getSupportFragmentManager(), StatisticsFragment.class);
        StatisticsContentFragment content = findFragment(statistics.getChildFragmentManager(), StatisticsContentFragment.class);
        // getDataForShare fills in once the month's totals load; a count of 1 activity means this
        // session has been counted.
        waitFor(() -> content.getDataForShare() != null && content.getDataForShare().activities == 1);
        // the share image is drawn from the month's totals, as the share action draws it
        View image = android.view.LayoutInflater.from(navigator).inflate(R.layout.view_statistics_share, null);
        // Binds the totals into the inflated layout the same way the share action does, with an
        // empty string as the second argument.
        new StatisticsShareView(navigator, "", content.getDataForShare()).bind(image);
        // The gain and the loss each appear in their own item, formatted as WorkoutResourceMapper
        // formats elevations.
        assertEquals(WorkoutResourceMapper.formatElevation(640, navigator), ((TextView) image.findViewById(R.id.view_statistics_share_item_elevation_gain)
                .findViewById(R.id.include_statistics_share_item_value)).getText().toString());
        assertEquals(WorkoutResourceMapper.formatElevation(210, navigator), ((TextView) image.findViewById(R.id.view_statistics_share_item_elevation_loss)
                .findViewById(R.id.include_statistics_share_item_value)).getText().toString());
    }

    @Test
    public void aSessionAddedByHandJoinsTheHistory() throws Exception {
        bindTrackingService();
        NavigatorActivity navigator = openDrawerItem(102);
        HistoryFragment history = findFragment(navigator.getSupportFragmentManager(), HistoryFragment.class);
        history.getView().findViewById(R.id.fragment_history_floating_action_button).performClick();
        Intent add = shadowOf(navigator).getNextStartedActivity();
        assertEquals(AddManualSessionActivity.class.getName(), add.getComponent().getClassName());

        Activity form = Robolectric.buildActivity(AddManualSessionActivity.class, add).setup().get();
        ((TextView) form.findViewById(R.id.fragment_add_manual_session_duration_minutes)).setText("40");
        ((TextView) form.findViewById(R.id.fragment_add_manual_session_distance)).setText("12");
        // The form gets 40 minutes and 12 in the distance field; the stored 12000 shows that the
        // field is read as kilometres.
        form.findViewById(R.id.activity_add_manual_session_save).performClick();
        idle();

        StickyListHeadersListView list = (StickyListHeadersListView) history.getView().findViewById(R.id.fragment_history_list);
        // Saving updates the history in the background, so its list is polled until the new
        // session appears.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(DradatroContentProvider.sessionsUri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(12000, cursor.getInt(cursor.getColumnIndex("distance")));
        cursor.close();
    }

    @Test
    public void pullingTheListSyncsNewSessionsToTheServer() throws Exception {
        // The finally block stops the server even when an assertion fails, so later tests start
        // without it.
        StubServer server = startServer();
        try {
            // Registering on the server yields the access token that the webservice uses for the
            // upload.
            Webservice.setAccessToken(register("rider@example.com", "secret", null).getAccessToken());
            int sessionId = storeSession(4, 25000, 5400000L, System.currentTimeMillis() - 86400000L);

            bindTrackingService();
            NavigatorActivity navigator = openDrawerItem(102);
            HistoryFragment history = findFragment(navigator.getSupportFragmentManager(), HistoryFragment.class);
            // onRefresh is the pull-to-refresh callback; among the services it starts is a
            // SyncService intent with manualSync set.
            history.onRefresh();
            // the sync service runs the session sync it was asked for
            Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Other services, and SyncService intents without manualSync, are passed over and
            // dropped from the queue.
            while (sync != null && !(SyncService.class.getName().equals(sync.getComponent().getClassName()) && sync.getBooleanExtra("manualSync", false))) {
                sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            // Runs onStartCommand with flags 0 and start id 1 on the intent that was found.
            Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);

            final int[] serverId = new int[1];
            // The upload finishes off the test thread, so the row is re-read until the server's id
            // appears in serverSessionId.
            waitFor(() -> {
                Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                        .query(DradatroContentProvider.getSessionUri(sessionId), null, null, null, null);
                cursor.moveToFirst();
                serverId[0] = cursor.getInt(cursor.getColumnIndex("serverSessionId"));
                cursor.close();
                return serverId[0] > 0;
            });
            assertTrue(serverId[0] > 0);
            // The server is expected to hold a session under the id that the row received.
            assertNotNull(server.getSession(serverId[0]));
        } finally {
            stopServer(server);
        }
    }

    /** A 3 km ride with its gps trace and heart rate, as a synced or imported session is stored. */
    private static int storeRideWithTraces(long start) {
        return storeRideWithTraces(start, 500f);
    }

    /** As {@link #storeRideWithTraces(long)}, climbing a metre a point from the given altitude. */
    private static int storeRideWithTraces(long start, float altitude) {
        // A summary of a ten-minute, 3000 m ride; the duration and the end time agree at 600000
        // ms.
        SessionSummary summary = new SessionSummary();
        summary.setSportType(4);
        summary.setStartTime(start);
        summary.setEndTime(start + 600000L);
        summary.setDuration(600000L);
        summary.setDistance(3000f);
        summary.setWorkoutType(1);
        summary.setTracesLoaded(true);
        SessionDatabase database = SessionDatabase.getInstance(RuntimeEnvironment.getApplication());
        int sessionId = database.insertSession(summary);
        java.util.List<SessionGpsData> gps = new java.util.ArrayList<SessionGpsData>();
        java.util.List<HeartRateDataNew> heartRate = new java.util.ArrayList<HeartRateDataNew>();
        // 61 points (i from 0 to 60), one every 10 s, so the last one falls at 600 s, the
        // session's end. Latitude grows 0.00045° a point and the 50 m a point argument reaches
        // 3000 m. Altitude rises a metre a point, so a base of 500 gives 500 to 560.
        for (int i = 0; i <= 60; i++) {
            gps.add(new SessionGpsData(start + 10000L * i, start + 10000L * i, 14f, 48f + 0.00045f * i, altitude + i, (short) 5, 18f, 10000 * i, 50 * i, (short) i, (short) 0));
            // The heart rate cycles from 130 to 149 through i % 20 and carries the session's id.
            heartRate.add(new HeartRateDataNew(130 + i % 20, start + 10000L * i, 10000 * i, 50 * i, sessionId));
        }
        // Stores the trace and the heart rate under the session in one call, with null for the
        // other kinds of data.
        database.insertSessionData(sessionId, gps, heartRate, null, null, null, null, false, null, null);
        return sessionId;
    }

    /** A session's detail, opened with the extras that the history list sends. */
    private static FragmentActivity openDetail(int sessionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("isManualSession", false);
        intent.putExtra("isHeartRateAvailable", true);
        intent.putExtra("hasDistanceForGraphs", true);
        FragmentActivity activity = Robolectric.buildActivity(SessionDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** A first hint on the map holds the pages until it is dismissed. */
    private static void dismissMapHint(FragmentActivity activity) {
        android.view.ViewGroup cling = (android.view.ViewGroup) activity.findViewById(R.id.fragment_session_detail_map_cling_container);
        // The hint is shown as children of this container, and back dismisses it; while it shows,
        // the pages stay held.
        if (cling != null && cling.getChildCount() > 0) {
            activity.onBackPressed();
            idle();
        }
    }

    /** Waits for the detail's page of this type, shows it and returns its view. */
    private static View showPage(FragmentActivity activity, Class<? extends Fragment> type) throws Exception {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.fragment_session_detail_pager);
        final int[] found = {-1};
        waitFor(() -> {
            // Pages are added as data loads, so the adapter is scanned afresh on each poll; if
            // several pages match, the last index wins.
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                if (type.isInstance(((SessionDetailPagerAdapter) pager.getAdapter()).getItem(page))) {
                    found[0] = page;
                }
            }
            return found[0] >= 0;
        });
        dismissMapHint(activity);
        // false jumps without a smooth scroll, so one idle is enough to make the page current.
        pager.setCurrentItem(found[0], false);
        idle();
        // instantiateItem returns the fragment the adapter already holds for that position, and
        // its view is what the caller gets.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, found[0])).getView();
    }

    @Test
    public void everyPageOfTheDetailShowsTheRide() throws Exception {
        int sessionId = storeRideWithTraces(System.currentTimeMillis() - 86400000L);
        FragmentActivity activity = openDetail(sessionId);
        SessionDetailFragment detail = findFragment(activity.getSupportFragmentManager(), SessionDetailFragment.class);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) detail.getView().findViewById(R.id.fragment_session_detail_pager);
        // The main tile shows the 3 km once the ride has loaded.
        waitForText(activity, R.id.fragment_session_detail_main_tile_content_1_title, "3");
        // map, additional info, graphs, pace table and heart rate
        assertTrue(pager.getAdapter().getCount() >= 5);
        dismissMapHint(activity);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            // The pause gives the new page's background loading time to finish before idle runs
            // what it posted.
            Thread.sleep(100);
            idle();
            Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, page);
            assertNotNull(shown.getView());
            // the graphs' and the split table's choosers can be tapped
            for (int chooser : new int[] {R.id.split_table_header_split_type_chooser, R.id.split_table_header_split_value_chooser, R.id.split_table_header_unit_chooser}) {
                View view = shown.getView().findViewById(chooser);
                // A chooser found on a page must have been laid out with height; pages without
                // that chooser pass.
                assertTrue(view == null || view.getHeight() > 0);
            }
        }
        // the split table's rows, each with the bar that its split's value fills
        ListView splits = (ListView) activity.findViewById(R.id.fragment_session_detail_pacetable_list);
        // More rows than header views means at least one split row exists.
        assertTrue(splits.getAdapter().getCount() > splits.getHeaderViewsCount());
        View row = splits.getAdapter().getView(splits.getHeaderViewsCount(), null, splits);
        // Each split row's indicator bar is a ClipDrawable, whose level sets how much of the bar
        // shows.
        assertTrue(row.findViewById(R.id.list_item_split_table_split_time_indicator).getBackground() instanceof android.graphics.drawable.ClipDrawable);
    }

    /** The lowest and highest points stored with a session. */
    private static int[] storedMinMaxElevation(int sessionId) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(DradatroContentProvider.getSessionUri(sessionId), null, null, null, null);
        try {
            cursor.moveToFirst();
            return new int[] {cursor.getInt(cursor.getColumnIndex("minElevation")), cursor.getInt(cursor.getColumnIndex("maxElevation"))};
        } finally {
            cursor.close();
        }
    }

    @Test
    public void aRideChosenWhileTheDetailLoadsLeavesTheLoadingRideItsOwn() throws Exception {
        long now = System.currentTimeMillis();
        // The first ride climbs from 900 to 960 and the second from 500 to 560, so the stored min
        // and max show which ride they came from.
        int first = storeRideWithTraces(now - 2 * 86400000L, 900f);
        int second = storeRideWithTraces(now - 86400000L, 500f);
        SessionDatabase database = SessionDatabase.getInstance(RuntimeEnvironment.getApplication());
        // the second ride was opened before, so its lowest and highest points are stored
        database.saveMinMaxElevation(second, (short) 500, (short) 560);
        // the database is busy, so the first ride's details are still loading when the second is chosen
        synchronized (database) {
            FragmentActivity activity = openDetail(first);
            SessionDetailFragment detail = findFragment(activity.getSupportFragmentManager(), SessionDetailFragment.class);
            waitFor(() -> detail.sessionDataArgs != null);
            android.os.Bundle firstArgs = detail.sessionDataArgs;
            // the tablet's history selects the second ride
            EventBus.getDefault().post(new MonthSelectedEvent(second, 0, false));
            // Compares by identity, so any new arguments object counts as the switch to the second
            // ride.
            waitFor(() -> detail.sessionDataArgs != firstArgs);
        }
        // the first ride's load stores the first ride's points, and the second ride keeps its own
        waitFor(() -> storedMinMaxElevation(first)[0] == 900);
        assertEquals(960, storedMinMaxElevation(first)[1]);
        assertEquals(500, storedMinMaxElevation(second)[0]);
        assertEquals(560, storedMinMaxElevation(second)[1]);
    }

    @Test
    public void heartRateZonesShowWhenTheRideIsOpenedAgain() throws Exception {
        PromotionHelper.getInstance(RuntimeEnvironment.getApplication()).addPromoFeatures(Collections.singletonMap("heartRate", -1L), -1L, null, null);
        int sessionId = storeRideWithTraces(System.currentTimeMillis() - 86400000L);
        // the first opening computes the zones and stores them, the second reads them back
        openDetail(sessionId);
        // The zone statistics appear in the database once the first opening has computed them.
        waitFor(() -> SessionDatabase.getInstance(RuntimeEnvironment.getApplication()).getHeartRateZoneStatistics(sessionId) != null);
        // Clears the sticky events left by the first detail, so the second opening does not take
        // its data from them.
        EventBus.getDefault().removeAllStickyEvents();
        View zones = showPage(openDetail(sessionId), SessionDetailHeartrateFragment.class);
        // A percentage in the first zone's text shows that the zones are drawn.
        waitForText(zones, R.id.fragment_session_detail_heartrate_zone_1_percentage, "%");
    }

    @Test
    public void aRideRecordedWithCadenceHasItsCadencePage() throws Exception {
        // Adds the cadencespeedsensor promotion feature before the ride is recorded and opened.
        PromotionHelper.getInstance(RuntimeEnvironment.getApplication()).addPromoFeatures(Collections.singletonMap("cadencespeedsensor", -1L), -1L, null, null);
        // recorded as the session manager and the save task store a ride: 60 rpm each second
        SessionDatabase database = SessionDatabase.getInstance(RuntimeEnvironment.getApplication());
        // A fresh model built on the app's settings model; here it only serves as the session
        // record that is created and stored.
        CurrentSessionViewModel model = new CurrentSessionViewModel(DradatroViewModel.getInstance().getSettingsViewModel());
        long start = System.currentTimeMillis() - 3600000L;
        database.createSession(start, 7L, model, false);
        for (int i = 1; i <= 60; i++) {
            // Sixty samples, one a second, at 60 rpm and a speed of 18, with the distance growing
            // 5 a second; each is tied to the internal session id that createSession gave the
            // model.
            database.addBikeData(new BikeDataNew(60, 18f, start + 1000L * i, 1000 * i, 5f * i, model.internalSessionId.get(), i));
        }
        // Ends the ride one minute after its start, which is the last sample's time.
        model.setEndTime(start + 60000L);
        database.storeSession(model);
        View cadence = showPage(openDetail(model.internalSessionId.get()), SessionDetailCadenceRateFragment.class);
        // The cadence page uses the heart rate page's view ids for its zones and pie.
        waitForText(cadence, R.id.fragment_session_detail_heartrate_zone_1_percentage, "%");
        // each of the page's four named zones has its slice
        assertEquals(4, ((PieChartView) cadence.findViewById(R.id.fragment_session_detail_heartrate_pie)).getSlices().size());
    }

    /** The first session of the history list, opened as a tap on it opens it. */
    static FragmentActivity openFromHistory() throws Exception {
        bindTrackingService();
        NavigatorActivity navigator = openDrawerItem(102);
        StickyListHeadersListView list = (StickyListHeadersListView) navigator.findViewById(R.id.fragment_history_list);
        // Waits until the history has loaded at least one row, then taps row 0 through the wrapped
        // list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list.getWrappedList()).performItemClick(0);
        return Robolectric.buildActivity(SessionDetailActivity.class, shadowOf(navigator).getNextStartedActivity()).setup().get();
    }

    @Test
    public void thePhotosOfARideAreDrawn() throws Exception {
        long start = System.currentTimeMillis() - 86400000L;
        int sessionId = storeRideWithTraces(start);
        // a picture the camera took on the ride, as the session keeps it
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // A 64×48 bitmap saved as a JPEG at quality 90 in the app's files dir; its path and byte
        // length go into the geotag row.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // geotaggedPhotoValues turns the photo record, with the session's id and a position, into
        // row values for the geotags table.
        RuntimeEnvironment.getApplication().getContentResolver().insert(DradatroContentProvider.sessionGeotagsUri, CursorContentValuesHelper.geotaggedPhotoValues(
                new GeotaggedPhoto(sessionId, 1L, 64, 48, (int) file.length(), file.getPath(), "", start + 60000L, 60000, 100, false, new GpsCoordinate(14f, 48f, 500f), null)));
        FragmentActivity detail = openFromHistory();
        View info = findFragment(detail.getSupportFragmentManager(), SessionDetailAdditionalInfoFragment.class).getView();
        ImageView kenBurns = (ImageView) info.findViewById(R.id.fragment_ken_burns_image_1);
        // The image gets a drawable once the photo has been loaded off the main thread.
        waitFor(() -> kenBurns.getDrawable() != null);
        // the photos fill the page's image area, under the tap that opens them
        View photos = info.findViewById(R.id.fragment_session_detail_additional_info_geotags);
        assertTrue(photos.getHeight() > info.getHeight() / 3);
        // The tap target spans the full height of the photo area, so a tap anywhere on the photos
        // opens them.
        assertEquals(photos.getHeight(), info.findViewById(R.id.fragment_session_detail_additional_info_show_images).getHeight());
        info.findViewById(R.id.fragment_session_detail_additional_info_show_images).performClick();
        // The tap starts the geotag browser; it is built from that intent and its image is polled
        // until it loads.
        Activity browser = Robolectric.buildActivity(GeotagBrowserActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ImageView photo = (ImageView) browser.findViewById(R.id.fragment_geotag_image);
        waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void theDetailsEditGoesToTheAdditionalInfo() {
        int sessionId = storeSession(4, 25000, 5400000L, System.currentTimeMillis() - 86400000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailActivity.class);
        intent.putExtra("sessionId", sessionId);
        // Only the session id is passed, unlike openDetail, which also sends the history list's
        // flags.
        FragmentActivity activity = Robolectric.buildActivity(SessionDetailActivity.class, intent).setup().get();
        idle();
        SessionDetailFragment detail = findFragment(activity.getSupportFragmentManager(), SessionDetailFragment.class);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_session_detail_edit));
        // Edit starts AdditionalInfoActivity for a result, so its intent is read from the
        // for-result queue.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AdditionalInfoActivity.class.getName(), edit.getComponent().getClassName());

        Activity info = Robolectric.buildActivity(AdditionalInfoActivity.class, edit).setup().get();
        // The feeling and surface buttons picked here are expected back as feelingId 2 and
        // surfaceId 3.
        info.findViewById(R.id.activity_additional_info_feeling_2).performClick();
        info.findViewById(R.id.activity_additional_info_surface_3).performClick();
        ((TextView) info.findViewById(R.id.activity_additional_info_note)).setText("muddy but fun");
        info.findViewById(R.id.activity_additional_info_save).performClick();
        idle();
        assertTrue(info.isFinishing());
        // Saving finishes the form with RESULT_OK for the detail that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(DradatroContentProvider.getSessionUri(sessionId), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(2, cursor.getInt(cursor.getColumnIndex("feelingId")));
        assertEquals(3, cursor.getInt(cursor.getColumnIndex("surfaceId")));
        assertEquals("muddy but fun", cursor.getString(cursor.getColumnIndex("note")));
        // changed, so the next sync sends it
        assertTrue(cursor.getLong(cursor.getColumnIndex("updatedAt")) > 0);
        cursor.close();
    }
}
