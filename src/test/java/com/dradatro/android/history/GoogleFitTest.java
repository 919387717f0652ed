/*
 * Runs the app's Google Fit import, export and delete paths under Robolectric, with
 * FitnessStore.get() holding every inserted session and cleared before each test.
 * otherAppRecordsARide writes a ride under another package name, and openImporter walks from the
 * history's menu to the importer. The screens only start intent services, so each test then calls
 * runStartedService to run them on the test thread, in the order the app started them.
 * storeSyncedRide and the inline inserts put session rows for user 7 into the content provider,
 * the same id that setUp gives the user.
 */
package com.dradatro.android.history;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.findFragment;
import static com.dradatro.android.AppTestHost.idle;
import static com.dradatro.android.AppTestHost.openDrawerItem;
import static com.dradatro.android.AppTestHost.user;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.bolt.SessionDetailActivity;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.fragments.bolt.GoogleFitImporterFragment;
import com.dradatro.android.fragments.bolt.HistoryFragment;
import com.dradatro.android.fragments.bolt.SessionDetailFragment;
import com.dradatro.android.fragments.bolt.SessionDetailHeartrateFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.FitnessApiDeleteService;
import com.dradatro.android.service.FitnessApiReadSessionService;
import com.dradatro.android.service.FitnessApiSyncSessionService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessStore;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResult;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Google Fit as the app uses it through the fitness service: importing another app's ride,
 * sending the user's synced sessions, and deleting what the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitTest {

    /**
     * Fixed start in epoch milliseconds; every time below is an offset from it, so for example the
     * one-hour ride ends at START + 3600000.
     */
    private static final long START = 1500000000000L;

    @Before
    public void setUp() {
        // Sessions left by an earlier test would otherwise count in size checks, such as the
        // single session expected after deleting.
        FitnessStore.get().clear();
        User user = user();
        // Matches the userId written by storeSyncedRide and the inserts below.
        user.id.set(7L);
        user.email.set("rider@example.com");
    }

    /** Runs the intent service the app started last, as the system would. */
    private static void runStartedService(Class<? extends android.app.IntentService> service) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // services the screens start besides (e.g. the sync) are passed over
        while (intent != null && !service.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread; idle then runs what it posted
        // to the main looper, such as list updates.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        idle();
    }

    /** A ride recorded by another fitness app on this device. */
    private static void otherAppRecordsARide() {
        // Overriding getPackageName makes the client and the data sources carry another app's
        // package, which the import checks expect as googleFitOrigin and which the delete keeps
        // apart from this app's sessions.
        Context tracker = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.example.tracker";
            }
        };
        GoogleApiClient client = new GoogleApiClient.Builder(tracker).addApi(Fitness.SESSIONS_API).build();
        client.connect();
        // Lets the connection finish before the insert uses the client.
        idle();
        Session session = new Session.Builder().setName("Evening ride").setIdentifier("ext-1").setActivity("biking.mountain")
                .setStartTime(START, TimeUnit.MILLISECONDS).setEndTime(START + 3600000L, TimeUnit.MILLISECONDS).build();
        DataSet locations = DataSet.create(source(tracker, DataType.TYPE_LOCATION_SAMPLE));
        // The location values are latitude, longitude, accuracy and altitude; going from 500 m to
        // 520 m is the 20 m checked later as elevationGain.
        locations.add(locations.createDataPoint().setTimestamp(START + 600000L, TimeUnit.MILLISECONDS).setFloatValues(48f, 14f, 5f, 500f));
        locations.add(locations.createDataPoint().setTimestamp(START + 1800000L, TimeUnit.MILLISECONDS).setFloatValues(48.05f, 14f, 5f, 520f));
        DataSet distances = DataSet.create(source(tracker, DataType.TYPE_DISTANCE_DELTA));
        // The two deltas of 5000 m and 7000 m sum to the imported distance of 12000.
        distances.add(distances.createDataPoint().setTimeInterval(START, START + 600000L, TimeUnit.MILLISECONDS).setFloatValues(5000f));
        distances.add(distances.createDataPoint().setTimeInterval(START + 600000L, START + 1800000L, TimeUnit.MILLISECONDS).setFloatValues(7000f));
        DataSet heartRate = DataSet.create(source(tracker, DataType.TYPE_HEART_RATE_BPM));
        // Heart rates of 130 and 150 bpm give the average of 140 and the maximum of 150 checked
        // after import.
        heartRate.add(heartRate.createDataPoint().setTimestamp(START + 300000L, TimeUnit.MILLISECONDS).setFloatValues(130f));
        heartRate.add(heartRate.createDataPoint().setTimestamp(START + 1200000L, TimeUnit.MILLISECONDS).setFloatValues(150f));
        Fitness.SessionsApi.insertSession(client, new SessionInsertRequest.Builder().setSession(session)
                .addDataSet(locations).addDataSet(distances).addDataSet(heartRate).build());
    }

    private static DataSource source(Context context, DataType type) {
        // A raw source named "tracker" that belongs to the given context's package, so the ride's
        // data shows the other app as its origin.
        return new DataSource.Builder().setAppPackageName(context).setDataType(type).setName("tracker").setType(DataSource.TYPE_RAW).build();
    }

    /** The importer as the history's menu entry opens it. */
    private static GoogleFitImporterFragment openImporter() {
        bindTrackingService();
        // Opens the drawer entry whose screen holds the HistoryFragment; its import menu item
        // starts the importer's activity, which is then built from that intent.
        NavigatorActivity navigator = openDrawerItem(102);
        HistoryFragment history = findFragment(navigator.getSupportFragmentManager(), HistoryFragment.class);
        history.onOptionsItemSelected(new RoboMenuItem(R.id.menu_history_import_google_fit));
        Intent intent = shadowOf(navigator).getNextStartedActivity();
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(DradatroEmptyFragmentActivity.class, intent).setup().get();
        GoogleFitImporterFragment importer = findFragment(activity.getSupportFragmentManager(), GoogleFitImporterFragment.class);
        // Failing here names the cause, rather than a null dereference surfacing later in the
        // test.
        if (importer == null) {
            throw new AssertionError("no importer");
        }
        return importer;
    }

    @Test
    public void anotherAppsRideIsListedAndImported() {
        otherAppRecordsARide();
        GoogleFitImporterFragment importer = openImporter();
        // Opening the importer starts the read service that lists sessions. The row count leaves
        // out the list's footers, so 1 means just the other app's ride.
        runStartedService(FitnessApiReadSessionService.class);
        ListView list = (ListView) importer.getView().findViewById(R.id.fragment_google_importer_list);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());

        // Import all marks the listed rides, and import then starts the read service again, which
        // is expected to store them.
        importer.onOptionsItemSelected(new RoboMenuItem(R.id.menu_google_fit_import_all));
        importer.onOptionsItemSelected(new RoboMenuItem(R.id.menu_google_fit_import));
        runStartedService(FitnessApiReadSessionService.class);

        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(DradatroContentProvider.sessionsUri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(4, cursor.getInt(cursor.getColumnIndex("sportType")));
        assertEquals(12000, cursor.getInt(cursor.getColumnIndex("distance")));
        // The runtime is the session's full hour, from its start time to its end time.
        assertEquals(3600000L, cursor.getLong(cursor.getColumnIndex("runtime")));
        assertEquals(140, cursor.getInt(cursor.getColumnIndex("avgPulse")));
        assertEquals(150, cursor.getInt(cursor.getColumnIndex("maxPulse")));
        assertEquals(20, cursor.getInt(cursor.getColumnIndex("elevationGain")));
        // the other app sent no speed and calories: worked out from distance, time and the rider
        assertEquals(12f, cursor.getFloat(cursor.getColumnIndex("avgSpeed")), 0.01f);
        assertTrue(cursor.getInt(cursor.getColumnIndex("calories")) > 0);
        assertEquals("ext-1", cursor.getString(cursor.getColumnIndex("googleFitIdentifier")));
        assertEquals("com.example.tracker", cursor.getString(cursor.getColumnIndex("googleFitOrigin")));
        cursor.close();

        // a second import finds it stored already
        importer.onOptionsItemSelected(new RoboMenuItem(R.id.menu_google_fit_import));
        runStartedService(FitnessApiReadSessionService.class);
        Cursor all = RuntimeEnvironment.getApplication().getContentResolver().query(DradatroContentProvider.sessionsUri, null, null, null, null);
        // Still one row, so the ride already stored is not added a second time.
        assertEquals(1, all.getCount());
        all.close();
    }

    @Test
    public void theImporterListsTheRidesAgainWhenItsViewComesBack() {
        otherAppRecordsARide();
        GoogleFitImporterFragment importer = openImporter();
        runStartedService(FitnessApiReadSessionService.class);
        // the importer's view goes and comes back while the importer stays; the rides are read again
        importer.getFragmentManager().beginTransaction().detach(importer).commit();
        importer.getFragmentManager().executePendingTransactions();
        importer.getFragmentManager().beginTransaction().attach(importer).commit();
        importer.getFragmentManager().executePendingTransactions();
        runStartedService(FitnessApiReadSessionService.class);
        ListView list = (ListView) importer.getView().findViewById(R.id.fragment_google_importer_list);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    /** The other app's ride imported from the history's menu, then opened from the history list. */
    private static FragmentActivity openImportedRide() throws Exception {
        otherAppRecordsARide();
        GoogleFitImporterFragment importer = openImporter();
        runStartedService(FitnessApiReadSessionService.class);
        importer.onOptionsItemSelected(new RoboMenuItem(R.id.menu_google_fit_import_all));
        importer.onOptionsItemSelected(new RoboMenuItem(R.id.menu_google_fit_import));
        runStartedService(FitnessApiReadSessionService.class);
        NavigatorActivity navigator = openDrawerItem(102);
        StickyListHeadersListView list = (StickyListHeadersListView) navigator.findViewById(R.id.fragment_history_list);
        // The history loads in the background, so the list is polled until it shows the one
        // imported ride.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // StickyListHeadersListView wraps a ListView, so the click goes to the wrapped list; the
        // detail is built from the intent that the click starts.
        shadowOf(list.getWrappedList()).performItemClick(0);
        return Robolectric.buildActivity(SessionDetailActivity.class, shadowOf(navigator).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theImportedRidesSplitsAreListed() throws Exception {
        FragmentActivity detail = openImportedRide();
        waitFor(() -> {
            ListView splits = (ListView) detail.findViewById(R.id.fragment_session_detail_pacetable_list);
            // The split table fills after the ride loads, so on early polls the view or its
            // adapter may still be missing.
            return splits != null && splits.getAdapter() != null && splits.getAdapter().getCount() > 0;
        });
    }

    @Test
    public void theImportedRidesHeartRateHasItsPage() throws Exception {
        // Adds the heartRate promotion feature before the detail opens; with it, the last page of
        // the detail is expected to be the heart rate page.
        PromotionHelper.getInstance(RuntimeEnvironment.getApplication()).addPromoFeatures(Collections.singletonMap("heartRate", -1L), -1L, null, null);
        FragmentActivity detail = openImportedRide();
        // The pager is checked only once SessionData has been posted as a sticky EventBus event.
        waitFor(() -> EventBus.getDefault().getStickyEvent(SessionData.class) != null);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) detail.findViewById(R.id.fragment_session_detail_pager)).getAdapter();
        assertTrue(pages.getItem(pages.getCount() - 1) instanceof SessionDetailHeartrateFragment);
    }

    /** A ride of the user that the app's server knows. */
    private static void storeSyncedRide() {
        ContentValues values = new ContentValues();
        // serverSessionId 4711 is expected back as the identifier of the session sent to the
        // fitness store.
        values.put("userId", 7L);
        values.put("serverSessionId", 4711);
        values.put("sportType", 4);
        values.put("startTime", START);
        values.put("endTime", START + 3600000L);
        values.put("distance", 20000);
        values.put("avgSpeed", 20f);
        values.put("maxSpeed", 45f);
        values.put("calories", 800);
        values.put("isComplete", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DradatroContentProvider.sessionsUri, values);
    }

    @Test
    public void theHistorysGoogleFitCardSendsTheRides() throws Exception {
        // With the API not connected, the history is expected to show a card with an activate
        // button.
        user().isGoogleFitApiConnected.set(false);
        storeSyncedRide();
        bindTrackingService();
        NavigatorActivity navigator = openDrawerItem(102);
        java.util.ArrayList<android.view.View> activate = new java.util.ArrayList<android.view.View>();
        // the behaviour rules run in the background
        waitFor(() -> {
            // findViewsWithText appends matches to the list on each poll; once one exists, the
            // first match is clicked.
            navigator.findViewById(R.id.fragment_history_list).findViewsWithText(activate, navigator.getString(R.string.activate), android.view.View.FIND_VIEWS_WITH_TEXT);
            return !activate.isEmpty();
        });
        activate.get(0).performClick();
        idle();
        runStartedService(FitnessApiSyncSessionService.class);
        // setUp cleared the store, so the only session in it is the one sent, which carries the
        // server id as its identifier.
        assertEquals("4711", FitnessStore.get().getSessions().get(0).getIdentifier());
    }

    @Test
    public void syncedSessionsAreSentOnceAndDeletedAgain() {
        // With the API already connected, the test starts the sync service itself instead of going
        // through the card.
        user().isGoogleFitApiConnected.set(true);
        storeSyncedRide();
        otherAppRecordsARide();

        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), FitnessApiSyncSessionService.class));
        runStartedService(FitnessApiSyncSessionService.class);
        Session sent = null;
        // The store holds both the other app's ride and the sent one, so the sent one is picked
        // out by its identifier.
        for (Session session : FitnessStore.get().getSessions()) {
            if ("4711".equals(session.getIdentifier())) {
                sent = session;
            }
        }
        assertEquals("biking.mountain", sent.getActivity());
        assertEquals(START + 3600000L, sent.getEndTime(TimeUnit.MILLISECONDS));
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(DradatroContentProvider.sessionsUri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The row is expected to be marked as exported once the send is done.
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("isExportedToGoogleFit")));
        cursor.close();

        // deleting from the importer removes what this app sent, not the other app's ride
        GoogleFitImporterFragment importer = openImporter();
        runStartedService(FitnessApiReadSessionService.class);
        // Delete all starts FitnessApiDeleteService. Afterwards only the other app's ride is
        // expected in the store, and the importer's activity is expected to be finishing.
        importer.onOptionsItemSelected(new RoboMenuItem(R.id.menu_google_fit_delete_all));
        runStartedService(FitnessApiDeleteService.class);
        assertEquals(1, FitnessStore.get().getSessions().size());
        assertEquals("ext-1", FitnessStore.get().getSessions().get(0).getIdentifier());
        Activity activity = importer.getActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRideWestOfGreenwichIsSentWithItsLocation() {
        user().isGoogleFitApiConnected.set(true);
        storeSyncedRide();
        ContentValues firstPoint = new ContentValues();
        firstPoint.put("firstLatitude", 40.7f);
        firstPoint.put("firstLongitude", -74.0f);
        // A null selection updates every row, and storeSyncedRide left exactly one.
        RuntimeEnvironment.getApplication().getContentResolver().update(DradatroContentProvider.sessionsUri, firstPoint, null, null);

        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), FitnessApiSyncSessionService.class));
        runStartedService(FitnessApiSyncSessionService.class);
        // Reads the sent data back through a client of the app itself, over the ride's hour, and
        // the callback collects the location data sets. The idle after the request is what
        // delivers the result to the callback.
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Fitness.SESSIONS_API).build();
        client.connect();
        idle();
        final List<DataSet> locations = new ArrayList<DataSet>();
        Fitness.SessionsApi.readSession(client, new SessionReadRequest.Builder().setTimeInterval(START, START + 3600000L, TimeUnit.MILLISECONDS)
                .read(DataType.TYPE_LOCATION_SAMPLE).build()).setResultCallback(result -> {
            SessionReadResult read = (SessionReadResult) result;
            locations.addAll(read.getDataSet(read.getSessions().get(0), DataType.TYPE_LOCATION_SAMPLE));
        });
        idle();
        assertEquals(1, locations.size());
        // The negative longitude keeps its sign through the send.
        assertEquals(-74.0f, locations.get(0).getDataPoints().get(0).getValue(Field.FIELD_LONGITUDE).asFloat(), 0.001f);
    }

    @Test
    public void theFitnessAppOpensASessionThisAppSent() {
        // A minimal row that carries the server id which the viewed session names as its
        // identifier.
        ContentValues values = new ContentValues();
        values.put("userId", 7L);
        values.put("serverSessionId", 4711);
        values.put("sportType", 4);
        values.put("distance", 20000);
        values.put("startTime", START);
        values.put("isComplete", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DradatroContentProvider.sessionsUri, values);
        Session session = new Session.Builder().setIdentifier("4711").setActivity("biking.mountain")
                .setStartTime(START, TimeUnit.MILLISECONDS).setEndTime(START + 3600000L, TimeUnit.MILLISECONDS).build();
        // The intent a fitness app sends to view a session: the view action, the MIME type for the
        // activity, and the session itself as an extra.
        Intent view = new Intent("vnd.google.fitness.VIEW").setType(Session.getMimeType("biking.mountain")).putExtra(Session.EXTRA_SESSION, session);
        // the manifest names the screen that shows it
        android.content.pm.ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SessionDetailActivity.class.getName(), screen.activityInfo.name);
        // Setting the class name makes the intent explicit for the resolved screen, as the system
        // would deliver it.
        view.setClassName(RuntimeEnvironment.getApplication(), screen.activityInfo.name);

        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(SessionDetailActivity.class, view).setup().get();
        idle();
        assertTrue(findFragment(activity.getSupportFragmentManager(), SessionDetailFragment.class) != null);
        // Expects sessionId 1, the row inserted above, whose serverSessionId 4711 matches the
        // session's identifier.
        assertEquals(1, activity.getIntent().getIntExtra("sessionId", -1));
    }
}
