/*
 * Shows one of three route lists from the content provider in a grid: completed, created or
 * flagged, chosen by the "type" argument, with an empty-state panel when there are no rows.
 * onCreateView fixes the reference location, sets up the grid and adds the matching
 * EmptyStateFragment; onActivityCreated starts a CursorLoader whose query onCreateLoader builds
 * from the type, and onLoadFinished turns the cursor into route view models and switches between
 * the grid and the empty panel. Grid taps pass the row id to a RouteClickListener, taken from the
 * activity or, when it implements the interface, the parent fragment.
 */
package com.dradatro.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dradatro.android.adapter.RouteListAdapter;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.ui.fragments.PageChangeListener;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.contentProvider.CursorContentValuesHelper;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.fragments.bolt.EmptyStateFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.WeatherCache;

public final class RouteTabFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, PageChangeListener {

    public interface RouteClickListener {
        void onRouteClick(long routeId);
    }

    private GridView gridView;

    private RouteListAdapter adapter;

    private View emptyView;

    private RouteClickListener callback;

    /**
     * Reference position captured in onCreateView; onCreateLoader builds the distance sort from
     * it, so it must be set before the loader is created.
     */
    private double longitude;

    private double latitude;

    /**
     * Opens the routes portal in a browser. Types 1 and 2 add campaign parameters naming the type
     * and whether the app is the pro or lite package; any other type opens the plain address.
     */
    private final View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_VIEW);

            String utmCampaignParams = null;
            switch (getArguments().getInt("type")) {
                case 1:
                    utmCampaignParams = "create_route";
                    break;
                case 2:
                    utmCampaignParams = "flag_route";
                    break;
            }

            Uri uri;
            if (utmCampaignParams == null) {
                uri = Uri.parse("https://www.routes-portal.example");
            } else {
                String utmSource;
                if ("com.dradatro.android.pro2".equals(getActivity().getApplicationContext().getPackageName())) {
                    utmSource = "dradatro_pro";
                } else {
                    utmSource = "dradatro_lite";
                }
                uri = Uri.parse("https://www.routes-portal.example" +
                        "?utm_source=" + utmSource +
                        "&utm_medium=android" +
                        "&utm_campaign=routes" +
                        "&utm_content=" + utmCampaignParams);
            }
            i.setData(uri);
            startActivity(i);
        }
    };

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Every load result replaces the whole adapter contents.
        adapter.setRoutes(CursorContentValuesHelper.readRouteViewModelList(cursor));

        // With no rows, the empty-state panel is shown in place of the grid.
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 0 is completed, 1 created and 2 flagged; the same value is also used as the loader id.
     */
    public static RouteTabFragment newInstance(int type) {
        RouteTabFragment fragment = new RouteTabFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is only a fallback; onActivityCreated replaces it with the parent fragment
        // when that implements RouteClickListener.
        if (activity instanceof RouteClickListener) {
            callback = (RouteClickListener) activity;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_routes_list, container, false);

        // Without a known position, one is built from the coordinates kept in the weather cache
        // and stored in the session view model, so later reads there find a location.
        if (DradatroViewModel.getInstance().getCurrentSessionViewModel().lastLocation == null) {
            WeatherCache wc = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().getWeatherCache();
            DradatroViewModel.getInstance().getCurrentSessionViewModel().lastLocation = new Location("");
            DradatroViewModel.getInstance().getCurrentSessionViewModel().lastLocation.setLatitude(wc.getLatitude());
            DradatroViewModel.getInstance().getCurrentSessionViewModel().lastLocation.setLongitude(wc.getLongitude());
        }

        latitude = DradatroViewModel.getInstance().getCurrentSessionViewModel().lastLocation.getLatitude();
        longitude = DradatroViewModel.getInstance().getCurrentSessionViewModel().lastLocation.getLongitude();

        gridView = (GridView) view.findViewById(R.id.fragment_routes_list_list);
        // The adapter receives the same location that the sort order is built from.
        adapter = new RouteListAdapter(getActivity(), DradatroViewModel.getInstance().getCurrentSessionViewModel().lastLocation, 0);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        emptyView = view.findViewById(R.id.fragment_routes_list_empty_fragment);
        EmptyStateFragment fragment = null;

        // Each type gets its own empty-state texts, icon and button action.
        switch (getArguments().getInt("type")) {
            case 0:
                fragment =
                        EmptyStateFragment.newInstance(
                                R.string.routes_empty_completed_routes_list,
                                R.string.routes_empty_completed_description,
                                R.drawable.ic_checkmark_big,
                                EmptyStateFragment.ButtonAction.ROUTE_SEARCH);
                break;
            case 1:
                fragment =
                        EmptyStateFragment.newInstance(
                                R.string.routes_empty_created_routes_list,
                                R.string.routes_empty_created_description,
                                R.drawable.ic_pencil_big,
                                EmptyStateFragment.ButtonAction.VISIT_DRADATRO);
                break;
            case 2:
                fragment =
                        EmptyStateFragment.newInstance(
                                R.string.routes_empty_flagged_routes_list,
                                R.string.routes_empty_flagged_description,
                                R.drawable.ic_flag_big,
                                EmptyStateFragment.ButtonAction.ROUTE_SEARCH);
                break;
        }

        android.support.v4.app.FragmentManager manager = getChildFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();

        // After recreation the child fragment manager already holds the restored empty-state
        // fragment, so it is only added when missing.
        if (manager.findFragmentById(R.id.fragment_routes_list_empty_fragment) == null) {
            transaction.add(R.id.fragment_routes_list_empty_fragment, fragment);
        }
        transaction.commit();

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader id is the type, so each tab keeps its own loader; registerForContextMenu
        // needs the grid created in onCreateView.
        getLoaderManager().initLoader(getArguments().getInt("type"), null, this);
        registerForContextMenu(gridView);

        // A parent fragment implementing RouteClickListener takes precedence over the activity set
        // in onAttach.
        if (getParentFragment() != null && getParentFragment() instanceof RouteClickListener) {
            callback = (RouteClickListener) getParentFragment();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes cells that are already shown when the screen comes back.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String sortOrder = null;
        Uri myUri = DradatroContentProvider.routesUri;

        // The second selection argument "1" fills the flag column added by the switch below, so
        // the query keeps the current user's rows where that flag equals 1.
        String selection = "userId=? AND ";
        String[] selectionArgs =
                new String[] { String.valueOf(DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get()), "1" };

        switch (getArguments().getInt("type")) {
            case 0:
                selection += "isUsed=?";
                // Sorts by squared distance between the reference point and the route's first
                // point, nearest first; for latitude 10 and firstLatitude 12 the first term is
                // (10-12)*(10-12) = 4. The square root is skipped because only the order matters.
                sortOrder =
                        "(" + latitude + "-firstLatitude)*(" + latitude + "-firstLatitude)" +
                                "+(" + longitude + "-firstLongitude)*(" + longitude + "-firstLongitude)";
                break;
            case 1:
                selection += "isOwned=?";
                sortOrder =
                        "(" + latitude + "-firstLatitude)*(" + latitude + "-firstLatitude)" +
                                "+(" + longitude + "-firstLongitude)*(" + longitude + "-firstLongitude)";
                break;
            case 2:
                selection += "isBookmarked=?";
                // Flagged routes are ordered by the bookmarkedAt column instead of by distance.
                sortOrder = "bookmarkedAt";
                break;
        }

        return new CursorLoader(getActivity(), myUri, null, selection, selectionArgs, sortOrder);
    }

    @Override
    public final void onLoaderReset(Loader loader) {

    }

    /**
     * The adapter's row id is passed on as the route id.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        if (callback != null) {
            callback.onRouteClick(id);
        }
    }

    /**
     * Reports the screen view when this tab's page is selected, with a name matching its type.
     */
    @Override
    public final void onPageSelected() {
        switch (getArguments().getInt("type")) {
            case 0:
                TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "routes_completed");
                break;
            case 1:
                TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "routes_created");
                break;
            case 2:
                TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "routes_flagged");
                break;
        }
    }

    @Override
    public void onPageOffsetChanged(int position, float positionOffset) {

    }
}
