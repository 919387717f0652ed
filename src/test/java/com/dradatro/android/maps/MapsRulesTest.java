/*
 * Checks maps rules end to end under Robolectric. It covers which routes tab opens first, how a
 * route whose trace request fails is shown, a KML tour built from a sparse server trace, features
 * kept locked without Pro, and the tile download service keeping tiles it already stored. Each
 * test runs inside the setting built by the app rule, which reuses MapsJobsTest's setUp and
 * tearDown and copies its stub server into the server field before the test body runs. Routes are
 * seeded by inserting rows straight through the content provider, and activities are then built
 * from intents like those the app sends.
 */
package com.dradatro.android.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.bolt.RouteDetailActivity;
import com.dradatro.android.activities.bolt.SessionDetailActivity;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.fragments.RouteTabFragment;
import com.dradatro.android.fragments.bolt.BoltMapFragment;
import com.dradatro.android.fragments.bolt.RoutesFragment;
import com.dradatro.android.fragments.bolt.SessionDetailFragment;
import com.dradatro.android.map.MapTileUtils;
import com.dradatro.android.map.TileCoordinate;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.MapTileDownloadService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The rules under the maps part's jobs: which routes tab opens first, a route whose trace the
 * server lacks, locked features, and offline tiles that are already stored.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsRulesTest {

    /** The jobs' setting: stub server, logged-in user 7 and the bound tracking service. */
    @Rule
    public final org.junit.rules.ExternalResource app = new org.junit.rules.ExternalResource() {
        // A fresh MapsJobsTest per rule instance supplies the whole setting; the rule only
        // forwards to it, so a change there changes these tests too.
        private final MapsJobsTest jobs = new MapsJobsTest();

        @Override
        protected void before() throws Throwable {
            jobs.setUp();
            // Copied only after setUp, because setUp creates the stub server; tests read it
            // through the field below.
            server = jobs.server;
        }

        @Override
        protected void after() {
            // ExternalResource calls after in a finally, so the shared setting is undone even when
            // a test fails.
            jobs.tearDown();
        }
    };

    /**
     * Set by the rule's before for each test and read by the tests that talk to the stub server.
     */
    private com.dradatro.stubserver.StubServer server;

    @Test
    public void routesOpenOnTheFirstTabWithRoutesAndATraceTheServerLacksIsLeftOut() throws Exception {
        // only a completed route, stored without its trace, that the server does not know
        ContentValues route = new ContentValues();
        // User 7 is the logged-in user of the rule's setting, so the inserted row belongs to the
        // current user.
        route.put("userId", 7L);
        route.put("globalRouteId", "gone");
        route.put("routeName", "Old trail");
        route.put("isUsed", 1);
        route.put("firstLatitude", 48.1f);
        route.put("firstLongitude", 14.1f);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DradatroContentProvider.routesUri, route);

        // The drawer item opened here must bring up a RoutesFragment, or findFragment below has
        // nothing to return.
        NavigatorActivity navigator = AppTestHost.openDrawerItem(103);
        RoutesFragment routes = AppTestHost.findFragment(navigator.getSupportFragmentManager(), RoutesFragment.class);
        ViewPager pager = (ViewPager) routes.getView().findViewById(R.id.fragment_routes_pager);
        // The only stored route is a completed one, so the pager must land on page 2, the first
        // page with routes, instead of staying on page 0.
        assertEquals(2, pager.getCurrentItem());
        RouteTabFragment completed = null;
        // Tabs are matched by their type argument rather than by pager position; type 0 marks the
        // completed list.
        for (android.support.v4.app.Fragment tab : routes.getChildFragmentManager().getFragments()) {
            if (tab.getArguments().getInt("type") == 0) {
                completed = (RouteTabFragment) tab;
            }
        }
        final GridView grid = (GridView) completed.getView().findViewById(R.id.fragment_routes_list_list);
        // The grid may fill after the view appears, so the test waits for its single row instead
        // of asserting at once.
        AppTestHost.waitFor(() -> grid.getAdapter().getCount() == 1);
        shadowOf(grid).performItemClick(0);
        Intent detail = shadowOf(navigator).getNextStartedActivity();
        // The tab labels the intent with where the detail was opened from.
        assertEquals("Completed", detail.getStringExtra("started_from"));

        // the trace request fails: the detail shows the route without a line
        RouteDetailActivity activity = Robolectric.buildActivity(RouteDetailActivity.class, detail).setup().get();
        // The sleep and idle give the failing trace request time to finish and its callback time
        // to run on the main looper before the route is read.
        Thread.sleep(500);
        AppTestHost.idle();
        assertEquals("Old trail", activity.getRoute().getName());
        assertTrue(activity.getRoute().getGpsTrace().isEmpty());
        // mapOf is MapsJobsTest's helper for reaching the detail's map; an empty trace must leave
        // no polyline on it.
        assertTrue(MapsJobsTest.mapOf(activity).getPolylines().isEmpty());
    }

    @Test
    public void aRouteWithPointsKilometresApartGoesToGoogleEarthToItsLastPoint() throws Exception {
        // a route drawn with few points, each step over three kilometres
        float[][] points = { { 14.25f, 48.25f, 300f }, { 14.25f, 48.28125f, 320f }, { 14.25f, 48.3125f, 310f } };
        com.google.gson.JsonObject serverRoute = new com.google.gson.JsonObject();
        serverRoute.addProperty("id", "r2");
        // The stub server stores the encoded trace under id r2 together with its point count of 3.
        server.putRoute(serverRoute, com.dradatro.stubserver.StubServer.encodeRouteTrace(points), points.length);
        ContentValues route = new ContentValues();
        route.put("userId", 7L);
        route.put("globalRouteId", "r2");
        route.put("routeName", "Ridge road");
        route.put("isUsed", 1);
        // parseLong throws unless the text of the returned URI is just the row id.
        long routeId = Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(DradatroContentProvider.routesUri, route).toString());

        // opened as the routes screen opens it; its trace comes from the server
        com.dradatro.android.webservice.Webservice.setAccessToken(AppTestHost.register("rider@example.com", "secret", null).getAccessToken());
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class);
        detail.putExtra("RouteDetailActivity:routeServerId", "r2");
        detail.putExtra("RouteDetailActivity:routeId", routeId);
        final RouteDetailActivity activity = Robolectric.buildActivity(RouteDetailActivity.class, detail).setup().get();
        // The route is stored without points, so three points here means the trace came from the
        // server.
        AppTestHost.waitFor(() -> activity.getRoute().getGpsTrace().size() == 3);

        // the KML tour flies the whole route, to its last point
        shadowOf(activity).clickMenuItem(R.id.menu_route_detail_kml);
        // The null check below lets a missing tour fail the assertion instead of throwing.
        String kml = MapsJobsTest.earthTour(activity, 100);
        // The expected coordinate is the third point as longitude, latitude and altitude, which
        // proves the tour runs to the route's end.
        assertTrue(kml != null && kml.contains("<gx:coord>14.25 48.3125 310.0</gx:coord>"));
    }

    @Test
    public void offlineMapsAndEarthViewStayLockedWithoutPro() throws Exception {
        // Without Pro, the download action on the map is hidden (GONE), not just disabled.
        NavigatorActivity navigator = AppTestHost.openDrawerItem(101);
        BoltMapFragment map = AppTestHost.findFragment(navigator.getSupportFragmentManager(), BoltMapFragment.class);
        assertEquals(View.GONE, map.getView().findViewById(R.id.fragment_map_bolt_action_download).getVisibility());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailActivity.class);
        // The ride is stored with a time one day back (86400000 ms), and its session id is passed
        // to the detail.
        intent.putExtra("sessionId", MapsJobsTest.storeRide(System.currentTimeMillis() - 86400000L));
        intent.putExtra("isManualSession", false);
        SessionDetailActivity activity = Robolectric.buildActivity(SessionDetailActivity.class, intent).setup().get();
        SessionDetailFragment detail = AppTestHost.findFragment(activity.getSupportFragmentManager(), SessionDetailFragment.class);
        // The selection goes straight to the fragment, so no inflated activity menu is needed.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_session_detail_earthview));
        Intent upsell = shadowOf(activity).getNextStartedActivity();
        // Choosing the Earth view starts some other activity, and no loading-earthview fragment is
        // added, so nothing is prepared for the tour.
        assertNotEquals("com.google.earth.EarthActivity", upsell.getComponent().getClassName());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading-earthview"));
    }

    @Test
    public void storedTilesAreNotDownloadedAgainAndAnAreaIsNeeded() throws Exception {
        // without the area's corners the service stops at once
        MapTileDownloadService idle = Robolectric.buildService(MapTileDownloadService.class, new Intent()).create().get();
        // This intent carries the map type but none of the four corner extras, so the service must
        // stop itself.
        idle.onStartCommand(new Intent().putExtra("mapType", 4), 0, 1);
        assertTrue(shadowOf(idle).isStoppedBySelf());

        Intent start = new Intent(RuntimeEnvironment.getApplication(), MapTileDownloadService.class);
        // The area spans 0.01 degree each way around 48.3 N, 14.3 E, with the top-left latitude
        // the larger one.
        start.putExtra("topLeftLat", 48.305f).putExtra("topLeftLon", 14.295f).putExtra("bottomRightLat", 48.295f)
                .putExtra("bottomRightLon", 14.305f).putExtra("mapType", 4);
        List<TileCoordinate> tiles = new ArrayList<TileCoordinate>();
        // estimateDownloadSize fills tiles with every tile of the same area, which tells the test
        // how many keys the service should end up storing.
        MapTileUtils.estimateDownloadSize(new GpsCoordinate(14.295f, 48.305f, 0f), new GpsCoordinate(14.305f, 48.295f, 0f), tiles);
        final SessionDatabase database = SessionDatabase.getInstance(RuntimeEnvironment.getApplication());
        long kept = MapTileUtils.encodeTileKey(tiles.get(0));
        // One tile is stored first with a single marker byte 7; downloading it again would replace
        // those bytes and fail the final check.
        database.saveTile(kept, new byte[]{7}, 4, true);

        // The HTTP proxy properties send the service's tile requests to the stub server; the
        // finally block clears them so later tests connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            Robolectric.buildService(MapTileDownloadService.class, start).create().startCommand(0, 1);
            final int count = tiles.size();
            // Done once the database holds a key for every tile of the area, the kept one and the
            // downloaded ones alike.
            AppTestHost.waitFor(() -> database.getTileKeys(4).length == count);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertArrayEquals(new byte[]{7}, database.getTile(kept, 4));
    }
}
