/*
 * Shows routes from a RouteManager host activity on a Google map, drawing one overlay with a
 * lettered start marker per route, and feeds the visible map area back to the host. onAttach
 * registers the fragment as a route listener, onCreateView starts the MapView and requests the map
 * asynchronously, and onMapReady installs this fragment as the map's camera, marker, click, info
 * window and location listener. Camera moves write the visible bounds into the host's route data
 * and, after 1.5 s without further moves, may set the host to loading. onRouteUpdated redraws all
 * overlays from the host's routes. The markers and overlays lists run parallel to
 * callbacks.getRoutes(), so index i in each refers to the same route.
 */
package com.dradatro.android.fragments.routesearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.DradatroGeoPoint;
import com.dradatro.android.map.MapBoundsPadding;
import com.dradatro.android.map.RouteOverlay;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.routes.RouteListener;
import com.dradatro.android.routes.RouteManager;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.RouteViewModel;
import com.dradatro.android.viewmodel.converter.DISTANCEFORMAT;
import com.dradatro.android.viewmodel.converter.ELEVATIONFORMAT;

import java.util.ArrayList;

public final class RouteSearchMapFragment extends BaseFragment implements View.OnTouchListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback, RouteListener {
    /**
     * Host activity; it is assigned only when the activity implements RouteManager.
     */
    private RouteManager callbacks;
    private GoogleMap googleMap;
    private MapView mapView;
    /**
     * Area from the last onRouteCleared, kept so that onHiddenChanged can move the camera once the
     * fragment is shown.
     */
    private LatLngBounds bounds;
    private ArrayList<RouteOverlay> overlays = new ArrayList<>();
    private ArrayList<Marker> markers = new ArrayList<>();
    private View touchInterceptor;
    private View infoWindowView;
    private TextView distanceView;
    private TextView elevationView;
    private TextView titleView;
    private RatingBar ratingView;
    /**
     * Debounce timer for camera moves. onCameraChange removes message 0 and posts it again with a
     * 1500 ms delay, so only the last move in a burst reaches handleMessage.
     */
    private Handler refreshHandler;
    /**
     * Stays true until a global layout with a non-zero map width has positioned the camera; until
     * then, moveCameraTo waits for layout.
     */
    private boolean awaitingLayout = true;
    /**
     * Set while a route is highlighted by a marker click, and blocks the loading refresh while it
     * is set.
     */
    private boolean infoWindowShown = false;
    /**
     * Stays true until the camera has been centered on a location, either the last known one in
     * onActivityCreated or the first fix in onMyLocationChange.
     */
    private boolean locationPending = true;
    /**
     * Skips one loading refresh after a camera move that this fragment made itself; handleMessage
     * clears the flag.
     */
    private boolean refreshPending = false;
    /**
     * Bounds arrived while the fragment was hidden and still have to be applied.
     */
    private boolean boundsPending = false;
    private static final String[] markerLabels;

    static {
        // Labels for the start markers, looked up at index route position + 1 in onRouteUpdated.
        markerLabels = "ABCDEFGHIJ".split("");
    }

    public RouteSearchMapFragment() {
        this.refreshHandler = new Handler() {
            public final void handleMessage(Message message) {
                super.handleMessage(message);
                // Example: after the user pans with no info window open and no pending skip,
                // setLoading(true) is called 1.5 s later. After a move this fragment made itself,
                // the flag is used up instead and loading is not requested.
                if (!RouteSearchMapFragment.this.refreshPending && !RouteSearchMapFragment.this.infoWindowShown) {
                    RouteSearchMapFragment.this.callbacks.setLoading(true);
                } else {
                    RouteSearchMapFragment.this.refreshPending = false;
                }
            }
        };
    }

