/*
 * Lists the stored routes for the user to pick one for the session. The routes are read once per
 * view creation from the provider, sorted by routeName, and converted into RouteViewModel objects.
 * The ArrayAdapter shows each route through its toString(). A tap hands the chosen route object
 * itself to RoutesCallbacks.onRouteSelected.
 */
package com.dradatro.android.fragments.sessionsetup;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dradatro.android.common.navigation.BaseFragmentCallbacks;
import com.dradatro.android.common.navigation.CallbackFragment;
import com.dradatro.android.contentProvider.CursorContentValuesHelper;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.RouteViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored routes to ride along; a tap reports the route to the callbacks.
 */
public class SessionSetupRoutesFragment extends CallbackFragment<SessionSetupRoutesFragment.RoutesCallbacks> {

    /**
     * The host implements this to receive the chosen route.
     */
    public interface RoutesCallbacks extends BaseFragmentCallbacks {
        void onRouteSelected(RouteViewModel routeViewModel);
    }

    public static SessionSetupRoutesFragment newInstance() {
        return new SessionSetupRoutesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_setup_routes, container, false);
        ListView list = (ListView) view.findViewById(R.id.fragment_session_setup_routes_list);
        // Final so the click listener reads the same list the adapter shows, keeping positions in
        // step.
        final List<RouteViewModel> routes = loadRoutes();
        list.setEmptyView(view.findViewById(R.id.fragment_session_setup_routes_empty));
        // ArrayAdapter writes each RouteViewModel's toString() into the row's text view.
        list.setAdapter(new ArrayAdapter<RouteViewModel>(getActivity(), android.R.layout.simple_list_item_1, routes));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // With no host attached, the selection is ignored.
                if (getCallbacks() != null) {
                    getCallbacks().onRouteSelected(routes.get(position));
                }
            }
        });
        return view;
    }

    private List<RouteViewModel> loadRoutes() {
        // When no routes URI is set, an empty list is returned and the empty view shows.
        if (DradatroContentProvider.routesUri == null) {
            return new ArrayList<RouteViewModel>();
        }
        // A null projection asks for every column of the routes table.
        Cursor cursor = getActivity().getContentResolver().query(DradatroContentProvider.routesUri, null, null, null, "routeName");
        // The finally block closes the cursor even when reading it throws. The cursor is passed on
        // possibly null.
        try {
            return CursorContentValuesHelper.readRouteViewModelList(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.session_setup_select_route;
    }
}
