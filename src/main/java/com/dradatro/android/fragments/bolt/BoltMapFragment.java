/*
 * Shows a live session or a saved route on a Google map with a custom position marker, trace,
 * shadow, route and preview overlays, and keeps the camera on the latest position while following
 * or locked. Live data arrives through sticky EventBus events, registered in onCreateView and
 * unregistered in onDestroyView. Split distance markers arrive through a subscription held from
 * onAttach to onDetach. The map is delivered asynchronously to onMapReady, so padding and route
 * points set earlier wait in fields until then. An action bar drives map-type and colored-trace
 * popups, distance markers, fit-to-trace, locate-me and a tile download mode.
 */
package com.dradatro.android.fragments.bolt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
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
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.view.ActionHint;
import com.dradatro.android.common.ui.view.popup.ActionPopup;
import com.dradatro.android.common.ui.view.popup.OnPopupActionListener;
import com.dradatro.android.common.ui.view.popup.PopupActionItem;
import com.dradatro.android.common.util.PackageUtil;
import com.dradatro.android.common.view.ColoredImageView;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.data.bolt.ColoredTraceInfo;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.events.bolt.GpsTraceChangedEvent;
import com.dradatro.android.events.bolt.LocationChangedEvent;
import com.dradatro.android.layout.GradientView;
import com.dradatro.android.layout.MapDownloadView;
import com.dradatro.android.map.MapBoundsPadding;
import com.dradatro.android.map.MapTileUtils;
import com.dradatro.android.map.ColoredTraceColorizer;
import com.dradatro.android.map.OsmTileProvider;
import com.dradatro.android.map.RouteMapOverlay;
import com.dradatro.android.map.SplitColorMapper;
import com.dradatro.android.map.SplitColorizer;
import com.dradatro.android.map.SplitMarkerObserver;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.routes.RouteSplitItem;
import com.dradatro.android.service.MapTileDownloadService;
import com.dradatro.android.ui.TouchableWrapper;
import com.dradatro.android.util.AppConstants;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.RouteViewModel;
import com.dradatro.android.viewmodel.DradatroGeneralSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that owns the MapView and forwards the lifecycle calls it needs. It also acts as the
 * map's camera, load and my-location listener and as the touch wrapper's interaction listener. The
 * GoogleMap reference is non-null only between onMapReady and onDestroyView, and many public
 * methods check it or the Play Services flag before touching the map.
 */
public class BoltMapFragment extends Fragment implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback, TouchableWrapper.OnUserInteractionListener {
    /**
     * Duration in milliseconds for camera animations that go to the position or to bounds.
     */
    public static final int ANIMATION_DURATION = 300;
    /**
     * Bundle key for the detail flag; newInstance and onCreate write and read the same literal
     * text.
     */
    public static final String ARG_IS_DETAIL_MAP = "isDetailMap";
    /**
     * Same value as the 10.0f zoom threshold that the download camera listener checks directly.
     */
    private static final float MIN_ZOOM = 10.0f;
    /**
     * Same value as the 16.0f default zoom that camera moves write directly; those moves never go
     * below it.
     */
    private static final float ZOOM_DEFAULT = 16.0f;
    /**
     * Interpolator shared by all instances for the slide animations of the action bar.
     */
    private static Interpolator adInterpolator;
    private LinearLayout actionColoredTrace;
    private ColoredImageView actionColoredTraceIcon;
    private View actionColoredTraceNotSelectedContainer;
    private ColoredImageView actionColoredTraceNotSelectedIcon;
    private View actionColoredTraceSelectedContainer;
    private ColoredImageView actionDistanceMarker;
    private ColoredImageView actionDownload;
    private ColoredImageView actionFitToTrace;
    private ColoredImageView actionLocateMe;
    private ColoredImageView actionMapType;
    private LinearLayout actions;
    /**
     * Runnable handed in before the action bar view existed; postActionsbarRunnable posts it once
     * the view is there and then drops it.
     */
    private Runnable actionsbarRunnable;
    private View boltRoot;
    /**
     * Holds -1 until a colored trace is set. 0 means plain trace, and 1 to 6 select the icon in
     * updateActionColors.
     */
    private int currentColoredTraceType;
    /**
     * The four current padding values are pushed to the map by applyCurrentMapPadding and
     * setMapPadding. The bottom value also pads the error banner.
     */
    private int currentPaddingBottom;
    private int currentPaddingLeft;
    private int currentPaddingRight;
    private int currentPaddingTop;
    private ActionPopup popupColoredTrace;
    private ActionPopup popupMapType;
    /**
     * Created in onCreate on the main looper; setMapPadding and fitToRouteTrace post their map
     * work through it.
     */
    private Handler uiHandler;
    /**
     * Listener of the map type popup: it stores the chosen provider id in general settings, then
     * rebuilds the base map or the tile overlay.
     */
    private final OnPopupActionListener mapTypeListener;
    /**
     * Receives split distance marker positions from the split table subscription made in onAttach.
     */
    private final SplitMarkerObserver distanceMarkerHandler;
    protected TextView errorMessage;
    protected RelativeLayout errorMessageContainer;
    private MapView mapView;
    private View sessionControl;
    @Bind(com.dradatro.android.mountainbike.lite.R.id.fragment_map_bolt_map_download_actions)
    protected View viewDownloadMapControlsContainer;
    @Bind(com.dradatro.android.mountainbike.lite.R.id.fragment_map_bolt_map_download_info)
    protected TextView textViewDownloadInfo;
    @Bind(com.dradatro.android.mountainbike.lite.R.id.fragment_map_bolt_map_control_actions)
    protected View viewMapControlActionsContainer;
    @Bind(com.dradatro.android.mountainbike.lite.R.id.fragment_map_bolt_map_download_window)
    protected MapDownloadView viewDownloadMapWindow;
    @Bind(com.dradatro.android.mountainbike.lite.R.id.fragment_map_bolt_map_download_start)
    protected View viewDownloadMapStart;
    private GradientView coloredTraceGradient;
    private TextView coloredTraceLabel;
    private LinearLayout coloredTraceLegend;
    private TextView coloredTraceValueFrom;
    private TextView coloredTraceValueTo;
    private View dashboard;
    private boolean isShowingMapActions;
    private TouchableWrapper touchableWrapper;
    private GoogleMap map;
    private Circle mapCircle;
    private GoogleMap.OnMapLoadedCallback mapLoadCallback;
    private Marker myLocationMarker;
    private TileOverlay osmTileOverlay;
    private RouteMapOverlay routeOverlay;
    private RouteMapOverlay traceOverlay;
    private RouteMapOverlay tracePreviewOverlay;
    private RouteMapOverlay traceShadow;
    /**
     * Package-visible flag, set by enterDownloadMode and cleared by leaveDownloadMode. The back
     * key, the menu item and the download button read it to choose which one to call.
     */
    boolean isInDownloadMode;
    /**
     * While true, map gestures are off and following is forced on; see setMapLocked.
     */
    private boolean isLocked;
    /**
     * Read from the arguments in onCreate. A detail map never moves the camera to the user's
     * position and shows the fit-to-trace action instead of locate-me.
     */
    private boolean isDetailMap;
    /**
     * Number of trace points already handed to the overlays. 0 means none yet or a reset, and it
     * is also what lets LocationChangedEvent move the marker.
     */
    private int lastLocationIndex;
    /**
     * Latest known position. Camera moves to the user's position and the marker use it, and it
     * stays null until a fix, an event or a last known location provides one.
     */
    private LatLng lastLatLng;
    /**
     * False until the first camera move to the user's position, which then forces zoom 16.
     */
    private boolean isZoomedToDefault;
    /**
     * Starts at -1 so the first real camera change always counts as a zoom change.
     */
    private float oldZoom;
    private boolean isTabletLandScape;
    /**
     * Set when padding arrived before the map existed; onMapReady applies it then.
     */
    private boolean applyMapPaddingPending;
    private boolean isDark;
    /**
     * True right after a fit to bounds and false after any touch; it highlights the fit icon and
     * triggers a refit when the legend is shown.
     */
    private boolean isFitToTrace;
    /**
     * Route points received before onMapReady, held until the route overlay exists.
     */
    private List<LatLng> tempRouteTrace;
    /**
     * Starts true. Touches clear it, locate-me toggles it and locking forces it on.
     */
    private boolean isFollowing;
    /**
     * True between onStart and onStop; location and trace events are ignored while false.
     */
    private boolean isUpdatingTrace;
    /**
     * The shadow line under the trace is drawn only on API 17 (Jelly Bean MR1) and later.
     */
    private boolean isShowingShadowTrace;
    private boolean distMarkerVisibleWhenLocked;
    /**
     * Cleared by initMap when the maps initializer returns a nonzero status; most map operations
     * are skipped after that.
     */
    private boolean playServicesAvailable;
    private boolean internetConnectionAvailable;
    /**
     * True from the getMapAsync request until onMapReady, so location events don't request the map
     * twice.
     */
    private boolean isMapRequested;
    /**
     * Registered in onCreateView and unregistered in onDestroyView.
     */
    private final BroadcastReceiver networkChangedReceiver;
    /**
     * Replaces this fragment as the camera listener while in download mode, judging whether the
     * framed area may be downloaded.
     */
    GoogleMap.OnCameraChangeListener mapDownloadCameraChangeListener;

