/*
 * Shows a session's route on a Google map in the tablet layout and switches the base layer between
 * Google map types and OSM tile overlays. It also runs a download mode that sends the visible area
 * to a tile download service. The map arrives asynchronously: onMapReady stores it and creates the
 * location marker and both route overlays, and most public methods rely on that, some checking map
 * for null and some not. The fragment is the map's camera listener and forwards changes to an
 * optional outside listener, until download mode swaps in its own. Connectivity broadcasts and the
 * Play Services check drive an error banner.
 */
package com.dradatro.android.tablet.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.dradatro.android.common.util.PackageUtil;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.bolt.ColoredTraceInfo;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.events.ui.DownloadModeChangedEvent;
import com.dradatro.android.layout.MapDownloadView;
import com.dradatro.android.map.MapBoundsPadding;
import com.dradatro.android.map.MapTileUtils;
import com.dradatro.android.map.OsmTileProvider;
import com.dradatro.android.map.RouteMapOverlay;
import com.dradatro.android.map.SplitColorizer;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.MapTileDownloadService;
import com.dradatro.android.util.AppConstants.MapProvider;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TabletBoltMapFragment extends Fragment implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback {
    protected TextView errorMessageText;
    protected RelativeLayout errorMessageContainer;
    /**
     * Set and cleared only by startDownloadMode and stopDownloadMode. It keeps each of them from
     * running twice and decides whether BACK is consumed.
     */
    boolean downloadModeActive;
    private MapView mapView;
    private GoogleMap map;
    private Marker myLocationMarker;
    /**
     * Optional outside listener that receives every camera change the fragment sees. It is cleared
     * in onDestroyView and gets nothing while download mode has replaced the fragment as the map's
     * listener.
     */
    private GoogleMap.OnCameraChangeListener cameraChangeListener;
    private RouteMapOverlay routeShadowOverlay;
    private RouteMapOverlay routeOverlay;
    private TileOverlay tileOverlay;
    /**
     * Set from the first location fix only. It is null until then, which makes animateToMyLocation
     * do nothing.
     */
    private LatLng myLocation;
    /**
     * Bound to the main looper in onCreate, so padding changes posted from setMapPaddingDelayed
     * run on the UI thread.
     */
    private Handler handler;
    @Bind(R.id.fragment_map_bolt_map_download_info)
    protected TextView textViewDownloadInfo;
    private int traceType;
    private View dashboardMapView;
    @Bind(R.id.fragment_map_bolt_map_download_actions)
    protected View viewDownloadMapControlsContainer;
    @Bind(R.id.fragment_map_bolt_map_download_start)
    protected View viewDownloadMapStart;
    @Bind(R.id.fragment_map_bolt_map_download_window)
    protected MapDownloadView viewDownloadMapWindow;
    private View sessionControlView;
    /**
     * playServicesAvailable and networkAvailable feed updateErrorMessage; mapLocked tells
     * animateToMyLocation whether to follow the user.
     */
    private boolean mapLocked = false, playServicesAvailable = true, networkAvailable = true;
    /**
     * Last bottom map padding applied. It is reused as the error banner's bottom padding so the
     * banner lines up with the map's padded area.
     */
    private int bottomPadding = 0;
    private boolean isDetailMap = false;
    /**
     * Zoom seen by the last camera change. Real zoom levels are never -1, so the first change
     * always refreshes the number markers.
     */
    private float lastZoom = -1;
    /**
     * Registered in onCreateView and unregistered in onDestroyView. Each connectivity broadcast
     * recomputes networkAvailable and refreshes the banner.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            TabletBoltMapFragment.this.networkAvailable = DradatroUtils.isNetworkAvailable(TabletBoltMapFragment.this.getActivity());
            TabletBoltMapFragment.this.updateErrorMessage();
        }
    };
    // In download mode, disables the download start while the visible area is too big (zoom below 10)
    GoogleMap.OnCameraChangeListener downloadCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        // Kept on the listener instance and not reset by stopDownloadMode, so a later download
        // session starts from whatever state the last one left.
        boolean areaTooBig = false;

        public final void onCameraChange(CameraPosition position) {
            if (!this.areaTooBig && position.zoom < 10) {
                this.areaTooBig = true;
                TabletBoltMapFragment.this.viewDownloadMapStart.setEnabled(false);
                TabletBoltMapFragment.this.viewDownloadMapWindow.setColor(-65536);
                TabletBoltMapFragment.this.textViewDownloadInfo.setText(TabletBoltMapFragment.this.getString(R.string.map_area_too_big));
                TabletBoltMapFragment.this.textViewDownloadInfo.setTextColor(-65536);
            } else if (this.areaTooBig && position.zoom > 10) {
                this.areaTooBig = false;
                TabletBoltMapFragment.this.viewDownloadMapStart.setEnabled(true);
                TabletBoltMapFragment.this.viewDownloadMapWindow.setColor(-1);
                TabletBoltMapFragment.this.textViewDownloadInfo.setTextColor(-1);
                TabletBoltMapFragment.this.updateDownloadInfo();
            } else if (!this.areaTooBig) {
                TabletBoltMapFragment.this.updateDownloadInfo();
                if (!this.areaTooBig) {
                    TabletBoltMapFragment.this.viewDownloadMapStart.setEnabled(true);
                }
            }
        }
    };

    /**
     * The detail-map flag travels in the arguments bundle so it is kept when the fragment is
     * recreated; onCreate reads it back.
     */
    public static TabletBoltMapFragment newInstance(boolean isDetailMap) {
        TabletBoltMapFragment fragment = new TabletBoltMapFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("isDetailMap", isDetailMap);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        this.isDetailMap = getArguments().getBoolean("isDetailMap");
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View result = inflater.inflate(R.layout.fragment_tablet_bolt_map, container, false);
        ButterKnife.bind(this, result);
        this.mapView = (MapView) result.findViewById(R.id.fragment_tablet_bolt_map_map);
        this.errorMessageText = (TextView) result.findViewById(R.id.fragment_tablet_bolt_map_error_message);
        this.errorMessageContainer = (RelativeLayout) result.findViewById(R.id.fragment_tablet_bolt_map_error_message_container);
        // These two views are looked up in the activity, not in this fragment's layout, so either
        // can be null; the download mode methods check for that.
        this.dashboardMapView = getActivity().findViewById(R.id.fragment_session_bolt_dashboard_map);
        this.sessionControlView = getActivity().findViewById(R.id.fragment_session_control);
        // The MapView needs the fragment's lifecycle calls forwarded; onResume, onPause,
        // onLowMemory and onDestroyView continue this.
        this.mapView.onCreate(savedState);
        // A nonzero result means Google Play Services could not be set up. Then getMapAsync is
        // never called and map stays null, so each method that checks map does nothing.
        if (MapsInitializer.initialize(getActivity()) != 0) {
            this.playServicesAvailable = false;
        } else {
            this.mapView.getMapAsync(this);
        }
        this.networkAvailable = DradatroUtils.isNetworkAvailable(getActivity());
        getActivity().registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        return result;
    }

    /**
     * Play Services takes precedence over connectivity: with both missing, only the Play Services
     * message shows. The banner hides only when both are available.
     */
    public final void updateErrorMessage() {
        if (!this.playServicesAvailable) {
            this.errorMessageText.setText(R.string.no_google_play_services_available);
            this.errorMessageContainer.setVisibility(View.VISIBLE);
            this.errorMessageContainer.setPadding(0, 0, 0, this.bottomPadding);
        } else if (!this.networkAvailable) {
            this.errorMessageText.setText(R.string.no_internet_connection);
            this.errorMessageContainer.setVisibility(View.VISIBLE);
            this.errorMessageContainer.setPadding(0, 0, 0, this.bottomPadding);
        } else {
            this.errorMessageContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed and its camera listener removed before the views are unbound, so no
        // camera callback reaches the view fields that unbind sets to null.
        this.mapView.onDestroy();
        this.mapView = null;
        if (this.map != null) {
            this.map.setOnCameraChangeListener(null);
            this.map = null;
        }
        // Pairs with the registration in onCreateView; unregistering a receiver that is not
        // registered throws, so the two must stay matched.
        getActivity().unregisterReceiver(this.connectivityReceiver);
        this.cameraChangeListener = null;
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    public final void setCameraChangeListener(GoogleMap.OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mapView.onResume();
        // The key listener only gets events while the root view holds focus, so focus is requested
        // again on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            public final boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean handled = true;
                // Only the key-up of BACK is handled. In download mode, back only leaves that
                // mode and is consumed; otherwise it passes on to the activity.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (TabletBoltMapFragment.this.downloadModeActive) {
                        TabletBoltMapFragment.this.stopDownloadMode();
                    } else {
                        handled = false;
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mapView.onLowMemory();
    }

    public final void setMapPadding(int left, int top, int right, int bottom, boolean animated) {
        setMapPaddingDelayed(left, top, right, bottom, animated, 0);
    }

    public final void setMapPaddingDelayed(final int left, final int top, final int right, final int bottom,
                                           final boolean lock, long delay) {
        // Runs on the main looper after delay milliseconds. If the map is not ready by then, the
        // padding and lock change are dropped, not retried.
        this.handler.postDelayed(new Runnable() {
            public final void run() {
                if (TabletBoltMapFragment.this.map != null) {
                    TabletBoltMapFragment.this.bottomPadding = bottom;
                    TabletBoltMapFragment.this.map.setPadding(left, top, right, bottom);
                    // With lock true, the map is locked first, so animateToMyLocation moves to the
                    // user. With lock false, the animation runs while mapLocked still holds its
                    // old value, so it only moves if the map was locked before, and then the map
                    // is unlocked.
                    if (lock) {
                        TabletBoltMapFragment.this.setMapLocked(true);
                        TabletBoltMapFragment.this.animateToMyLocation(false);
                    } else {
                        TabletBoltMapFragment.this.animateToMyLocation(false);
                        TabletBoltMapFragment.this.setMapLocked(false);
                    }
                }
            }
        }, delay);
    }

    private void animateToMyLocation(boolean force) {
        // Skipped on detail maps and before the first fix; otherwise it moves only when forced or
        // locked. Zoom never drops below 16: at zoom 12 it animates to 16, and at zoom 18 it keeps
        // 18. map is used unchecked, so callers need a ready map.
        if (!this.isDetailMap && (force || this.mapLocked) && this.myLocation != null) {
            float max = Math.max(16.0f, this.map.getCameraPosition().zoom);
            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(this.myLocation, max), 350, null);
        }
    }

    public final void setMapLocked(boolean lock) {
        this.mapLocked = lock;
        // Locking disables all gestures so the user cannot pan away from the followed location.
        // map is used unchecked, so this must not run before onMapReady.
        this.map.getUiSettings().setAllGesturesEnabled(!lock);
    }

    public final void fitRouteToBounds(boolean animate) {
        fitBounds(animate, 750);
    }

    /**
     * The argument is not used. This always animates over 350 ms, against 750 ms for an animated
     * fitRouteToBounds.
     */
    public final void fitRouteToBoundsAnimated(int ignored) {
        fitBounds(true, 350);
    }

    private void fitBounds(boolean animate, int duration) {
        LatLngBounds bounds = this.routeOverlay != null ? this.routeOverlay.getBounds() : null;
        if (bounds != null && getActivity() != null && this.map != null) {
            int padding = MapBoundsPadding.getPadding(getActivity());
            // Only moves when the map view is wider than the padding, so a map view of width 0 is
            // left alone.
            if (this.mapView != null && this.mapView.getWidth() > padding) {
                if (animate) {
                    this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), duration, null);
                } else {
                    this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                }
            }
        }
    }

    public final void takeSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        // Requires a ready map; there is no null check.
        this.map.snapshot(callback);
    }

    public final void setRoutePoints(List<SessionGpsData> points) {
        List<LatLng> trace = new ArrayList<>();
        for (SessionGpsData point : points) {
            trace.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        // Points passed before onMapReady has created the overlays are discarded, not kept for
        // later. Existing distance markers are cleared, then both overlays get the same trace.
        if (this.routeShadowOverlay != null && this.routeOverlay != null) {
            this.routeShadowOverlay.clearDistanceMarkers();
            this.routeOverlay.clearDistanceMarkers();
            this.routeShadowOverlay.setPoints(trace);
            this.routeOverlay.setPoints(trace);
        }
    }

    /**
     * Only distance markers are cleared; the route points on both overlays remain.
     */
    public final void clearRoutes() {
        if (this.routeShadowOverlay != null && this.routeOverlay != null) {
            this.routeShadowOverlay.clearDistanceMarkers();
            this.routeOverlay.clearDistanceMarkers();
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (this.map != null) {
            // Only the first fix is used: the my-location layer and this listener are switched off
            // at once, and the fragment's own marker shows the position from then on.
            // myLocationMarker is created in onMapReady before this listener is registered.
            this.map.setMyLocationEnabled(false);
            this.map.setOnMyLocationChangeListener(null);
            this.myLocation = new LatLng(location.getLatitude(), location.getLongitude());
            this.myLocationMarker.setVisible(true);
            this.myLocationMarker.setPosition(this.myLocation);
            // force bypasses the lock, so the first fix centers the map at zoom 16 or more, except
            // on detail maps.
            animateToMyLocation(true);
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Number markers are refreshed only when the zoom changes; pans alone skip that work.
        if (position.zoom != this.lastZoom) {
            this.routeOverlay.updateNumberMarkers(false);
            this.lastZoom = position.zoom;
        }
        if (this.cameraChangeListener != null) {
            this.cameraChangeListener.onCameraChange(position);
        }
    }

    public final void setNumberMarkersVisible(boolean visible) {
        this.routeOverlay.setNumberMarkersVisible(visible);
    }

    public final void setDistanceMarkers(List<LatLng> markers) {
        this.routeOverlay.setDistanceMarkers(markers);
    }

    private TileOverlayOptions createTileOverlayOptions(MapProvider mapType) {
        TileOverlayOptions options = new TileOverlayOptions();
        options.visible(true);
        options.tileProvider(new OsmTileProvider(getActivity(), mapType));
        options.zIndex(0.5f);
        return options;
    }

    public final void updateMapType() {
        if (this.map != null) {
            // The provider is read from the shared settings on each call, so this must be called
            // again after that setting changes.
            MapProvider provider = MapProvider.fromId(DradatroViewModel.getInstance()
                    .getSettingsViewModel().getGeneralSettings().selectedMapType.get());
            // The old OSM overlay is removed first, so switching providers never stacks tile
            // layers. An id other than the five handled leaves the map type as it was and adds no
            // overlay.
            if (this.tileOverlay != null) {
                this.tileOverlay.remove();
                this.tileOverlay = null;
            }
            if (provider == MapProvider.GOOGLE_MAP) {
                this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (provider == MapProvider.GOOGLE_SATELLITE) {
                this.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else if (provider == MapProvider.GOOGLE_TERRAIN) {
                this.map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            } else if (provider == MapProvider.OSM_OPENCYCLEMAP) {
                // No map type hides Google's base map so only the OSM tiles show.
                this.map.setMapType(GoogleMap.MAP_TYPE_NONE);
                this.tileOverlay = this.map.addTileOverlay(createTileOverlayOptions(MapProvider.OSM_OPENCYCLEMAP));
            } else if (provider == MapProvider.OSM_MAPNIK) {
                this.map.setMapType(GoogleMap.MAP_TYPE_NONE);
                this.tileOverlay = this.map.addTileOverlay(createTileOverlayOptions(MapProvider.OSM_MAPNIK));
            }
        }
    }

    public final void setTraceData(SessionData sessionData, ColoredTraceInfo coloredTraceInfo) {
        // Trace type 0 hides both route and mask. Any other type builds a colorizer from the split
        // distances and the GPS point count and shows both. routeOverlay is used unchecked, so the
        // map must be ready.
        this.traceType = coloredTraceInfo.getTraceType();
        if (this.traceType == 0) {
            this.routeOverlay.setMaskVisible(false);
            this.routeOverlay.setRouteVisible(false);
        } else {
            SplitColorizer colorizer = new SplitColorizer(getActivity(), sessionData.splitTableViewModel.itemsDistance,
                    coloredTraceInfo, sessionData.gpsTrace.size());
            this.routeOverlay.setGradient(getActivity(), colorizer);
            this.routeOverlay.setMaskVisible(true);
            this.routeOverlay.setRouteVisible(true);
        }
    }

    public final void stopDownloadMode() {
        // Does nothing unless the map is ready and download mode is on, so repeated calls from
        // BACK, cancel and start have no further effect.
        if (this.map != null && this.downloadModeActive) {
            this.downloadModeActive = false;
            // Camera changes go back to the fragment, so number-marker updates and forwarding to
            // the outside listener resume.
            this.map.setOnCameraChangeListener(this);
            this.map.getUiSettings().setAllGesturesEnabled(true);
            this.viewDownloadMapWindow.hide(300L);
            // The controls are hidden after the same 300 ms the download window takes to hide, and
            // only then are the session controls shown again.
            this.viewDownloadMapControlsContainer.postDelayed(new Runnable() {
                public final void run() {
                    TabletBoltMapFragment.this.viewDownloadMapControlsContainer.setVisibility(View.GONE);
                    if (TabletBoltMapFragment.this.sessionControlView != null) {
                        TabletBoltMapFragment.this.sessionControlView.setVisibility(View.VISIBLE);
                    }
                }
            }, 300);
            EventBus.getDefault().post(new DownloadModeChangedEvent(false));
        }
    }

    public final void startDownloadMode() {
        // Guarded like stopDownloadMode, so a second start while active has no effect.
        if (this.map != null && !this.downloadModeActive) {
            this.downloadModeActive = true;
            this.viewDownloadMapControlsContainer.setVisibility(View.VISIBLE);
            this.viewDownloadMapWindow.show(300L);
            // Built from the current position with bearing and tilt set to 0, keeping target and
            // zoom, so the area is chosen on a north-up, flat map.
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newCameraPosition(new CameraPosition.Builder(this.map.getCameraPosition()).bearing(0).tilt(0).
                            build());
            int mapType = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings()
                    .selectedMapType.get();
            // Downloads use an OSM provider. If a Google type is selected, the shared setting
            // itself is switched to OpenCycleMap, and it stays that way after download mode ends.
            if (mapType != MapProvider.OSM_MAPNIK.getId() && mapType != MapProvider.OSM_OPENCYCLEMAP.getId()) {
                DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().selectedMapType.set(MapProvider.OSM_OPENCYCLEMAP.getId());
                updateMapType();
            }
            this.map.animateCamera(cameraUpdate);
            // All gestures are turned off first, then only scroll and zoom back on, so rotation
            // and tilt stay at 0 while the area is chosen.
            this.map.getUiSettings().setAllGesturesEnabled(false);
            this.map.getUiSettings().setScrollGesturesEnabled(true);
            this.map.getUiSettings().setZoomGesturesEnabled(true);
            // Visibility 0 is View.VISIBLE. The new top padding is computed from the bottom
            // padding plus the dashboard's height, so entering download mode again does not make
            // it grow.
            if (this.dashboardMapView != null && this.dashboardMapView.getVisibility() == 0) {
                this.viewDownloadMapControlsContainer.setPadding(this.viewDownloadMapControlsContainer.getPaddingLeft(), this.viewDownloadMapControlsContainer.getPaddingBottom() + this.dashboardMapView.getHeight(), this.viewDownloadMapControlsContainer.getPaddingRight(), this.viewDownloadMapControlsContainer.getPaddingBottom());
            }
            this.map.setOnCameraChangeListener(this.downloadCameraChangeListener);
            // Called once directly so the button, colors and size text match the current zoom
            // before any camera move. The position it sees is from before the animation, which
            // keeps the same zoom.
            this.downloadCameraChangeListener.onCameraChange(this.map.getCameraPosition());
            EventBus.getDefault().post(new DownloadModeChangedEvent(true));
        }
    }

    @OnClick(2131755680)
    public void onDownloadCancleClicked() {
        stopDownloadMode();
    }

    @OnClick(2131755681)
    public void onDownloadStartClicked() {
        if (this.map != null) {
            // Only one download service runs at a time. A second start just shows a toast and
            // stays in download mode.
            if (PackageUtil.isServiceRunning(getActivity(), MapTileDownloadService.class)) {
                Toast.makeText(getActivity(), R.string.map_tile_downloader_already_running, Toast.LENGTH_SHORT).show();
                return;
            }
            // The visible region is turned into top-left and bottom-right corners and sent to the
            // service with the selected map type, which startDownloadMode made an OSM one.
            LatLngBounds latLngBounds = this.map.getProjection().getVisibleRegion().latLngBounds;
            GpsCoordinate topLeft = new GpsCoordinate();
            GpsCoordinate bottomRight = new GpsCoordinate();
            MapTileUtils.boundsToCoordinates(latLngBounds, topLeft, bottomRight);
            Intent service = new Intent(getActivity(), MapTileDownloadService.class);
            service.putExtra("bottomRightLat", bottomRight.getLatitude());
            service.putExtra("bottomRightLon", bottomRight.getLongitude());
            service.putExtra("topLeftLat", topLeft.getLatitude());
            service.putExtra("topLeftLon", topLeft.getLongitude());
            service.putExtra("mapType", DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().selectedMapType.get());
            getActivity().startService(service);
            stopDownloadMode();
        }
    }

    protected final void updateDownloadInfo() {
        if (this.map != null && getActivity() != null) {
            LatLngBounds latLngBounds = this.map.getProjection().getVisibleRegion().latLngBounds;
            GpsCoordinate topLeft = new GpsCoordinate();
            GpsCoordinate bottomRight = new GpsCoordinate();
            MapTileUtils.boundsToCoordinates(latLngBounds, topLeft, bottomRight);
            // The estimate is divided by 1024 in integer arithmetic and shown as megabytes: 800
            // gives 0 and shows "< 1", while 3500 gives 3.
            int size = MapTileUtils.estimateDownloadSize(topLeft, bottomRight, null);
            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.estimated_size));
            builder.append(": ");
            int sizeMB = size / 1024;
            Object temp = sizeMB <= 0 ? "< 1" : sizeMB;
            builder.append(temp);
            builder.append(" ");
            builder.append(getString(R.string.megabytes_short));
            this.textViewDownloadInfo.setText(builder.toString());
        }
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // Runs once the map is ready; until then the map, the marker and both overlays are null.
        this.map = map;
        this.map.getUiSettings().setZoomControlsEnabled(false);
        this.map.getUiSettings().setCompassEnabled(false);
        // The marker starts hidden at 0,0 and is shown by the first location fix.
        this.myLocationMarker = this.map.addMarker(new MarkerOptions().position(new LatLng(0.0d, 0.0d)).anchor(0.5f, 0.5f)
                .flat(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_mylocation)));
        this.myLocationMarker.setVisible(false);
        // The built-in my-location layer is used only to get the first fix. Its button stays off,
        // and onMyLocationChange disables the layer again.
        this.map.setMyLocationEnabled(true);
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.setOnMyLocationChangeListener(this);
        this.map.setOnCameraChangeListener(this);
        // Marker sizes of 9 dp and 5 dp are converted to pixels for this screen's density.
        int routeMarkerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9.0f, getActivity().getResources()
                .getDisplayMetrics());
        int coloredMarkerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getActivity().getResources()
                .getDisplayMetrics());
        this.routeShadowOverlay = new RouteMapOverlay(getActivity(), this.map, 570425344, routeMarkerSize, 2.0f, false, false);
        this.routeOverlay = new RouteMapOverlay(getActivity(), this.map, -299201794, coloredMarkerSize, 3.0f, true, false);
        // The end of the route is shown only on detail maps.
        this.routeOverlay.setEndVisible(this.isDetailMap);
    }

}
