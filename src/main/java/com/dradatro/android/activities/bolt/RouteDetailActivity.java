/*
 * Resolves a route from the intent extras in onCreate, puts the map fragment into the statistics
 * screen and draws once the map reports that it has loaded. The route is looked up in the content
 * provider first and then in RouteSearchActivity's last results. When no points were read, an
 * encoded trace is decoded into points. Drawing can be triggered by the map load or by a later
 * trace download, and the mapLoaded flag makes the download redraw only after the map is ready.
 */
package com.dradatro.android.activities.bolt;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.dradatro.android.activities.RouteSearchActivity;
import com.dradatro.android.activities.statistics.SessionStatisticsActivity;
import com.dradatro.android.common.util.ToolbarHelper;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.CursorContentValuesHelper;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.bolt.ColoredTraceInfo;
import com.dradatro.android.fragments.bolt.BoltMapFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.routes.RouteSplitter;
import com.dradatro.android.routes.StoredRouteTrace;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.RouteKmlExportTask;
import com.dradatro.android.util.async.RouteSyncCallback;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.RouteViewModel;

import java.util.List;

/**
 * One route on the map, its trace coloured by slope, inside the statistics drawer. The menu uses
 * the route for the next session or shows it as a tour in Google Earth. The route is read from the
 * device by its id, or taken from the last route search by its server id. A stored route without
 * its trace fetches it from the server.
 */
public class RouteDetailActivity extends SessionStatisticsActivity implements GoogleMap.OnMapLoadedCallback {

    public static final String EXTRA_SERVER_ID = "RouteDetailActivity:routeServerId";
    public static final String EXTRA_ID = "RouteDetailActivity:routeId";

    /**
     * Null when neither the device nor the last search has the route; each use in this class
     * checks for that.
     */
    private RouteViewModel route;
    private BoltMapFragment mapFragment;
    /**
     * Set by the first onMapLoaded call and never cleared; the trace download redraws only when it
     * is set, because drawing needs a loaded map.
     */
    private boolean mapLoaded;

    public static Intent createIntent(Context context, RouteViewModel route) {
        Intent intent = new Intent(context, RouteDetailActivity.class);
        intent.putExtra(EXTRA_SERVER_ID, route.getServerRouteId());
        intent.putExtra(EXTRA_ID, route.getInternalId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An id of 0 means there is no stored id, and findRoute then queries by server id instead.
        route = findRoute(getIntent().getStringExtra(EXTRA_SERVER_ID), getIntent().getLongExtra(EXTRA_ID, 0));
        mapFragment = BoltMapFragment.newInstance(true);
        mapFragment.setOnMapLoadedCallback(this);
        initWithFragment(mapFragment, savedInstanceState);
        if (route != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(route.getName());
        }
        // A download is started only for a route that is stored on the device (positive internal
        // id), has a server id and has no points yet.
        if (route != null && route.getGpsTrace().isEmpty() && route.getInternalId() > 0 && route.getServerRouteId() != null) {
            loadTrace(route);
        }
    }

    private void loadTrace(final RouteViewModel stored) {
        Webservice.getRouteTrace(PromoRequestBuilder.getRouteTraceRequest(), stored.getServerRouteId(),
                new RouteSyncCallback.TraceCallback(this, stored.getServerRouteId()) {
                    @Override
                    protected void onTraceLoaded() {
                        // Rereads the stored trace into the same route object that this activity
                        // shows, so the next draw finds its points.
                        StoredRouteTrace.read(getContentResolver(), stored);
                        // Drawing is posted to the UI thread. If the map has not loaded yet,
                        // nothing is drawn here, and onMapLoaded draws later with the new points.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mapLoaded && !isFinishing()) {
                                    onMapLoaded();
                                }
                            }
                        });
                    }

                    @Override
                    protected void onTraceFailed(int code) {
                    }
                });
    }

    /**
     * A stored route wins over a search result with the same server id. Without either, null.
     */
    private RouteViewModel findRoute(String serverId, long id) {
        // A positive id selects by row id; any other id selects by global route id.
        Cursor cursor = getContentResolver().query(DradatroContentProvider.routesUri, null,
                id > 0 ? "_id=?" : "globalRouteId=?", new String[]{id > 0 ? String.valueOf(id) : String.valueOf(serverId)}, null);
        RouteViewModel found = null;
        if (cursor != null) {
            List<RouteViewModel> stored = CursorContentValuesHelper.readRouteViewModelList(cursor);
            cursor.close();
            // Only the first matching row is used.
            if (!stored.isEmpty()) {
                found = stored.get(0);
                StoredRouteTrace.read(getContentResolver(), found);
            }
        }
        if (found == null && serverId != null) {
            // The loop does not stop at a match, so with duplicate server ids the last matching
            // result wins.
            for (RouteViewModel result : RouteSearchActivity.getLastResults()) {
                if (serverId.equals(result.getServerRouteId())) {
                    found = result;
                }
            }
        }
        // The encoded trace is decoded only when no points were read, so stored points and decoded
        // points are never mixed.
        if (found != null && found.getGpsTrace().isEmpty() && found.getEncodedTrace() != null) {
            found.getGpsTrace().addAll(DradatroUtils.decodeGoogleRoute(found.getEncodedTrace()));
        }
        return found;
    }

    /**
     * Draws the route once the map is there: the trace, then the slope colouring of its 1 km (or
     * 1 mile) pieces.
     */
    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        // The map is marked as loaded before this return, so a trace that arrives later can still
        // draw.
        if (route == null || route.getGpsTrace().isEmpty()) {
            return;
        }
        mapFragment.setTrace(route.getLatLngTrace());
        // Splits only once; a route whose table already has items keeps it. Pieces are 1000 m in
        // metric units, otherwise 1609 m, about one mile.
        if (route.getSplitTableViewModel().items.isEmpty()) {
            boolean metric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
            new RouteSplitter(route.getSplitTableViewModel(), metric ? 1000 : 1609).splitIntoSegments(route.getGpsTrace());
        }
        // Type 4 colours by slope: 0 % at the low end, 20 % or more at the high end.
        mapFragment.setColoredTrace(route, new ColoredTraceInfo(4, getString(R.string.routes), "0 %", "20 %", false));
        mapFragment.fitToTrace(false);
    }

    public RouteViewModel getRoute() {
        return route;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_route_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handing the route to the current session also ends this screen.
        if (route != null && item.getItemId() == R.id.menu_route_detail_use) {
            DradatroViewModel.getInstance().getCurrentSessionViewModel().setRouteViewModel(route);
            finish();
            return true;
        }
        if (route != null && item.getItemId() == R.id.menu_route_detail_kml) {
            // the task reads its parameters as a RouteViewModel array
            new RouteKmlExportTask(this).execute((Object[]) new RouteViewModel[]{route});
            return true;
        }
        // Any other item goes to the parent, and so do both route actions when no route was found.
        return super.onOptionsItemSelected(item);
    }
}