    static {
        // Built once when the class loads and shared by every instance.
        BoltMapFragment.adInterpolator = new AccelerateDecelerateInterpolator();
    }

    public BoltMapFragment() {
        super();
        // -1 marks that no colored trace has been chosen yet.
        this.currentColoredTraceType = -1;
        this.distanceMarkerHandler = new SplitMarkerObserver() {
            @Override
            public void onMarkersChanged(final List<LatLng> markers, final List<Integer> times) {
                // Switches to the UI thread before touching map overlays. getActivity() is only
                // guaranteed non-null between onAttach and onDetach, the span of this
                // subscription.
                BoltMapFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BoltMapFragment.this.setDistanceMarkers(markers);
                    }
                });
            }
        };
        this.mapTypeListener = new OnPopupActionListener() {
            @Override
            public void onPopupActionSelected(final int position, final Object action, final PopupActionItem item) {
                DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().selectedMapType.set(((AppConstants.MapProvider) action).getId());
                BoltMapFragment.this.updateMapType();
            }
        };
        BoltMapFragment.this.isLocked = false;
        BoltMapFragment.this.isDetailMap = false;
        BoltMapFragment.this.lastLocationIndex = 0;
        BoltMapFragment.this.oldZoom = -1.0f;
        BoltMapFragment.this.playServicesAvailable = true;
        BoltMapFragment.this.internetConnectionAvailable = true;
        // On each connectivity broadcast, re-reads network availability and shows or hides the
        // error banner to match.
        this.networkChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                BoltMapFragment.this.internetConnectionAvailable = com.dradatro.android.common.util.DradatroUtils.isNetworkAvailable(BoltMapFragment.this.getActivity());
                BoltMapFragment.this.loadErrorMessage();
            }
        };
        BoltMapFragment.this.isTabletLandScape = false;
        BoltMapFragment.this.applyMapPaddingPending = false;
        BoltMapFragment.this.isDark = false;
        BoltMapFragment.this.isFitToTrace = false;
        BoltMapFragment.this.isFollowing = true;
        BoltMapFragment.this.isUpdatingTrace = true;
        // Evaluated once per instance from the running SDK level.
        BoltMapFragment.this.isShowingShadowTrace = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
        BoltMapFragment.this.distMarkerVisibleWhenLocked = true;
        BoltMapFragment.this.mapDownloadCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
            // Kept inside the listener object, so the too-big state survives leaving and
            // re-entering download mode.
            boolean isMapAreaTooBig = false;

            @Override
            public void onCameraChange(final CameraPosition cameraPosition) {
                // Entering the too-big state below zoom 10, e.g. at 9.5: start is disabled and the
                // frame and info text switch to the warning color and message. The early return
                // skips the size estimate.
                if (!this.isMapAreaTooBig && cameraPosition.zoom < 10.0f) {
                    this.isMapAreaTooBig = true;
                    BoltMapFragment.this.viewDownloadMapStart.setEnabled(false);
                    BoltMapFragment.this.viewDownloadMapWindow.setFrameColor(-65536);
                    BoltMapFragment.this.textViewDownloadInfo.setText(BoltMapFragment.this.getString(R.string.map_area_too_big));
                    BoltMapFragment.this.textViewDownloadInfo.setTextColor(-65536);
                    return;
                }
                // Leaving the too-big state needs a zoom strictly above 10. At exactly 10.0
                // neither branch fires, so the current state is kept.
                if (this.isMapAreaTooBig && cameraPosition.zoom > 10.0f) {
                    this.isMapAreaTooBig = false;
                    BoltMapFragment.this.viewDownloadMapStart.setEnabled(true);
                    BoltMapFragment.this.viewDownloadMapWindow.setFrameColor(-1);
                    BoltMapFragment.this.textViewDownloadInfo.setTextColor(-1);
                    BoltMapFragment.this.updateMapSize();
                    return;
                }
                // In the normal state every camera change re-estimates the download size and keeps
                // start enabled.
                if (!this.isMapAreaTooBig) {
                    BoltMapFragment.this.updateMapSize();
                    if (!this.isMapAreaTooBig) {
                        BoltMapFragment.this.viewDownloadMapStart.setEnabled(true);
                    }
                }
            }
        };
    }

    /**
     * If the map exists, applies the stored padding and re-centers on the last position. The zoom
     * is raised to at least 16, so 12 becomes 16 and 18 stays 18. Without a map it only marks the
     * padding as pending for onMapReady.
     */
    private void applyCurrentMapPadding() {
        if (this.map != null) {
            this.map.setPadding(this.currentPaddingLeft, this.currentPaddingTop, this.currentPaddingRight, this.currentPaddingBottom);
            if (this.lastLatLng != null) {
                this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(this.lastLatLng, Math.max(16.0f, this.map.getCameraPosition().zoom)));
            }
            this.applyMapPaddingPending = false;
            return;
        }
        this.applyMapPaddingPending = true;
    }

    private void animateToLastLatLng() {
        this.animateToLastLatLng(false);
    }

    /**
     * force moves the camera even when neither locked nor following; the locate-me button passes true.
     * The first move jumps to zoom 16 and later moves keep the current zoom. Detail maps never
     * move automatically.
     */
    private void animateToLastLatLng(final boolean force) {
        // Detail maps and a missing map or position skip the move. Otherwise it needs force, lock
        // or following.
        if (!this.isDetailMap && (force || this.isLocked || this.isFollowing) && this.lastLatLng != null && this.map != null) {
            // The first move after creation uses zoom 16; later moves keep the camera's current
            // zoom.
            float zoom = this.map.getCameraPosition().zoom;
            if (!this.isZoomedToDefault) {
                zoom = 16.0f;
                this.isZoomedToDefault = true;
            } else if (!this.isFollowing) {
                Math.max(16.0f, this.map.getCameraPosition().zoom);
                this.isZoomedToDefault = true;
            }
            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(this.lastLatLng, zoom), ANIMATION_DURATION, null);
        }
    }

    private void fitToLatLngBounds(final LatLngBounds latLngBounds, final boolean animate) {
        // newLatLngBounds with padding only needs the map view to have been laid out, hence the
        // width check; before layout the call is skipped silently.
        if (this.getActivity() != null && this.mapView != null && this.mapView.getWidth() > 0 && this.map != null) {
            final int padding = MapBoundsPadding.getPadding(this.getActivity());
            if (animate) {
                this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding), ANIMATION_DURATION, null);
            } else {
                this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
            }
            // Marks the map as fitted so the fit icon lights up; the next user touch clears this
            // in onUserInterection.
            this.isFitToTrace = true;
            this.updateActionColors();
        }
    }

    /**
     * Builds a visible tile overlay fed by an OsmTileProvider for the given OSM source, with
     * z-index 0.5.
     */
    private TileOverlayOptions getOSMTileOverlayOptions(final AppConstants.MapProvider mapProvider) {
        final TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
        tileOverlayOptions.visible(true);
        tileOverlayOptions.tileProvider(new OsmTileProvider(this.getActivity(), mapProvider));
        tileOverlayOptions.zIndex(0.5f);
        return tileOverlayOptions;
    }

    private void initMap() {
        // A nonzero status from the initializer is taken as Play Services missing, and the map is
        // never requested then.
        if (MapsInitializer.initialize(this.getActivity()) != 0) {
            this.playServicesAvailable = false;
        } else {
            // Marks the async request so later location events don't issue a second one.
            this.isMapRequested = true;
            this.mapView.getMapAsync(this);
        }
    }

    /**
     * Builds the map type popup with one item per supported provider. Providers outside the five
     * known cases get no item. The item whose id equals the stored setting starts selected.
     */
    private void initPopupMapType() {
        final AppConstants.MapProvider[] supportedMapModes = ((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getSupportedMapModes();
        this.popupMapType = new ActionPopup.Builder(this.getActivity()).setAnchor(this.actionMapType).setSelectable(true).setListener(this.mapTypeListener).build();
        // Icon highlight depends on whether the popup is showing, so colors are refreshed when it
        // closes.
        this.popupMapType.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
                BoltMapFragment.this.updateActionColors();
            }
        });
        final int selectedMapType = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().selectedMapType.get();
        for (final AppConstants.MapProvider mapProvider : supportedMapModes) {
            if (mapProvider == AppConstants.MapProvider.GOOGLE_MAP) {
                this.popupMapType.addItem(this.getString(R.string.standard), mapProvider, mapProvider.getId() == selectedMapType);
            } else if (mapProvider == AppConstants.MapProvider.GOOGLE_SATELLITE) {
                this.popupMapType.addItem(this.getString(R.string.satellite), mapProvider, mapProvider.getId() == selectedMapType);
            } else if (mapProvider == AppConstants.MapProvider.GOOGLE_TERRAIN) {
                this.popupMapType.addItem(this.getString(R.string.terrain), mapProvider, mapProvider.getId() == selectedMapType);
            } else if (mapProvider == AppConstants.MapProvider.OSM_OPENCYCLEMAP) {
                this.popupMapType.addItem(this.getString(R.string.open_cycle_map), mapProvider, mapProvider.getId() == selectedMapType);
            } else if (mapProvider == AppConstants.MapProvider.OSM_MAPNIK) {
                this.popupMapType.addItem(this.getString(R.string.osm_mapnik), mapProvider, mapProvider.getId() == selectedMapType);
            }
        }
        // Shows the popup first so that updateActionColors sees it open and highlights the icon.
        this.actionMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                BoltMapFragment.this.popupMapType.show();
                BoltMapFragment.this.updateActionColors();
            }
        });
    }

    /**
     * Creates an empty colored-trace popup; callers fill it through addColoredTraceItem and set
     * its listener through setPopupColoredTraceListener.
     */
    public void initPopupColoredTrace() {
        this.popupColoredTrace = new ActionPopup.Builder(this.getActivity()).setAnchor(this.actionColoredTrace).setSelectable(true).build();
        this.popupColoredTrace.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
                BoltMapFragment.this.updateActionColors();
            }
        });
        this.actionColoredTrace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                BoltMapFragment.this.popupColoredTrace.show();
                BoltMapFragment.this.updateActionColors();
            }
        });
    }

    /**
     * Acts only for a non-detail map that already exists. It then needs myLocationMarker, which
     * onMapReady creates together with the map reference.
     */
    private void jumpToLastKnownLocation() {
        if (!this.isDetailMap && this.map != null) {
            final Location lastKnownLocation = DradatroUtils.getLastKnownLocation(this.getActivity());
            if (lastKnownLocation != null) {
                this.lastLatLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                this.myLocationMarker.setVisible(true);
                this.myLocationMarker.setPosition(this.lastLatLng);
                if (this.lastLatLng != null) {
                    // Keeps at least zoom 16 when centering, the same rule as
                    // applyCurrentMapPadding.
                    this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(this.lastLatLng, Math.max(16.0f, this.map.getCameraPosition().zoom)));
                }
            }
        }
    }

    /**
     * Play Services failure takes priority over a missing network. Bottom padding keeps the banner
     * above the bars covering the map's lower edge.
     */
    private void loadErrorMessage() {
        if (!this.playServicesAvailable) {
            this.errorMessage.setText(R.string.no_google_play_services_available);
            this.errorMessageContainer.setVisibility(View.VISIBLE);
            this.errorMessageContainer.setPadding(0, 0, 0, this.currentPaddingBottom);
        } else if (!this.internetConnectionAvailable) {
            this.errorMessage.setText(R.string.no_internet_connection);
            this.errorMessageContainer.setVisibility(View.VISIBLE);
            this.errorMessageContainer.setPadding(0, 0, 0, this.currentPaddingBottom);
        } else {
            this.errorMessageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Factory that stores the detail flag in the arguments; onCreate reads it back without a null
     * check, so instances need to come from here.
     */
    public static BoltMapFragment newInstance(final boolean isDetailMap) {
        final BoltMapFragment boltMapFragment = new BoltMapFragment();
        final Bundle arguments = new Bundle();
        arguments.putBoolean("isDetailMap", isDetailMap);
        boltMapFragment.setArguments(arguments);
        return boltMapFragment;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.isDetailMap = this.getArguments().getBoolean("isDetailMap");
        // The handler is bound to the main looper, so delayed padding and fit work runs on the UI
        // thread.
        this.uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Removes the OSM overlay and nulls the field, so a second call does nothing.
     */
    private void removeTileOverlay() {
        if (this.osmTileOverlay != null) {
            this.osmTileOverlay.remove();
            this.osmTileOverlay = null;
        }
    }

    /**
     * Used while a colored trace is shown. The popups must already exist, which onCreateView
     * ensures only when Play Services are available.
     */
    private void setDarkStyle() {
        this.setPopupDark(this.popupMapType);
        this.setPopupDark(this.popupColoredTrace);
        this.actions.setBackgroundResource(R.color.background_overlay_dark);
        this.isDark = true;
    }

    private void setLightStyle() {
        this.setPopupLight(this.popupMapType);
        this.setPopupLight(this.popupColoredTrace);
        this.actions.setBackgroundResource(R.color.background_overlay);
        this.isDark = false;
    }

    /**
     * Sets the background, selector and text color of a popup for the dark overlay style;
     * setPopupLight mirrors it with the light resources.
     */
    private void setPopupDark(final ActionPopup popup) {
        popup.setBackground(new ColorDrawable(this.getResources().getColor(R.color.background_overlay_dark)));
        popup.setSelectorDrawable(new ColorDrawable(301989887));
        popup.setTextColorResource(R.color.text_color_popup_dark);
    }

    private void setPopupLight(final ActionPopup popup) {
        popup.setBackground(new ColorDrawable(this.getResources().getColor(R.color.background_overlay)));
        popup.setSelectorDrawable(new ColorDrawable(285212672));
        popup.setTextColorResource(R.color.text_color_popup_light);
    }

    /**
     * Flips the stored distance marker setting, then updates overlay visibility and the icon
     * highlight.
     */
    private void toggleDistanceMarkers() {
        final boolean visible = !DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().mapDistanceMarkersVisible.get();
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().mapDistanceMarkersVisible.set(visible);
        this.updateDistanceMarkersVisibility();
        this.updateActionColors();
    }

    private void updateDistanceMarkersVisibility() {
        if (this.traceOverlay != null) {
            // Markers show when the setting is on and the map is either unlocked or allowed to
            // show them while locked. For example, locked with distMarkerVisibleWhenLocked false
            // hides them whatever the setting says.
            this.traceOverlay.setNumberMarkersVisible((!this.isLocked || this.distMarkerVisibleWhenLocked) && DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().mapDistanceMarkersVisible.get());
        }
    }

    /**
     * The Google providers pick the normal, satellite or terrain map. The OSM providers show no
     * base map, so only the OSM tile overlay is visible. An id matching no branch only removes any old overlay.
     */
    private void updateMapType() {
        if (this.map != null) {
            final AppConstants.MapProvider mapProviderId = AppConstants.MapProvider.fromId(DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().selectedMapType.get());
            // Any previous OSM overlay is removed first, so switching providers never stacks tile
            // overlays.
            this.removeTileOverlay();
            if (mapProviderId == AppConstants.MapProvider.GOOGLE_MAP) {
                this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (mapProviderId == AppConstants.MapProvider.GOOGLE_SATELLITE) {
                this.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else if (mapProviderId == AppConstants.MapProvider.GOOGLE_TERRAIN) {
                this.map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            } else if (mapProviderId == AppConstants.MapProvider.OSM_OPENCYCLEMAP) {
                this.map.setMapType(GoogleMap.MAP_TYPE_NONE);
                this.osmTileOverlay = this.map.addTileOverlay(this.getOSMTileOverlayOptions(AppConstants.MapProvider.OSM_OPENCYCLEMAP));
            } else if (mapProviderId == AppConstants.MapProvider.OSM_MAPNIK) {
                this.map.setMapType(GoogleMap.MAP_TYPE_NONE);
                this.osmTileOverlay = this.map.addTileOverlay(this.getOSMTileOverlayOptions(AppConstants.MapProvider.OSM_MAPNIK));
            }
        }
    }

    /**
     * Needs onMapReady to have run, because tracePreviewOverlay is created there. Null bounds, as
     * when the overlay has no points, leave the camera alone.
     */
    public void fitToPreviewTrace(final boolean animate) {
        if (this.playServicesAvailable) {
            final LatLngBounds bounds = this.tracePreviewOverlay.getBounds();
            if (bounds != null) {
                this.fitToLatLngBounds(bounds, animate);
            }
        }
    }

    /**
     * Same as fitToPreviewTrace but for the recorded trace overlay.
     */
    public void fitToTrace(final boolean animate) {
        if (this.playServicesAvailable) {
            final LatLngBounds bounds = this.traceOverlay.getBounds();
            if (bounds != null) {
                this.fitToLatLngBounds(bounds, animate);
            }
        }
    }

    /**
     * Shows or hides the legend. On tablet landscape, hiding it also zeroes the map's bottom
     * padding.
     */
    private void setColoredTraceLegendVisible(final boolean visible) {
        this.coloredTraceLegend.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible && this.isTabletLandScape) {
            // Goes through setMapPadding with lock false, so the padding change also unlocks the
            // map after moving to the last position.
            this.setMapPadding(this.currentPaddingLeft, this.currentPaddingTop, this.currentPaddingRight, 0, false);
        } else {
            // Posted to the legend view so the refit runs after this visibility change has been
            // processed, and only if the map was already fitted.
            this.coloredTraceLegend.post(new Runnable() {
                @Override
                public void run() {
                    if (BoltMapFragment.this.isAdded() && BoltMapFragment.this.getActivity() != null && BoltMapFragment.this.map != null && BoltMapFragment.this.isFitToTrace) {
                        BoltMapFragment.this.fitToTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs on the main looper after delayMillis ms. The lock flag decides the order. Locking first forces
     * isFollowing, so the camera always animates to the last position. Unlocking happens after the
     * animation, which still sees the previous lock state.
     */
    public void setMapPadding(final int currentPaddingLeft, final int currentPaddingTop, final int currentPaddingRight, final int currentPaddingBottom, final boolean lock, final long delayMillis) {
        // Every branch runs later on the UI thread, even with a delay of 0, so the new values are
        // not visible to the caller straight away.
        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BoltMapFragment.this.playServicesAvailable) {
                    BoltMapFragment.this.currentPaddingLeft = currentPaddingLeft;
                    BoltMapFragment.this.currentPaddingTop = currentPaddingTop;
                    BoltMapFragment.this.currentPaddingRight = currentPaddingRight;
                    BoltMapFragment.this.currentPaddingBottom = currentPaddingBottom;
                    // The banner is refreshed here because its bottom padding follows
                    // currentPaddingBottom.
                    BoltMapFragment.this.loadErrorMessage();
                    if (BoltMapFragment.this.map != null) {
                        BoltMapFragment.this.map.setPadding(currentPaddingLeft, currentPaddingTop, currentPaddingRight, currentPaddingBottom);
                        if (lock) {
                            BoltMapFragment.this.setMapLocked(true);
                            BoltMapFragment.this.animateToLastLatLng();
                        } else {
                            BoltMapFragment.this.animateToLastLatLng();
                            BoltMapFragment.this.setMapLocked(false);
                        }
                    }
                }
            }
        }, delayMillis);
    }

    /**
     * Skipped while the activity is finishing, the fragment is detached, or the views are not
     * created yet. Active icons get the primary light color at full alpha. Inactive ones get the
     * plain color at alpha 1.0 in dark style and 0.7 in light style.
     */
    private void updateActionColors() {
        if (this.getActivity() != null && !this.getActivity().isFinishing() && !this.isDetached() && this.actionDistanceMarker != null) {
            final DradatroGeneralSettings generalSettings = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
            final int color = this.getResources().getColor(com.dradatro.android.mountainbike.lite.R.color.primary_light);
            if (this.popupMapType != null && this.popupMapType.isShowing()) {
                this.actionMapType.setColor(color);
                this.actionMapType.setAlpha(1.0f);
            } else {
                this.actionMapType.setColor(this.isDark ? -1 : -16777216);
                ColoredImageView actionMapType;
                float alpha;
                if (this.isDark) {
                    alpha = 1.0f;
                } else {
                    alpha = 0.7f;
                }
                actionMapType = this.actionMapType;
                actionMapType.setAlpha(alpha);
            }
            ColoredImageView actionColoredTraceIcon;
            // Both colored-trace icons are tinted alike, since only one of their containers is
            // visible at a time.
            if (this.popupColoredTrace != null && this.popupColoredTrace.isShowing()) {
                this.actionColoredTraceIcon.setColor(color);
                this.actionColoredTraceIcon.setAlpha(1.0f);
                this.actionColoredTraceNotSelectedIcon.setColor(color);
                actionColoredTraceIcon = this.actionColoredTraceNotSelectedIcon;
                actionColoredTraceIcon.setAlpha(1.0f);
            } else {
                this.actionColoredTraceIcon.setColor(this.isDark ? -1 : -16777216);
                float alpha2;
                if (this.isDark) {
                    alpha2 = 1.0f;
                } else {
                    alpha2 = 0.7f;
                }
                this.actionColoredTraceIcon.setAlpha(alpha2);
                this.actionColoredTraceNotSelectedIcon.setColor(this.isDark ? -1 : -16777216);
                actionColoredTraceIcon = this.actionColoredTraceNotSelectedIcon;
                float alpha3;
                if (this.isDark) {
                    alpha3 = 1.0f;
                } else {
                    alpha3 = 0.7f;
                }
                actionColoredTraceIcon.setAlpha(alpha3);
            }
            // Type 0 shows the not-selected container. Any other type shows the selected one with
            // an icon for the type, where 3 and 4 share one and 5 and 6 share one. An unknown type
            // leaves the previous icon.
            if (this.currentColoredTraceType == 0) {
                this.actionColoredTraceNotSelectedContainer.setVisibility(View.VISIBLE);
                this.actionColoredTraceSelectedContainer.setVisibility(View.GONE);
            } else {
                this.actionColoredTraceNotSelectedContainer.setVisibility(View.GONE);
                this.actionColoredTraceSelectedContainer.setVisibility(View.VISIBLE);
                int iconRes = 0;
                switch (this.currentColoredTraceType) {
                    default:
                        iconRes = 0;
                        break;
                    case 1: {
                        iconRes = R.drawable.ic_values_speed;
                        break;
                    }
                    case 2: {
                        iconRes = R.drawable.ic_values_pace;
                        break;
                    }
                    case 3:
                    case 4: {
                        iconRes = R.drawable.ic_values_elevation;
                        break;
                    }
                    case 5:
                    case 6: {
                        iconRes = R.drawable.ic_values_heartrate;
                        break;
                    }
                }
                if (iconRes != 0) {
                    this.actionColoredTraceIcon.setImageResource(iconRes);
                }
            }
            // The distance marker icon lights up while the stored setting is on.
            if (generalSettings.mapDistanceMarkersVisible.get()) {
                this.actionDistanceMarker.setAlpha(1.0f);
                this.actionDistanceMarker.setColor(color);
            } else {
                this.actionDistanceMarker.setColor(this.isDark ? -1 : -16777216);
                float alpha4;
                if (this.isDark) {
                    alpha4 = 1.0f;
                } else {
                    alpha4 = 0.7f;
                }
                this.actionDistanceMarker.setAlpha(alpha4);
            }
            if (this.isFitToTrace) {
                this.actionFitToTrace.setAlpha(1.0f);
                this.actionFitToTrace.setColor(color);
            } else {
                this.actionFitToTrace.setColor(this.isDark ? -1 : -16777216);
                float alpha5;
                if (this.isDark) {
                    alpha5 = 1.0f;
                } else {
                    alpha5 = 0.7f;
                }
                this.actionFitToTrace.setAlpha(alpha5);
            }
            // Locate-me lights up while following.
            if (this.isFollowing) {
                this.actionLocateMe.setAlpha(1.0f);
                this.actionLocateMe.setColor(color);
            } else {
                this.actionLocateMe.setColor(this.isDark ? -1 : -16777216);
                float alpha6;
                if (this.isDark) {
                    alpha6 = 1.0f;
                } else {
                    alpha6 = 0.7f;
                }
                this.actionLocateMe.setAlpha(alpha6);
            }
            // The download icon may be absent from the layout, so it is checked here and in
            // onCreateView; it is never highlighted.
            if (this.actionDownload != null) {
                this.actionDownload.setColor(this.isDark ? -1 : -16777216);
                float alpha7;
                if (this.isDark) {
                    alpha7 = 1.0f;
                } else {
                    alpha7 = 0.7f;
                }
                this.actionDownload.setAlpha(alpha7);
            }
        }
    }

    /**
     * Forwards to the colored-trace popup. The popup is only built when Play Services are
     * available, hence the guard.
     */
    public void addColoredTraceItem(final String label, final int iconResId, final int traceType, final boolean selected) {
        if (this.playServicesAvailable) {
            this.popupColoredTrace.addIconItem(label, iconResId, traceType, selected);
        }
    }

    public void fitToTrace() {
        this.fitToTrace(true);
    }

    public View getActionColoredTrace() {
        return this.actionColoredTrace;
    }

    /**
     * On tablet landscape the legend forms the bottom bar, otherwise the action bar does. Both
     * report 0 before layout.
     */
    public int getBottomBarHeight() {
        int height;
        if (this.isTabletLandScape) {
            height = this.coloredTraceLegend.getHeight();
        } else {
            height = this.actions.getHeight();
        }
        return height;
    }

    /**
     * Returns 0, the same value as GoogleMap.MAP_TYPE_NONE, when no map exists yet.
     */
    public int getMapType() {
        int mapType;
        if (this.map == null) {
            mapType = 0;
        } else {
            mapType = this.map.getMapType();
        }
        return mapType;
    }

    public boolean isLocked() {
        return this.isLocked;
    }

    /**
     * Reverses enterDownloadMode. The 300 ms delay matches the window's hide animation, so the
     * control rows swap after it ends. The camera listener is given back to
     * this fragment.
     */
    public void leaveDownloadMode() {
        // Does nothing when not in download mode, so hideMapActions can call it unconditionally.
        if (this.map != null && this.isInDownloadMode) {
            this.isInDownloadMode = false;
            this.map.setOnCameraChangeListener(this);
            this.map.getUiSettings().setAllGesturesEnabled(true);
            this.viewDownloadMapWindow.hide(300L);
            this.viewDownloadMapControlsContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BoltMapFragment.this.viewDownloadMapControlsContainer.setVisibility(View.GONE);
                    BoltMapFragment.this.viewMapControlActionsContainer.setVisibility(View.VISIBLE);
                }
            }, 300L);
            if (this.sessionControl != null) {
                this.sessionControl.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCameraChange(final CameraPosition cameraPosition) {
        // Only zoom changes redraw the number markers, so panning alone skips the update.
        if (this.playServicesAvailable && cameraPosition.zoom != this.oldZoom) {
            this.traceOverlay.updateNumberMarkers(false);
            this.oldZoom = cameraPosition.zoom;
        }
    }

    /**
     * Order matters here. The views are bound and looked up first, then the map is requested. The
     * popups, style and map type are set up only if initMap kept Play Services available.
     * Dashboard, root and session control come from the activity and may be null, which later code
     * checks.
     */
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final DradatroConfiguration dradatroConfiguration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        final View inflate = layoutInflater.inflate(R.layout.fragment_map_bolt, viewGroup, false);
        ButterKnife.bind(this, inflate);
        this.mapView = (MapView) inflate.findViewById(R.id.fragment_map_bolt_map);
        // MapView needs its lifecycle calls forwarded, starting with onCreate before any map
        // request.
        this.mapView.onCreate(bundle);
        this.dashboard = this.getActivity().findViewById(R.id.fragment_session_bolt_dashboard_map);
        this.boltRoot = this.getActivity().findViewById(R.id.fragment_session_bolt_root);
        this.sessionControl = this.getActivity().findViewById(R.id.fragment_session_control);
        this.touchableWrapper = (TouchableWrapper) inflate.findViewById(R.id.fragment_map_bolt_touch_wrapper);
        this.coloredTraceLegend = (LinearLayout) inflate.findViewById(R.id.fragment_map_bolt_colored_trace_legend);
        this.coloredTraceValueFrom = (TextView) inflate.findViewById(R.id.fragment_map_bolt_colored_trace_value_from);
        this.coloredTraceLabel = (TextView) inflate.findViewById(R.id.fragment_map_bolt_colored_trace_label);
        this.coloredTraceValueTo = (TextView) inflate.findViewById(R.id.fragment_map_bolt_colored_trace_value_to);
        this.coloredTraceGradient = (GradientView) inflate.findViewById(R.id.fragment_map_bolt_colored_trace_gradient);
        this.errorMessage = (TextView) inflate.findViewById(R.id.fragment_map_bolt_error_message);
        this.errorMessageContainer = (RelativeLayout) inflate.findViewById(R.id.fragment_map_bolt_error_message_container);
        this.actions = (LinearLayout) inflate.findViewById(R.id.fragment_map_bolt_actions);
        // Runs an action bar runnable that was handed in before this view existed.
        this.postActionsbarRunnable(this.actionsbarRunnable);
        this.actionMapType = (ColoredImageView) inflate.findViewById(R.id.fragment_map_bolt_action_map_type);
        this.actionColoredTrace = (LinearLayout) inflate.findViewById(R.id.fragment_map_bolt_action_colored_trace);
        this.actionColoredTraceSelectedContainer = inflate.findViewById(R.id.fragment_map_bolt_action_colored_trace_selected);
        this.actionColoredTraceIcon = (ColoredImageView) inflate.findViewById(R.id.fragment_map_bolt_action_colored_trace_icon);
        this.actionColoredTraceNotSelectedContainer = inflate.findViewById(R.id.fragment_map_bolt_action_colored_trace_not_selected);
        this.actionColoredTraceNotSelectedIcon = (ColoredImageView) inflate.findViewById(R.id.fragment_map_bolt_action_colored_trace_not_selected_icon);
        this.actionDistanceMarker = (ColoredImageView) inflate.findViewById(R.id.fragment_map_bolt_action_distance_marker);
        this.actionFitToTrace = (ColoredImageView) inflate.findViewById(R.id.fragment_map_bolt_action_fit_to_trace);
        this.actionLocateMe = (ColoredImageView) inflate.findViewById(R.id.fragment_map_bolt_action_locate_me);
        this.actionDownload = (ColoredImageView) inflate.findViewById(R.id.fragment_map_bolt_action_download);
        // 8 and 0 are View.GONE and View.VISIBLE. Detail maps hide locate-me and show
        // fit-to-trace; live maps hide the colored-trace and fit actions.
        if (this.isDetailMap) {
            this.actionLocateMe.setVisibility(8);
            this.actionFitToTrace.setVisibility(0);
        } else {
            this.actionColoredTrace.setVisibility(8);
            this.actionFitToTrace.setVisibility(8);
        }
        if (this.actionDownload != null) {
            // The download action appears only when the offline map feature is both available and
            // unlocked in the configuration.
            if (dradatroConfiguration.isOfflineMapsFeatureAvailable() && dradatroConfiguration.isOfflineMapsFeatureUnlocked()) {
                this.actionDownload.setVisibility(0);
                this.actionDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (BoltMapFragment.this.isInDownloadMode) {
                            BoltMapFragment.this.leaveDownloadMode();
                        } else {
                            BoltMapFragment.this.enterDownloadMode();
                        }
                        BoltMapFragment.this.updateActionColors();
                    }
                });
            } else {
                this.actionDownload.setVisibility(8);
            }
        }
        this.actionDistanceMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (BoltMapFragment.this.playServicesAvailable) {
                    BoltMapFragment.this.toggleDistanceMarkers();
                }
            }
        });
        this.actionFitToTrace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Route and preview overlays are created together with the trace overlay in
                // onMapReady, so the null check on traceOverlay covers them.
                if (BoltMapFragment.this.playServicesAvailable && BoltMapFragment.this.traceOverlay != null) {
                    // Chooses what to fit. The route comes first if the trace is empty and the
                    // route has points, then the preview, then the trace itself. With all three
                    // empty nothing moves.
                    if (!BoltMapFragment.this.traceOverlay.hasPoints() && BoltMapFragment.this.routeOverlay.hasPoints()) {
                        BoltMapFragment.this.fitToRouteTrace();
                    } else if (!BoltMapFragment.this.traceOverlay.hasPoints() && BoltMapFragment.this.tracePreviewOverlay.hasPoints()) {
                        BoltMapFragment.this.fitToPreviewTrace(true);
                    } else if (BoltMapFragment.this.traceOverlay.hasPoints()) {
                        BoltMapFragment.this.fitToTrace();
                    }
                }
            }
        });
        this.actionLocateMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (BoltMapFragment.this.playServicesAvailable) {
                    // Toggles following, and the forced move goes to the last position even when
                    // following was just switched off.
                    BoltMapFragment.this.isFollowing = !BoltMapFragment.this.isFollowing;
                    BoltMapFragment.this.animateToLastLatLng(true);
                    BoltMapFragment.this.updateActionColors();
                }
            }
        });
        ActionHint.attach(this.actionMapType, R.string.action_choose_map_type);
        ActionHint.attach(this.actionColoredTrace, R.string.colored_traces);
        ActionHint.attach(this.actionDistanceMarker, R.string.toggle_distance_marker);
        ActionHint.attach(this.actionFitToTrace, R.string.fit_to_trace);
        ActionHint.attach(this.actionLocateMe, R.string.my_location);
        this.touchableWrapper.setListener(this);
        // Must run before the checks below, since it may clear playServicesAvailable.
        this.initMap();
        if (this.playServicesAvailable) {
            this.initPopupMapType();
            this.initPopupColoredTrace();
            this.setLightStyle();
            this.updateMapType();
            this.updateDistanceMarkersVisibility();
            this.jumpToLastKnownLocation();
        }
        this.loadErrorMessage();
        this.internetConnectionAvailable = com.dradatro.android.common.util.DradatroUtils.isNetworkAvailable(this.getActivity());
        // Paired with the unregister call in onDestroyView.
        this.getActivity().registerReceiver(this.networkChangedReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        this.updateActionColors();
        // With registerSticky, EventBus delivers the most recent sticky location and trace events
        // at once, so the map shows current data without waiting for the next update.
        EventBus.getDefault().registerSticky(this);
        return inflate;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Subscribed here and removed in onDetach, so marker callbacks only arrive while attached.
        DradatroViewModel.getInstance().getCurrentSessionViewModel().getSplitTableViewModel().itemsDistance.subscribe(this.distanceMarkerHandler);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DradatroViewModel.getInstance().getCurrentSessionViewModel().getSplitTableViewModel().itemsDistance.unsubscribe(this.distanceMarkerHandler);
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops events from reaching overlays while the map is being torn
        // down.
        EventBus.getDefault().unregister(this);
        if (this.traceOverlay != null) {
            this.traceOverlay.clearGradient();
        }
        this.mapView.onDestroy();
        this.mapView = null;
        // Paired with the register call in onCreateView; a second unregister without a matching
        // register throws.
        this.getActivity().unregisterReceiver(this.networkChangedReceiver);
        if (this.map != null) {
            // Detaches this fragment from the map before dropping the reference.
            this.map.setOnCameraChangeListener(null);
            this.map = null;
        }
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Moves the marker and camera from location events only while no trace points have been drawn
     * (lastLocationIndex 0). After that GpsTraceChangedEvent drives the marker from the trace's
     * last point.
     */
    public void onEventMainThread(final LocationChangedEvent locationChangedEvent) {
        if (this.playServicesAvailable && this.isUpdatingTrace) {
            if (this.myLocationMarker != null && locationChangedEvent.newLatLng != null && this.lastLocationIndex == 0) {
                final LatLng newLatLng = locationChangedEvent.newLatLng;
                this.lastLatLng = new LatLng(newLatLng.latitude, newLatLng.longitude);
                this.myLocationMarker.setVisible(true);
                this.myLocationMarker.setPosition(this.lastLatLng);
                this.animateToLastLatLng();
            }
            // The accuracy circle exists only in expert mode and is updated in place on later
            // events.
            if (DradatroViewModel.getInstance().getSettingsViewModel().getExpertMode().isEnabled()) {
                if (this.mapCircle == null) {
                    if (this.map == null) {
                        if (!this.isMapRequested) {
                            this.initMap();
                        }
                    } else {
                        // In expert mode, an accuracy circle is drawn with the event's accuracy as
                        // its radius in metres and a 2 dp stroke. If the map is not ready yet and
                        // no request is pending, initialization is requested instead.
                        this.mapCircle = this.map.addCircle(new CircleOptions().center(locationChangedEvent.newLatLng).radius(locationChangedEvent.accuracy).strokeColor(Color.argb(144, 0, 0, 255)).strokeWidth(DradatroUtils.dpToPxRounded(this.getActivity(), 2.0f)).fillColor(Color.argb(80, 0, 0, 255)));
                    }
                } else {
                    this.mapCircle.setCenter(locationChangedEvent.newLatLng);
                    this.mapCircle.setRadius(locationChangedEvent.accuracy);
                }
            } else if (this.mapCircle != null) {
                this.mapCircle.remove();
                this.mapCircle = null;
            }
        }
    }

    /**
     * Draws the current session trace incrementally. It needs the overlays from onMapReady and is
     * ignored while stopped.
     */
    public void onEventMainThread(final GpsTraceChangedEvent gpsTraceChangedEvent) {
        if (this.playServicesAvailable && this.traceShadow != null && this.traceOverlay != null && this.isUpdatingTrace) {
            final ArrayList<LatLng> gpsTraceLatLng = DradatroViewModel.getInstance().getCurrentSessionViewModel().gpsTraceLatLng;
            // An empty trace clears both overlays and the marker handler and resets the index, so
            // the next trace is drawn from scratch.
            if (gpsTraceLatLng.isEmpty()) {
                if (this.isShowingShadowTrace) {
                    this.traceShadow.clearDistanceMarkers();
                }
                this.traceOverlay.clearDistanceMarkers();
                this.distanceMarkerHandler.reset();
                this.lastLocationIndex = 0;
            } else {
                // The first batch with more than one point replaces the overlay points. Later
                // batches pass the count already drawn, e.g. 10 when the list has grown to 13
                // points.
                if (this.lastLocationIndex == 0 && gpsTraceLatLng.size() > 1) {
                    if (this.isShowingShadowTrace) {
                        this.traceShadow.setPoints(gpsTraceLatLng);
                    }
                    this.traceOverlay.setPoints(gpsTraceLatLng);
                } else {
                    if (this.isShowingShadowTrace) {
                        this.traceShadow.setPoints(gpsTraceLatLng, this.lastLocationIndex);
                    }
                    this.traceOverlay.setPoints(gpsTraceLatLng, this.lastLocationIndex);
                }
                // After that example the index becomes 13, and the marker moves to the point at
                // position 12.
                this.lastLocationIndex = gpsTraceLatLng.size();
                final LatLng lastLatLng = gpsTraceLatLng.get(this.lastLocationIndex - 1);
                this.lastLatLng = new LatLng(lastLatLng.latitude, lastLatLng.longitude);
                this.myLocationMarker.setVisible(true);
                this.myLocationMarker.setPosition(this.lastLatLng);
                this.animateToLastLatLng();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded because MapView requires its host to pass on low memory callbacks.
        this.mapView.onLowMemory();
    }

    @Override
    public void onMapLoaded() {
        // Passes the map-loaded signal on to an outside callback, if one was set.
        if (this.mapLoadCallback != null) {
            this.mapLoadCallback.onMapLoaded();
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Clearing the request flag lets a later location event request the map again if needed.
        this.isMapRequested = false;
        this.map = googleMap;
        this.map.getUiSettings().setZoomControlsEnabled(false);
        this.map.getUiSettings().setCompassEnabled(false);
        // The custom position marker starts hidden at 0,0 and becomes visible with the first real
        // position.
        this.myLocationMarker = this.map.addMarker(new MarkerOptions().position(new LatLng(0.0, 0.0)).anchor(0.5f, 0.5f).flat(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_mylocation)));
        this.myLocationMarker.setVisible(false);
        // The my-location layer is enabled only to obtain a first fix through onMyLocationChange;
        // its button stays hidden.
        this.map.setMyLocationEnabled(true);
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.setOnMyLocationChangeListener(this);
        this.map.setOnCameraChangeListener(this);
        // Converts dip to pixels for the line widths of 9, 5 and 7.5 dp. On a screen with
        // density 2.0 this gives 18, 10 and 15 px; the int cast truncates.
        final int shadowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9.0f, this.getActivity().getResources().getDisplayMetrics());
        final int traceWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, this.getActivity().getResources().getDisplayMetrics());
        final int routeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.5f, this.getActivity().getResources().getDisplayMetrics());
        // The four overlays are built in this order, each with its own color, width and flags; the
        // trace and the preview share one width.
        this.traceShadow = new RouteMapOverlay(this.getActivity(), this.map, 570425344, shadowWidth, 2.0f, false, false);
        this.traceOverlay = new RouteMapOverlay(this.getActivity(), this.map, -299201794, traceWidth, 3.0f, true, false);
        this.routeOverlay = new RouteMapOverlay(this.getActivity(), this.map, -1304279736, routeWidth, 1.0f, false, false);
        this.tracePreviewOverlay = new RouteMapOverlay(this.getActivity(), this.map, -2010477826, traceWidth, 3.0f, true, false);
        // Detail maps show the end of the trace and preview, live maps don't.
        this.traceOverlay.setEndVisible(this.isDetailMap);
        this.tracePreviewOverlay.setEndVisible(this.isDetailMap);
        // Applies route points that setRouteTrace stored before the map existed, then drops them.
        if (this.tempRouteTrace != null) {
            this.routeOverlay.setPoints(this.tempRouteTrace);
            this.tempRouteTrace = null;
        }
        // Applies padding that arrived before the map, which also re-centers on the last position.
        if (this.applyMapPaddingPending) {
            this.applyCurrentMapPadding();
        }
        // Reapplies the lock to the new map's gestures; tablet landscape is never locked here.
        this.setMapLocked(this.isLocked && !this.isTabletLandScape);
        this.updateMapType();
        this.map.setOnMapLoadedCallback(this);
    }

    /**
     * One-shot: after the first fix the my-location layer and this listener are switched off, so
     * later position updates come only from events. The camera moves here in 100 ms, faster than
     * the usual 300.
     */
    @Override
    public void onMyLocationChange(final Location location) {
        if (this.map != null && this.playServicesAvailable) {
            this.map.setMyLocationEnabled(false);
            this.map.setOnMyLocationChangeListener(null);
            this.lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            this.myLocationMarker.setVisible(true);
            this.myLocationMarker.setPosition(this.lastLatLng);
            if (!this.isDetailMap && (this.isLocked || this.isFollowing) && this.lastLatLng != null) {
                this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(this.lastLatLng, Math.max(16.0f, this.map.getCameraPosition().zoom)), 100, null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mapView.onPause();
    }

    /**
     * The fullscreen download menu item toggles download mode the same way as the download button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_map_fullscreen_download:
                if (isInDownloadMode) {
                    leaveDownloadMode();
                } else {
                    enterDownloadMode();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mapView.onResume();
        // The view must be focusable and focused to receive key events through the listener below.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
                boolean handled = true;
                // Only the key-up of BACK is handled. It is consumed only to leave
                // download mode; otherwise it passes on to the activity.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (BoltMapFragment.this.isInDownloadMode) {
                        BoltMapFragment.this.leaveDownloadMode();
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
    public void onStart() {
        super.onStart();
        // Re-enables event handling and, for live maps, replays the current trace by calling the
        // handler directly with a new event.
        this.isUpdatingTrace = true;
        if (!this.isDetailMap) {
            this.onEventMainThread(new GpsTraceChangedEvent());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here until onStart, location and trace events are ignored.
        this.isUpdatingTrace = false;
    }

    /**
     * Any touch on the map stops following and clears the fit state, then refreshes the icons.
     */
    @Override
    public void onUserInterection() {
        this.isFollowing = false;
        this.isFitToTrace = false;
        this.updateActionColors();
    }

    /**
     * Passing null just flushes a stored runnable. Each stored runnable is posted at most once,
     * and it waits in the field until the action bar exists.
     */
    public void postActionsbarRunnable(final Runnable actionsbarRunnable) {
        if (actionsbarRunnable != null) {
            this.actionsbarRunnable = actionsbarRunnable;
        }
        if (this.actions != null && this.actionsbarRunnable != null) {
            this.actions.post(this.actionsbarRunnable);
            this.actionsbarRunnable = null;
        }
    }

    /**
     * Type 0 turns off the colored mask and route and shows the light style without a legend.
     * Other types color the trace from the session's distance splits, fill the legend and switch
     * to the dark style. The trace overlay must already exist.
     */
    public void setColoredTrace(final SessionData sessionData, final ColoredTraceInfo coloredTraceInfo) {
        if (this.playServicesAvailable) {
            this.currentColoredTraceType = coloredTraceInfo.getTraceType();
            if (this.currentColoredTraceType == 0) {
                this.traceOverlay.setMaskVisible(false);
                this.traceOverlay.setRouteVisible(false);
                this.setLightStyle();
                this.setColoredTraceLegendVisible(false);
            } else {
                // The colorizer gets the split items and the number of GPS points, which lets it
                // map splits onto the trace.
                final SplitColorMapper<SplitItem> splitColorizer = new SplitColorizer(this.getActivity(), sessionData.splitTableViewModel.itemsDistance, coloredTraceInfo, sessionData.gpsTrace.size());
                this.traceOverlay.setGradient(this.getActivity(), splitColorizer);
                this.traceOverlay.setMaskVisible(true);
                this.traceOverlay.setRouteVisible(true);
                this.coloredTraceLabel.setText(coloredTraceInfo.getLabel());
                this.coloredTraceValueFrom.setText(coloredTraceInfo.getMinLabel());
                this.coloredTraceValueTo.setText(coloredTraceInfo.getMaxLabel());
                this.coloredTraceGradient.setColors(splitColorizer.getGradientColors(), coloredTraceInfo.isFixedColors());
                this.setDarkStyle();
                this.setColoredTraceLegendVisible(true);
            }
            this.updateActionColors();
        }
    }

    /**
     * Route version of the session overload, colored from the route's split items and GPS point
     * count. The legend is left unchanged while the map is locked.
     */
    public void setColoredTrace(final RouteViewModel routeViewModel, final ColoredTraceInfo coloredTraceInfo) {
        if (this.playServicesAvailable) {
            this.currentColoredTraceType = coloredTraceInfo.getTraceType();
            if (this.currentColoredTraceType == 0) {
                this.traceOverlay.setMaskVisible(false);
                this.traceOverlay.setRouteVisible(false);
                this.setLightStyle();
                if (!this.isLocked) {
                    this.setColoredTraceLegendVisible(false);
                }
            } else {
                final SplitColorMapper<RouteSplitItem> coloredTraceColorizer = new ColoredTraceColorizer(this.getActivity(), coloredTraceInfo, routeViewModel.getSplitTableViewModel().items, routeViewModel.getGpsTrace().size());
                this.traceOverlay.setGradient(this.getActivity(), coloredTraceColorizer);
                this.traceOverlay.setMaskVisible(true);
                this.traceOverlay.setRouteVisible(true);
                this.coloredTraceLabel.setText(coloredTraceInfo.getLabel());
                this.coloredTraceValueFrom.setText(coloredTraceInfo.getMinLabel());
                this.coloredTraceValueTo.setText(coloredTraceInfo.getMaxLabel());
                this.coloredTraceGradient.setColors(coloredTraceColorizer.getGradientColors(), coloredTraceInfo.isFixedColors());
                this.setDarkStyle();
                if (!this.isLocked) {
                    this.setColoredTraceLegendVisible(true);
                }
            }
        }
    }

    public void setDistMarkerVisibleWhenLocked(final boolean distMarkerVisibleWhenLocked) {
        this.distMarkerVisibleWhenLocked = distMarkerVisibleWhenLocked;
    }

    /**
     * Replaces the trace overlay's distance markers; called on the UI thread by
     * distanceMarkerHandler.
     */
    public void setDistanceMarkers(final List<LatLng> markers) {
        if (this.playServicesAvailable) {
            this.traceOverlay.setDistanceMarkers(markers);
        }
    }

    /**
     * Stores the padding and applies it now or, before the map exists, once it is ready. It then
     * locks the map except on tablet landscape.
     */
    public void setInitialMapPadding(final int currentPaddingLeft, final int currentPaddingTop, final int currentPaddingRight, final int currentPaddingBottom) {
        this.currentPaddingLeft = currentPaddingLeft;
        this.currentPaddingTop = currentPaddingTop;
        this.currentPaddingRight = currentPaddingRight;
        this.currentPaddingBottom = currentPaddingBottom;
        this.applyCurrentMapPadding();
        this.setMapLocked(!this.isTabletLandScape);
    }

    public void setIsTabletLandscape(final boolean isTabletLandScape) {
        this.isTabletLandScape = isTabletLandScape;
    }

    /**
     * Locking turns gestures off and forces following; unlocking turns gestures back on but leaves
     * following as it was.
     */
    public void setMapLocked(final boolean isLocked) {
        this.isLocked = isLocked;
        if (this.map != null) {
            this.map.getUiSettings().setAllGesturesEnabled(!isLocked);
        }
        if (isLocked) {
            this.isFollowing = true;
        }
        this.updateActionColors();
        this.updateDistanceMarkersVisibility();
    }

    /**
     * Immediate form of the delayed overload; the work still runs in a later message on the UI
     * thread.
     */
    public void setMapPadding(final int left, final int top, final int right, final int bottom, final boolean lock) {
        this.setMapPadding(left, top, right, bottom, lock, 0L);
    }

    public void setOnMapLoadedCallback(final GoogleMap.OnMapLoadedCallback mapLoadCallback) {
        this.mapLoadCallback = mapLoadCallback;
    }

    public void setPopupColoredTraceListener(final OnPopupActionListener listener) {
        if (this.playServicesAvailable) {
            this.popupColoredTrace.setListener(listener);
        }
    }

    /**
     * Before onMapReady the list, even null, is stored for later. Once the overlay exists it is
     * cleared and a non-null list replaces its points, so null just clears the route.
     */
    public void setRouteTrace(final List<LatLng> tempRouteTrace) {
        if (this.playServicesAvailable) {
            if (this.routeOverlay != null) {
                this.routeOverlay.clearDistanceMarkers();
                if (tempRouteTrace != null) {
                    this.routeOverlay.setPoints(tempRouteTrace);
                }
            } else {
                this.tempRouteTrace = tempRouteTrace;
            }
        }
    }

    public void clearRouteTrace() {
        if (this.playServicesAvailable && this.routeOverlay != null) {
            this.routeOverlay.clearDistanceMarkers();
        }
    }

    /**
     * Converts GPS records to LatLng in order. The result is dropped if the map isn't ready, since
     * setTrace needs the shadow overlay.
     */
    public void setSessionGpsTrace(final List<SessionGpsData> gpsTrace) {
        final List<LatLng> points = new ArrayList<>();
        for (final SessionGpsData sessionGpsData : gpsTrace) {
            points.add(new LatLng(sessionGpsData.getLatitude(), sessionGpsData.getLongitude()));
        }
        this.setTrace(points);
    }

    public void setShowEndMarker(final boolean endVisible) {
        this.traceOverlay.setEndVisible(endVisible);
    }

    /**
     * Replaces the whole trace and its shadow. Nothing happens before onMapReady has created the
     * overlays.
     */
    public void setTrace(final List<LatLng> points) {
        if (this.traceShadow != null && this.playServicesAvailable) {
            if (this.isShowingShadowTrace) {
                this.traceShadow.clearDistanceMarkers();
            }
            this.traceOverlay.clearDistanceMarkers();
            if (this.isShowingShadowTrace) {
                this.traceShadow.setPoints(points);
            }
            this.traceOverlay.setPoints(points);
        }
    }

    /**
     * The preview shares the shadow overlay with the trace, so setting a preview redraws the
     * shadow under the preview points.
     */
    public void setTracePreview(final List<LatLng> points) {
        if (this.traceShadow != null && this.playServicesAvailable) {
            if (this.isShowingShadowTrace) {
                this.traceShadow.clearDistanceMarkers();
            }
            this.tracePreviewOverlay.clearDistanceMarkers();
            if (this.isShowingShadowTrace) {
                this.traceShadow.setPoints(points);
            }
            this.tracePreviewOverlay.setPoints(points);
        }
    }

    /**
     * On phones the bar slides back to its resting place. On tablet landscape it moves down by
     * 110% of its height, e.g. 88 px for an 80 px bar.
     */
    public void showMapActions(final long startDelay) {
        if (!this.isTabletLandScape) {
            this.actions.animate().translationY(0.0f).setDuration(300L).setStartDelay(startDelay).setInterpolator(BoltMapFragment.adInterpolator);
        } else {
            this.actions.animate().translationY((int) (this.actions.getHeight() * 1.1)).setDuration(300L).setStartDelay(startDelay).setInterpolator(BoltMapFragment.adInterpolator);
        }
        this.isShowingMapActions = true;
    }

    /**
     * Slides the bar the opposite way and also leaves download mode, since its controls sit with
     * the map actions.
     */
    public void hideMapActions(long startDelay) {
        if (!this.isTabletLandScape) {
            this.actions.animate().translationY(this.actions.getHeight()).setDuration(300L).setStartDelay(startDelay).setInterpolator(BoltMapFragment.adInterpolator);
        } else {
            this.actions.animate().translationY((int) (-this.actions.getHeight() * 1.1)).setDuration(300L).setStartDelay(startDelay).setInterpolator(BoltMapFragment.adInterpolator);
        }
        this.isShowingMapActions = false;
        this.leaveDownloadMode();
    }

    /**
     * Posted to the main looper and fits both the route and the current marker position, so the
     * user sees where they are relative to the route.
     */
    public void fitToRouteTrace() {
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BoltMapFragment.this.playServicesAvailable) {
                    BoltMapFragment.this.fitToLatLngBounds(BoltMapFragment.this.routeOverlay.getBounds().including(BoltMapFragment.this.myLocationMarker.getPosition()), true);
                }
            }
        });
    }

    public void removeTracePreview() {
        this.tracePreviewOverlay.clearDistanceMarkers();
    }

    /**
     * Without a map the callback is never invoked.
     */
    public void snapshot(final GoogleMap.SnapshotReadyCallback snapshotReadyCallback) {
        if (this.map != null) {
            this.map.snapshot(snapshotReadyCallback);
        }
    }

    /**
     * ButterKnife binds this click handler to a view id in the download controls when onCreateView
     * calls ButterKnife.bind.
     */
    @OnClick({ 2131755680 })
    public void onDownloadCancleClicked() {
        leaveDownloadMode();
    }

    /**
     * ButterKnife binds this to the download start view, which the download camera listener
     * enables and disables.
     */
    @OnClick({ 2131755681 })
    public void onDownloadStartClicked() {
        startDownload();
    }

    /**
     * Only one download service runs at a time. The visible region is turned into top-left and
     * bottom-right corners, passed to the service together with the stored map type, and download
     * mode is left.
     */
    public void startDownload() {
        if (map != null) {
            if (PackageUtil.isServiceRunning(getActivity(), MapTileDownloadService.class)) {
                Toast.makeText(getActivity(), R.string.map_tile_downloader_already_running, Toast.LENGTH_SHORT).show();
            } else {
                final LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
                final GpsCoordinate topLeft = new GpsCoordinate();
                final GpsCoordinate bottomRight = new GpsCoordinate();
                MapTileUtils.boundsToCoordinates(latLngBounds, topLeft, bottomRight);
                final Intent intent = new Intent(getActivity(), MapTileDownloadService.class);
                intent.putExtra("bottomRightLat", bottomRight.getLatitude());
                intent.putExtra("bottomRightLon", bottomRight.getLongitude());
                intent.putExtra("topLeftLat", topLeft.getLatitude());
                intent.putExtra("topLeftLon", topLeft.getLongitude());
                intent.putExtra("mapType", DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().selectedMapType
                	.get());
                getActivity().startService(intent);
                leaveDownloadMode();
            }
        }
    }

    /**
     * Switches to framing mode. The camera is leveled, a non-OSM map is replaced by OpenCycleMap,
     * only pan and zoom stay enabled, and the control rows and window swap in.
     */
    public void enterDownloadMode() {
        if (map != null && !isInDownloadMode) {
            isInDownloadMode = true;
            // Bearing and tilt go to 0 so the visible region used for the download is a north-up
            // rectangle.
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(map.getCameraPosition()).bearing(0.0f).tilt(0.0f).build());
            final int selectedMapType = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().selectedMapType.get();
            // Any provider other than the two OSM ones is replaced by OpenCycleMap, both in the
            // popup selection and in the stored setting, so the service receives an OSM map type.
            if (selectedMapType != AppConstants.MapProvider.OSM_MAPNIK.getId()) {
                if (selectedMapType != AppConstants.MapProvider.OSM_OPENCYCLEMAP.getId()) {
                    popupMapType.selectItem(popupMapType.indexOf(AppConstants.MapProvider.OSM_OPENCYCLEMAP));
                    DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().selectedMapType.set(AppConstants.MapProvider.OSM_OPENCYCLEMAP.getId());
                    updateMapType();
                }
            }
            map.animateCamera(cameraUpdate);
            map.getUiSettings().setAllGesturesEnabled(false);
            map.getUiSettings().setScrollGesturesEnabled(true);
            map.getUiSettings().setZoomGesturesEnabled(true);
            viewDownloadMapControlsContainer.setVisibility(View.VISIBLE);
            viewMapControlActionsContainer.setVisibility(View.GONE);
            viewDownloadMapWindow.show(300L);
            // With the dashboard visible, top padding becomes bottom padding plus dashboard
            // height, e.g. 16 + 200 = 216 px.
            if (dashboard != null && dashboard.getVisibility() == View.VISIBLE) {
                viewDownloadMapControlsContainer.setPadding(viewDownloadMapControlsContainer.getPaddingLeft(),
                	viewDownloadMapControlsContainer.getPaddingBottom() + dashboard.getHeight(),
            		viewDownloadMapControlsContainer.getPaddingRight(),
            		viewDownloadMapControlsContainer.getPaddingBottom());
            }
            // On tablet landscape, left padding becomes right padding plus the root view's width,
            // and the session control is hidden.
            if (isTabletLandScape) {
                if (boltRoot != null) {
                    viewDownloadMapControlsContainer.setPadding(viewDownloadMapControlsContainer.getPaddingRight() + boltRoot.getWidth(),
                            viewDownloadMapControlsContainer.getPaddingTop(),
                            viewDownloadMapControlsContainer.getPaddingRight(),
                            viewDownloadMapControlsContainer.getPaddingBottom());
                }
                if (sessionControl != null) {
                    sessionControl.setVisibility(View.INVISIBLE);
                }
            }
            // Installs the download listener and runs it once at the current zoom, so the start
            // button and the size estimate are correct before the first camera move.
            map.setOnCameraChangeListener(mapDownloadCameraChangeListener);
            mapDownloadCameraChangeListener.onCameraChange(map.getCameraPosition());
        }
    }

    /**
     * Estimates the download size of the visible region. The value is divided by 1024 for the
     * megabyte label, so 3500 shows 3 and 800 shows "< 1", since integer division truncates.
     */
    protected void updateMapSize() {
        if (map != null && getActivity() != null) {
            final LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
            final GpsCoordinate topLeft = new GpsCoordinate();
            final GpsCoordinate bottomRight = new GpsCoordinate();
            MapTileUtils.boundsToCoordinates(latLngBounds, topLeft, bottomRight);
            final int estimateDownloadSize = MapTileUtils.estimateDownloadSize(topLeft, bottomRight, null);
            textViewDownloadInfo.setText(this.getString(R.string.estimated_size) + ": " + (estimateDownloadSize / 1024 > 0 ? (estimateDownloadSize / 1024) : "< 1") + " " + this.getString(R.string.megabytes_short));
        }
    }

}
