/*
 * Runs the map features end to end against a stub server started for each test. Each test begins
 * with user 7 set, the Play services flag on and the tracking service bound. Teardown destroys
 * that service, stops the server and clears the access token. The tests sync and search routes,
 * open a route's map and export it as KML. They draw a live trace and download a map window's
 * tiles through the stub server as HTTP proxy, and show a download stopping when the proxy cannot
 * be reached. They also store a ride, export it, browse its photo and upload it.
 */
package com.dradatro.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.GeotagBrowserActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.RouteSearchActivity;
import com.dradatro.android.activities.bolt.RouteDetailActivity;
import com.dradatro.android.activities.bolt.SessionDetailActivity;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.contentProvider.CursorContentValuesHelper;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.GeotaggedPhoto;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.events.bolt.GpsTraceChangedEvent;
import com.dradatro.android.fragments.RouteTabFragment;
import com.dradatro.android.fragments.bolt.BoltMapFragment;
import com.dradatro.android.fragments.bolt.RoutesFragment;
import com.dradatro.android.fragments.bolt.SessionDetailAdditionalInfoFragment;
import com.dradatro.android.fragments.bolt.SessionDetailFragment;
import com.dradatro.android.fragments.routesearch.RouteSearchMapFragment;
import com.dradatro.android.map.MapTileUtils;
import com.dradatro.android.map.TileCoordinate;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.GeotaggedPhotoSyncService;
import com.dradatro.android.service.MapTileDownloadService;
import com.dradatro.android.service.SyncService;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.util.AppConstants;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.stubserver.StubServer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The maps part's jobs as the app reaches them: the routes screen of the drawer with its sync and
 * a route's detail map, offline map tiles, KML export and geotagged photos.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsJobsTest {

    /**
     * The webservice's backend in every test; its port also serves as the HTTP proxy for tile
     * downloads.
     */
    StubServer server;
    /**
     * Kept so tearDown can destroy the service bound in setUp.
     */
    private ServiceController<DradatroService> tracking;

    @Before
    public void setUp() throws Exception {
        server = AppTestHost.startServer();
        AppTestHost.user().id.set(7L);
        // what the app's start is to store on a device with Play services (the maps need them)
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().playServicesAvailable.set(true);
        // the home screen binds the tracking service
        tracking = AppTestHost.bindTrackingService();
    }

    @After
    public void tearDown() {
        // Undoing setUp and logIn here lets the next test start without a bound service, a running
        // server or a stored token.
        tracking.destroy();
        AppTestHost.stopServer(server);
        Webservice.setAccessToken(null);
    }

    /**
     * Registers an account on the stub server and stores the returned access token on the
     * webservice for the calls that follow.
     */
    private void logIn() throws Exception {
        Webservice.setAccessToken(AppTestHost.register("rider@example.com", "secret", null).getAccessToken());
    }

    /**
     * Looks up the BoltMapFragment in the activity's support fragment manager and returns the
     * GoogleMap of the MapView inside its view.
     */
    static GoogleMap mapOf(android.support.v4.app.FragmentActivity activity) {
        BoltMapFragment fragment = AppTestHost.findFragment(activity.getSupportFragmentManager(), BoltMapFragment.class);
        return ((MapView) fragment.getView().findViewById(R.id.fragment_map_bolt_map)).getMap();
    }

    /**
     * Hands PromotionHelper a map from the one feature name to -1, with -1 also as the second
     * argument.
     */
    static void unlock(String feature) {
        java.util.Map<String, Long> features = new java.util.HashMap<String, Long>();
        features.put(feature, -1L);
        PromotionHelper.getInstance(RuntimeEnvironment.getApplication()).addPromoFeatures(features, -1L, null, null);
    }

    @Test
    public void routesSyncFromTheServerAndOpenOnTheMap() throws Exception {
        logIn();
        // Drawer item 103 leads to the routes screen, as the non-null RoutesFragment confirms.
        NavigatorActivity navigator = AppTestHost.openDrawerItem(103);
        final RoutesFragment routes = AppTestHost.findFragment(navigator.getSupportFragmentManager(), RoutesFragment.class);
        assertNotNull(routes);

        // the refresh of the routes menu syncs: the server's flagged route fills the flagged tab
        routes.onOptionsItemSelected(new RoboMenuItem(R.id.menu_routes_refresh));
        // The tab looked up is the one the pager shows at item 0, the flagged tab, as the
        // assertion below checks.
        final RouteTabFragment flagged = (RouteTabFragment) AppTestHost.findFragment(routes.getChildFragmentManager(), RouteTabFragment.class);
        final GridView grid = (GridView) flagged.getView().findViewById(R.id.fragment_routes_list_list);
        // The sync finishes asynchronously, so the grid is polled until its adapter holds the one
        // flagged route.
        AppTestHost.waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(0, ((android.support.v4.view.ViewPager) routes.getView().findViewById(R.id.fragment_routes_pager)).getCurrentItem());

        // the search of the routes menu finds the routes of the area the map shows
        routes.onOptionsItemSelected(new RoboMenuItem(R.id.menu_routes_search));
        // Robolectric only records the started intent, so the search activity is built from it by
        // hand.
        Intent searchIntent = shadowOf(navigator).getNextStartedActivity();
        assertEquals(RouteSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        RouteSearchActivity search = Robolectric.buildActivity(RouteSearchActivity.class, searchIntent).setup().get();
        AppTestHost.idle();
        GoogleMap searchMap = ((MapView) AppTestHost.findFragment(search.getSupportFragmentManager(), RouteSearchMapFragment.class).getView().findViewById(R.id.map)).getMap();
        // The camera at 48.31, 14.31 and zoom 12, then an idle of 2000, give the search its area;
        // the route must lie in that window.
        searchMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.31, 14.31), 12f));
        AppTestHost.idleFor(2000);
        final android.widget.ListView found = (android.widget.ListView) search.findViewById(R.id.routes_list);
        // Both the search's route list and the list view's adapter must be filled before the name
        // is read.
        AppTestHost.waitFor(() -> search.getRoutes().size() == 1 && found.getAdapter().getCount() >= 1);
        assertEquals("Forest loop", search.getRoutes().get(0).getName());

        // a tap opens the route's detail; its trace comes from the server and is drawn on the map
        shadowOf(grid).performItemClick(0);
        // The click on the grid's first item starts the detail with "started_from" set to
        // "Flagged".
        Intent detail = shadowOf(navigator).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Flagged", detail.getStringExtra("started_from"));
        final RouteDetailActivity activity = Robolectric.buildActivity(RouteDetailActivity.class, detail).setup().get();
        assertEquals("Forest loop", activity.getRoute().getName());
        final GoogleMap map = mapOf(activity);
        // The route's five-point trace must have arrived and been drawn; its first point's
        // latitude is 48.3.
        AppTestHost.waitFor(() -> activity.getRoute().getGpsTrace().size() == 5 && !map.getPolylines().isEmpty());
        assertEquals(48.3, map.getPolylines().get(0).getPoints().get(0).latitude, 0.0001);

        // its menu writes the route as a KML tour and hands the file to Google Earth
        shadowOf(activity).clickMenuItem(R.id.menu_route_detail_kml);
        // Up to 100 polls for the intent that hands the file over.
        String kml = earthTour(activity, 100);
        // The KML must hold the trace's longitude 14.305.
        assertTrue(kml.contains("14.305"));
    }

    /** The KML file the export hands to Google Earth, once the task has written it. */
    static String earthTour(android.app.Activity activity, int tries) throws Exception {
        // Each round idles, then takes the next started intent, until one names the Earth activity
        // or the tries run out. Intents for other activities are taken and passed over, and a null
        // result waits 50 ms before the next round.
        Intent earth = null;
        for (int i = 0; i < tries && (earth == null || !"com.google.earth.EarthActivity".equals(earth.getComponent().getClassName())); i++) {
            AppTestHost.idle();
            earth = shadowOf(activity).getNextStartedActivity();
            if (earth == null) {
                Thread.sleep(50);
            }
        }
        // No intent, or one without a data URI, gives null, which callers such as the waitFor
        // below treat as not yet done.
        if (earth == null || earth.getData() == null) {
            return null;
        }
        // The file path comes from the intent's data URI; the file is read whole as UTF-8.
        return new String(java.nio.file.Files.readAllBytes(new java.io.File(earth.getData().getPath()).toPath()), "UTF-8");
    }

    @Test
    public void liveMapDrawsTheSessionAndDownloadsItsWindowForOfflineUse() throws Exception {
        // offline maps unlocked by a promotion
        unlock("offlinemaps");
        // Drawer item 101 leads to the live map, as the non-null BoltMapFragment confirms.
        NavigatorActivity navigator = AppTestHost.openDrawerItem(101);
        BoltMapFragment fragment = AppTestHost.findFragment(navigator.getSupportFragmentManager(), BoltMapFragment.class);
        assertNotNull(fragment);
        GoogleMap map = mapOf(navigator);

        // the points a session records are drawn on the live map as they come
        DradatroViewModel.getInstance().getCurrentSessionViewModel().gpsTraceLatLng.addAll(TraceDrawingTest.trace(3));
        // The points go into the shared view model's trace and the change event is posted; the
        // newest polyline must equal those three points.
        EventBus.getDefault().post(new GpsTraceChangedEvent());
        AppTestHost.idle();
        assertEquals(TraceDrawingTest.trace(3), map.getPolylines().get(map.getPolylines().size() - 1).getPoints());
        // The view model is a singleton, so the trace is cleared before the later steps use the
        // map.
        DradatroViewModel.getInstance().getCurrentSessionViewModel().gpsTraceLatLng.clear();

        // The camera position becomes the window the download action frames.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.3, 14.3), 15f));

        // the map's download action frames the window; start sends its corners to the download service
        fragment.getView().findViewById(R.id.fragment_map_bolt_action_download).performClick();
        AppTestHost.idle();
        // Framing the download switches the selected map type to the OpenCycleMap provider's id.
        assertEquals(AppConstants.MapProvider.OSM_OPENCYCLEMAP.getId(),
                (int) DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().selectedMapType.get());
        fragment.getView().findViewById(R.id.map_download_start).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may also be started; the loop discards their intents until the tile
        // download service's intent comes up.
        while (!MapTileDownloadService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }

        // the tiles come from the tile host, here the stub server as the HTTP proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Java's HTTP stack reads these system properties, so tile requests go to the stub
        // server's port.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            List<TileCoordinate> expected = new ArrayList<TileCoordinate>();
            // GpsCoordinate takes longitude first; each corner is read from the extras with 0 as
            // fallback.
            GpsCoordinate topLeft = new GpsCoordinate(start.getFloatExtra("topLeftLon", 0f), start.getFloatExtra("topLeftLat", 0f), 0f);
            GpsCoordinate bottomRight = new GpsCoordinate(start.getFloatExtra("bottomRightLon", 0f), start.getFloatExtra("bottomRightLat", 0f), 0f);
            // estimateDownloadSize fills the list with the tiles of the window; at least four are
            // needed for the check to mean anything.
            MapTileUtils.estimateDownloadSize(topLeft, bottomRight, expected);
            assertTrue(expected.size() >= 4);
            // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
            Robolectric.buildService(MapTileDownloadService.class, start).create().startCommand(0, 1);
            final SessionDatabase database = SessionDatabase.getInstance(RuntimeEnvironment.getApplication());
            final int count = expected.size();
            // The stored key count for argument 4 must reach the estimated tile count, and the
            // first expected tile, encoded as a key, must then be readable.
            AppTestHost.waitFor(() -> database.getTileKeys(4).length == count);
            assertNotNull(database.getTile(MapTileUtils.encodeTileKey(expected.get(0)), 4));
        } finally {
            // Clearing in finally keeps the proxy from reaching later tests even when an assertion
            // fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void anOfflineMapDownloadEndsWhenTheTileHostCannotBeReached() throws Exception {
        // the tile host's proxy is a port that nothing listens on: every tile's download fails
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        // Port 0 takes a free port, and closing the socket at once leaves a port that nothing
        // listens on.
        int port = closed.getLocalPort();
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            // Both corners are the same point, which keeps the window as small as a window can be.
            Intent start = new Intent(RuntimeEnvironment.getApplication(), MapTileDownloadService.class)
                    .putExtra("topLeftLon", 14.3f).putExtra("topLeftLat", 48.3f)
                    .putExtra("bottomRightLon", 14.3f).putExtra("bottomRightLat", 48.3f)
                    .putExtra("mapType", AppConstants.MapProvider.OSM_OPENCYCLEMAP.getId());
            final MapTileDownloadService service = Robolectric.buildService(MapTileDownloadService.class, start).create().startCommand(0, 1).get();
            // The service stops itself once it gives up; no stored keys afterwards shows that
            // failed tiles are not stored.
            AppTestHost.waitFor(() -> shadowOf(service).isStoppedBySelf());
            assertEquals(0, SessionDatabase.getInstance(RuntimeEnvironment.getApplication()).getTileKeys(4).length);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** A ride of 61 points with its gps trace, as a finished session is stored. */
    static int storeRide(long start) {
        // Sport 4, ten minutes (600000 ms) and 3000 m, matching the trace below.
        SessionSummary summary = new SessionSummary();
        summary.setSportType(4);
        summary.setStartTime(start);
        summary.setEndTime(start + 600000L);
        summary.setDuration(600000L);
        summary.setDistance(3000f);
        summary.setWorkoutType(1);
        SessionDatabase database = SessionDatabase.getInstance(RuntimeEnvironment.getApplication());
        int sessionId = database.insertSession(summary);
        List<SessionGpsData> gps = new ArrayList<SessionGpsData>();
        // Sixty-one fixes 10 s and 50 m apart: i = 60 gives 600000 ms and 3000 m, the summary's
        // totals. Latitude rises 0.00045 per point and altitude 1 m per point from 500.
        for (int i = 0; i <= 60; i++) {
            gps.add(new SessionGpsData(start + 10000L * i, start + 10000L * i, 14f, 48f + 0.00045f * i, 500f + i, (short) 5, 18f, 10000 * i, 50 * i, (short) i, (short) 0));
        }
        database.insertSessionData(sessionId, gps, null, null, null, null, null, false, null, null);
        ContentValues values = new ContentValues();
        values.put("tracesLoaded", 1);
        // The flag is set through the content provider's single-session URI rather than on the
        // database object.
        RuntimeEnvironment.getApplication().getContentResolver().update(DradatroContentProvider.getSessionUri(sessionId), values, null, null);
        return sessionId;
    }

    @Test
    public void aRideGoesToGoogleEarthAndItsPhotosAreShownAndUploaded() throws Exception {
        logIn();
        unlock("earthview");
        // The ride starts one day (86400000 ms) before now.
        long start = System.currentTimeMillis() - 86400000L;
        int sessionId = storeRide(start);
        // a photo taken on the ride, as the session camera stores it
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ride.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // An 8 by 8 JPEG gives a real file whose length goes into the photo row.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The photo sits 300000 ms and 1500 m into the ride. Its position is fix 30's: latitude 48
        // + 0.00045 * 30 = 48.0135 and altitude 500 + 30 = 530.
        ContentValues photo = CursorContentValuesHelper.geotaggedPhotoValues(new GeotaggedPhoto(sessionId, 1L, 8, 8, (int) file.length(),
                file.getPath(), "summit", start + 300000L, 300000, 1500, false, new GpsCoordinate(14f, 48.0135f, 530f), null));
        RuntimeEnvironment.getApplication().getContentResolver().insert(DradatroContentProvider.sessionGeotagsUri, photo);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("isManualSession", false);
        intent.putExtra("hasDistanceForGraphs", true);
        final SessionDetailActivity activity = Robolectric.buildActivity(SessionDetailActivity.class, intent).setup().get();
        final SessionDetailFragment detail = AppTestHost.findFragment(activity.getSupportFragmentManager(), SessionDetailFragment.class);

        // the Earth view of the menu: the ride as a KML tour
        final String[] kml = new String[1];
        // The menu action is repeated inside waitFor, each round waiting 200 ms and checking a
        // single started intent, until an export yields a file.
        AppTestHost.waitFor(() -> {
            detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_session_detail_earthview));
            Thread.sleep(200);
            kml[0] = earthTour(activity, 1);
            return kml[0] != null;
        });
        // the tour flies along the ride's points, with a marker at each kilometre
        assertTrue(kml[0].contains("<gx:coord>14.0 48.0 500.0</gx:coord>"));
        // The ride's 3000 m gives a "3 km" marker.
        assertTrue(kml[0].contains("<name>3 km</name>"));

        // the additional info page shows the photo; a tap opens the photo browser
        final SessionDetailAdditionalInfoFragment info = AppTestHost.findFragment(activity.getSupportFragmentManager(), SessionDetailAdditionalInfoFragment.class);
        // The tap is repeated until the next started intent is the photo browser and the browser
        // built from it shows one page.
        AppTestHost.waitFor(() -> {
            info.getView().findViewById(R.id.fragment_session_detail_additional_info_show_images).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && GeotagBrowserActivity.class.getName().equals(next.getComponent().getClassName())
                    && browse(next) == 1;
        });

        // the sync uploads the photo of the synced ride and keeps the server's asset id
        ContentValues synced = new ContentValues();
        // The server session id is set through the single-session URI, the same way the app's own
        // updates go.
        synced.put("serverSessionId", 77);
        RuntimeEnvironment.getApplication().getContentResolver().update(DradatroContentProvider.getSessionUri(sessionId), synced, null, null);
        // A SyncService is created before startSync. Its started intent is then taken from the
        // shadow application and delivered to a new service instance.
        Robolectric.buildService(SyncService.class).create();
        SyncService.startSync(RuntimeEnvironment.getApplication(), GeotaggedPhotoSyncService.class);
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        // Success needs both the server's receipt of the photo and user 7's unsynced photo list
        // turning empty.
        AppTestHost.waitFor(() -> server.getPhotos().size() == 1);
        final SessionDatabase database = SessionDatabase.getInstance(RuntimeEnvironment.getApplication());
        AppTestHost.waitFor(() -> database.getUnsyncedGeotaggedPhotos(7L).isEmpty());
    }

    /**
     * Builds the browser from the detail's intent and returns the page count of its pager.
     */
    private static int browse(Intent intent) {
        GeotagBrowserActivity browser = Robolectric.buildActivity(GeotagBrowserActivity.class, intent).setup().get();
        return ((android.support.v4.view.ViewPager) browser.findViewById(R.id.pager)).getAdapter().getCount();
    }
}
