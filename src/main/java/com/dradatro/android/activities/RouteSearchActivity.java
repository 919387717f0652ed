package com.dradatro.android.activities;

import android.os.Bundle;
import android.widget.Toast;

import at.dradatro.server.comm.resources.data.routes.RouteInfo;
import at.dradatro.server.comm.resources.data.routes.RouteSearchResponse;

import com.dradatro.android.activities.bolt.RouteDetailActivity;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.data.DradatroGeoPoint;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.fragments.RouteListFragment;
import com.dradatro.android.fragments.routesearch.RouteSearchMapFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.routes.RouteListener;
import com.dradatro.android.routes.RouteManager;
import com.dradatro.android.routes.RouteSettings;
import com.dradatro.android.util.async.WebserviceRequestBuilder;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.RouteViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callback.WebserviceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Route search: the map fragment sets the searched area, the list fragment pages through the
 * routes found there. As their RouteManager it runs the searches against the server. Here
 * addPoint sets the search centre, getDistance and getElevation return its latitude and longitude,
 * addPointWithIndex widens the area around a centre by a factor, getSelectedIndex is the number of
 * routes found, setLoading(true) starts a new search and setLoading(false) asks for the next page,
 * which load then fetches; save is called when widening found nothing either.
 */
public class RouteSearchActivity extends BaseActivity implements RouteManager {

    private static final int PER_PAGE = 20;
    /**
     * The routes of the last search, so the detail screen can show one not stored on the device.
     */
    private static final List<RouteViewModel> lastResults = new ArrayList<RouteViewModel>();

    public static List<RouteViewModel> getLastResults() {
        return lastResults;
    }

    private final List<RouteListener> listeners = new ArrayList<RouteListener>();
    private final List<RouteViewModel> routes = new ArrayList<RouteViewModel>();
    private final RouteSettings routeSettings = new RouteSettings();
    private int totalCount;
    private float centerLatitude;
    private float centerLongitude;
    private boolean nextPagePending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContentView(R.layout.activity_route_search);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.route_search);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_route_search_map, RouteSearchMapFragment.newInstance())
                    .add(R.id.activity_route_search_list, RouteListFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void addListener(RouteListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(RouteListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addPoint(float lat, float lon) {
        centerLatitude = lat;
        centerLongitude = lon;
    }

    /**
     * Makes the searched area index times as high and wide as now, around (lat, lon), and lets the
     * map show it. Without an area yet, one of about 0.05 degrees is taken.
     */
    @Override
    public void addPointWithIndex(float lat, float lon, int index) {
        float halfHeight = 0.025f;
        float halfWidth = 0.025f;
        if (routeSettings.northWest != null && routeSettings.southEast != null) {
            halfHeight = (routeSettings.northWest.getLatitudeE6() - routeSettings.southEast.getLatitudeE6()) / 2e6f;
            halfWidth = (routeSettings.southEast.getLongitudeE6() - routeSettings.northWest.getLongitudeE6()) / 2e6f;
        }
        halfHeight *= index;
        halfWidth *= index;
        routeSettings.northWest = new DradatroGeoPoint((int) ((lat + halfHeight) * 1e6), (int) ((lon - halfWidth) * 1e6));
        routeSettings.southEast = new DradatroGeoPoint((int) ((lat - halfHeight) * 1e6), (int) ((lon + halfWidth) * 1e6));
        for (RouteListener listener : new ArrayList<RouteListener>(listeners)) {
            listener.onRouteCleared();
        }
    }

    @Override
    public void save() {
        Toast.makeText(this, R.string.route_no_routes_found, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void load() {
        if (nextPagePending) {
            nextPagePending = false;
            search();
        }
    }

    @Override
    public List<RouteViewModel> getRoutes() {
        return routes;
    }

    @Override
    public int getSelectedIndex() {
        return totalCount;
    }

    /**
     * The route chosen for the next session, shown first in the list.
     */
    @Override
    public RouteViewModel getCurrentRoute() {
        return DradatroViewModel.getInstance().getCurrentSessionViewModel().routeViewModel.get();
    }

    @Override
    public RouteSettings getRouteData() {
        return routeSettings;
    }

    @Override
    public float getDistance() {
        return routeSettings.northWest == null ? centerLatitude : (routeSettings.northWest.getLatitudeE6() + routeSettings.southEast.getLatitudeE6()) / 2e6f;
    }

    @Override
    public float getElevation() {
        return routeSettings.northWest == null ? centerLongitude : (routeSettings.northWest.getLongitudeE6() + routeSettings.southEast.getLongitudeE6()) / 2e6f;
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            routeSettings.page = null;
            search();
        } else {
            nextPagePending = true;
        }
    }

    @Override
    public void setRoute(RouteViewModel routeViewModel) {
        startActivity(RouteDetailActivity.createIntent(this, routeViewModel));
    }

    private void search() {
        GpsCoordinate northWest = null;
        GpsCoordinate southEast = null;
        if (routeSettings.northWest != null && routeSettings.southEast != null) {
            northWest = new GpsCoordinate(routeSettings.northWest.getLongitudeE6() / 1e6f, routeSettings.northWest.getLatitudeE6() / 1e6f, 0f);
            southEast = new GpsCoordinate(routeSettings.southEast.getLongitudeE6() / 1e6f, routeSettings.southEast.getLatitudeE6() / 1e6f, 0f);
        }
        final Integer page = routeSettings.page;
        showMenuItem();
        Webservice.searchRoutes(WebserviceRequestBuilder.routeSearch(null, northWest, southEast, null, null, null, null,
                page == null ? 1 : page, PER_PAGE, true, false, false, null), new WebserviceCallback() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                final List<RouteViewModel> found = new ArrayList<RouteViewModel>();
                int count = 0;
                if (response instanceof RouteSearchResponse) {
                    RouteSearchResponse searchResponse = (RouteSearchResponse) response;
                    count = searchResponse.getTotalCount() == null ? 0 : searchResponse.getTotalCount();
                    if (searchResponse.getRoutes() != null) {
                        for (RouteInfo info : searchResponse.getRoutes()) {
                            RouteViewModel route = RouteViewModel.fromRouteInfo(info);
                            if (route != null) {
                                found.add(route);
                            }
                        }
                    }
                }
                onRoutesFound(page, found, count);
            }

            @Override
            public void onError(int statusCode, Exception exception, String message) {
                onRoutesFound(page, new ArrayList<RouteViewModel>(), 0);
            }
        });
    }

    /**
     * A first page replaces the list, a later one is handed on alone, as the list fragment appends
     * it.
     */
    private void onRoutesFound(final Integer page, final List<RouteViewModel> found, final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideMenuItem();
                totalCount = count;
                routes.clear();
                routes.addAll(found);
                if (page == null || page == 1) {
                    lastResults.clear();
                }
                lastResults.addAll(found);
                for (RouteListener listener : new ArrayList<RouteListener>(listeners)) {
                    listener.onRouteUpdated();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