    public static RouteSearchMapFragment newInstance() {
        return new RouteSearchMapFragment();
    }

    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering as a listener is what makes the host call onRouteUpdated and onRouteCleared.
        // A host that is not a RouteManager leaves callbacks null.
        if (activity instanceof RouteManager) {
            this.callbacks = (RouteManager) activity;
            this.callbacks.addListener(this);
        }
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup parentView, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_route_search_map_google_v2, null);
        this.mapView = (MapView) view.findViewById(R.id.map);
        this.touchInterceptor = view.findViewById(R.id.touchInterceptor);
        this.touchInterceptor.setOnTouchListener(this);
        // MapView needs its lifecycle calls passed on; this onCreate pairs with the onResume,
        // onPause, onLowMemory and onDestroy calls in the methods below.
        this.mapView.onCreate(savedInstanceState);
        MapsInitializer.initialize(this.getActivity());
        this.mapView.getMapAsync(this);
        // A single info window view is inflated once, and RouteInfoWindowAdapter refills it for
        // whichever marker is shown.
        this.infoWindowView = layoutInflater.inflate(R.layout.view_route_search_map_info_window, null);
        this.titleView = (TextView) this.infoWindowView.findViewById(R.id.balloon_item_title);
        this.distanceView = (TextView) this.infoWindowView.findViewById(R.id.balloon_item_distance);
        this.elevationView = (TextView) this.infoWindowView.findViewById(R.id.balloon_item_elevation);
        this.ratingView = (RatingBar) this.infoWindowView.findViewById(R.id.balloon_item_rating);
        return view;
    }

    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Applies bounds that onRouteCleared held back while the fragment was hidden.
        if (!hidden && this.boundsPending) {
            this.moveCameraTo(this.bounds);
        }
    }

    public final void onActivityCreated(Bundle savedBundleInstance) {
        super.onActivityCreated(savedBundleInstance);
        // googleMap is non-null here only if onMapReady has already run; otherwise the first fix
        // in onMyLocationChange does the centering. The location is also handed to the host
        // through addPoint, and the camera centers on it at zoom 14.
        if (this.locationPending && this.googleMap != null) {
            Location location = DradatroUtils.getLastKnownLocation(this.getActivity());
            if (location != null) {
                this.callbacks.addPoint((float)location.getLatitude(), (float)location.getLongitude());
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14.0f));
                this.locationPending = false;
                this.boundsPending = false;
            }
        }
    }

    public final void onPause() {
        this.mapView.onPause();
        super.onPause();
    }

    public final void onResume() {
        super.onResume();
        this.mapView.onResume();
    }

    public final void onDetach() {
        super.onDetach();
        // Unregisters from the host so it stops calling back into a detached fragment.
        if (this.getActivity() instanceof RouteManager) {
            this.callbacks = (RouteManager) this.getActivity();
            this.callbacks.removeListener(this);
        }
    }

    public final void onDestroyView() {
        this.mapView.onDestroy();
        super.onDestroyView();
    }

    public final void onLowMemory() {
        super.onLowMemory();
        this.mapView.onLowMemory();
    }

    @Override
    public final void onRouteUpdated() {
        if (this.getActivity() != null) {
            // The map overlays are rebuilt on the UI thread, where map objects have to be changed.
            getActivity().runOnUiThread(new Runnable() {
                public final void run() {
                    // Old overlays are removed from the map and both parallel lists are emptied
                    // before the rebuild, so marker index i again matches route i.
                    for (RouteOverlay overlay : overlays) {
                        overlay.clear();
                    }
                    overlays.clear();
                    markers.clear();
                    infoWindowShown = false;
                    for (int i = 0; i < callbacks.getRoutes().size(); i++) {
                        RouteViewModel routeViewModel = (RouteViewModel) callbacks.getRoutes().get(i);
                        // Routes beyond the end of the label array get an empty label.
                        String label = i + 1 < RouteSearchMapFragment.markerLabels.length ? RouteSearchMapFragment.markerLabels[i + 1] : "";
                        // Stops partway through the rebuild if the fragment is no longer attached,
                        // because each overlay needs the activity.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        RouteOverlay overlay = new RouteOverlay(getActivity(), googleMap, -9736591, 3 * 2, 1.0f, true, false);
                        overlay.setStartLabel(label, routeViewModel.getName(), routeViewModel.getDescription());
                        overlay.setRoute(DradatroUtils.decodeGoogleRoute(routeViewModel.getEncodedTrace()));
                        markers.add(overlay.getStartMarker());
                        overlays.add(overlay);
                    }
                    // New overlays start with the default color and z-index.
                    RouteSearchMapFragment.this.resetOverlays();
                }
            });
        }
    }

    @Override
    public final void onRouteCleared() {
        this.boundsPending = true;

        // Converts the host's stored corners from microdegrees to degrees, e.g. 47,500,000 / 1e6 =
        // 47.5. southEast supplies the minimum latitude and maximum longitude, and northWest
        // supplies the reverse.
        float minLatitude = (float)(this.callbacks.getRouteData().southEast.getLatitudeE6() / 1e6);
        float minLongitude = (float)(this.callbacks.getRouteData().northWest.getLongitudeE6() / 1e6);
        float maxLatitude = (float)(this.callbacks.getRouteData().northWest.getLatitudeE6() / 1e6);
        float maxLongitude = (float)(this.callbacks.getRouteData().southEast.getLongitudeE6() / 1e6);

        // Set so that the camera move that follows does not trigger a loading refresh.
        this.refreshPending = true;
        this.bounds = new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude));

        // While the fragment is hidden, boundsPending stays true and onHiddenChanged applies the
        // bounds later.
        if (this.isVisible()) {
            this.boundsPending = false;
            this.moveCameraTo(this.bounds);
        }
    }

    /**
     * Does nothing without a map. Once a layout has been seen, the padding-only form of
     * newLatLngBounds is used. Before that, the move waits for a global layout with a positive
     * width, passes the explicit width and height, and removes its listener so it runs only once.
     */
    private void moveCameraTo(final LatLngBounds bounds) {
        if (this.googleMap != null) {
            if (!this.awaitingLayout) {
                int padding = MapBoundsPadding.getPadding(this.getActivity());
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            } else {
                final ViewTreeObserver viewTreeObserver = this.mapView.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        public final void onGlobalLayout() {
                            if (mapView != null && mapView.getWidth() > 0) {
                                if (viewTreeObserver.isAlive()) {
                                    // The listener removal method has a different name before
                                    // Jelly Bean, so the older name is used on earlier versions.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        viewTreeObserver.removeGlobalOnLayoutListener(this);
                                    } else {
                                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                                    }
                                }
                                int padding = MapBoundsPadding.getPadding(getActivity());
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mapView.getWidth(), mapView.getHeight(), padding));
                                awaitingLayout = false;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Highlights only the clicked route's overlay, giving it the highlight color and drawing it
     * above the others. Returning false lets the map also run its default marker handling, which
     * shows the info window.
     */
    public final boolean onMarkerClick(Marker marker) {
        this.resetOverlays();
        for (int i = 0; i < this.markers.size(); ++i) {
            if (this.markers.get(i).equals(marker)) {
                this.overlays.get(i).setColor(-299914014);
                this.overlays.get(i).setZIndex(100f);
                this.infoWindowShown = true;
            }
        }
        return false;
    }

    /**
     * A tap on the map restores all overlays and clears infoWindowShown, so the next pause after a
     * camera move can trigger a refresh again.
     */
    public final void onMapClick(LatLng latLng) {
        this.resetOverlays();
        this.infoWindowShown = false;
    }

    private void resetOverlays() {
        for (int i = 0; i < this.overlays.size(); ++i) {
            this.overlays.get(i).setColor(-9736591);
            this.overlays.get(i).setZIndex(1.0f);
        }
    }

    /**
     * Passes the route whose marker's info window was tapped to the host, looked up by index in
     * the host's route list.
     */
    public final void onInfoWindowClick(Marker marker) {
        for (int i = 0; i < this.markers.size(); ++i) {
            if (!this.markers.get(i).equals(marker)) {
                continue;
            }
            RouteViewModel routeViewModel = (RouteViewModel)this.callbacks.getRoutes().get(i);
            this.callbacks.setRoute(routeViewModel);
        }
    }

    public final void onCameraChange(CameraPosition cameraPosition) {
        if (this.googleMap != null) {
            this.refreshHandler.removeMessages(0);
            // Example: visible latitudes 47.0 to 48.0 and longitudes 11.0 to 12.0 give northWest
            // (48,000,000, 11,000,000) and southEast (47,000,000, 12,000,000) in microdegrees.
            LatLngBounds latLngBounds = this.googleMap.getProjection().getVisibleRegion().latLngBounds;

            DradatroGeoPoint northWest = new DradatroGeoPoint((int)(latLngBounds.northeast.latitude * 1e6), (int)(latLngBounds.southwest.longitude * 1e6));
            DradatroGeoPoint southEast = new DradatroGeoPoint((int)(latLngBounds.southwest.latitude * 1e6), (int)(latLngBounds.northeast.longitude * 1e6));
            this.callbacks.getRouteData().northWest = northWest;
            this.callbacks.getRouteData().southEast = southEast;
            this.refreshHandler.sendEmptyMessageDelayed(0, 1500);
        }
    }

    public final void onMyLocationChange(Location location) {
        // Only the first fix after creation centers the map and seeds the host. refreshPending
        // skips the loading refresh that this camera move would otherwise cause.
        if (this.googleMap != null && this.locationPending) {
            this.callbacks.addPoint((float)location.getLatitude(), (float)location.getLongitude());
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14.0f));
            this.refreshPending = true;
            this.locationPending = false;
        }
    }

    /**
     * Returns false for every event, so this listener never consumes touches on the interceptor
     * view.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setOnCameraChangeListener(this);
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.setOnMapClickListener(this);
        this.googleMap.setOnInfoWindowClickListener(this);
        this.googleMap.setOnMyLocationChangeListener(this);
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        this.googleMap.setInfoWindowAdapter(new RouteInfoWindowAdapter());
    }

    final class RouteInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public final View getInfoContents(Marker marker) {
            RouteViewModel routeViewModel = null;
            for (int i = 0; i < markers.size(); ++i) {
                if (markers.get(i).equals(marker)) {
                    routeViewModel = (RouteViewModel) callbacks.getRoutes().get(i);
                    break;
                }
            }

            boolean isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
            titleView.setText(routeViewModel.getName());
            distanceView.setText(DISTANCEFORMAT.formatValue(routeViewModel.getDistance(), isMetric, 1) + " " + getString(isMetric ? com.dradatro.android.remoteControl.R.string.km_short : com.dradatro.android.remoteControl.R.string.miles_short));
            elevationView.setText(ELEVATIONFORMAT.formatValue(routeViewModel.getElevationGain(), isMetric, getString(isMetric ? com.dradatro.android.remoteControl.R.string.meter_short : com.dradatro.android.remoteControl.R.string.feet_short)));
            ratingView.setRating(routeViewModel.getCommunityRating());
            return infoWindowView;
        }

        @Override
        public final View getInfoWindow(Marker marker) {
            return null;
        }
    }
}
