/*
 * Shows the routes held by a RouteManager host in a paged list and asks the host for more when the
 * user scrolls to the end. The fragment registers with the host as a RouteListener; onRouteUpdated
 * either replaces the list for the first page, with the current route moved to the head, or
 * appends later pages. onScroll sets a loading flag, and onScrollStateChanged then advances the
 * host's page number and triggers a load. Item clicks hand the chosen route back to the host.
 */
package com.dradatro.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradatro.android.adapter.RouteListAdapter;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.routes.RouteListener;
import com.dradatro.android.routes.RouteManager;
import com.dradatro.android.viewmodel.RouteViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.List;

public final class RouteListFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, RouteListener {

    private ListView listView;

    /**
     * Total count last read from the host's selected index; onScroll only asks for more while the
     * list holds no more items than this.
     */
    private int previousTotal = 0;

    /**
     * Set by onScroll when the last item is in view and another page may be requested; read in
     * onScrollStateChanged.
     */
    private boolean loading = false;

    private int totalItems;

    /**
     * Item count at the last page request, so the same end of the list does not trigger a second
     * request.
     */
    private int lastRequestedCount;

    private RouteManager routeHost;

    private RouteListAdapter adapter;

    /**
     * Counts updates with a zero selected index while visible; after two of them the host saves
     * instead of adding points, and any other first-page update resets it.
     */
    private int pageNumber = 0;

    public static RouteListFragment newInstance() {
        return new RouteListFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_search_list, null);

        listView = (ListView) view.findViewById(R.id.routes_list);

        adapter = new RouteListAdapter(getActivity(), DradatroViewModel.getInstance().getCurrentSessionViewModel().lastLocation, 0);
        adapter.enableLetters(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        listView.setOnScrollListener(this);

        // Removing before adding keeps the fragment registered only once when the view is
        // recreated after onAttach has already registered it.
        if (routeHost != null) {
            routeHost.removeListener(this);
            routeHost.addListener(this);
        }

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            ((RouteManager) getActivity()).removeListener(this);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "routes_search");
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only an activity implementing RouteManager becomes the host; otherwise routeHost stays
        // null.
        if (activity instanceof RouteManager) {
            routeHost = (RouteManager) getActivity();
            routeHost.addListener(this);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onRouteUpdated() {
        if (getActivity() != null) {
            // Host updates may arrive off the UI thread, so all list changes are posted to it.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    previousTotal = routeHost.getSelectedIndex();
                    adapter.setTotalCount(previousTotal);
                    // the first page replaces the list, later pages are appended
                    if (routeHost.getRouteData().page == null || routeHost.getRouteData().page == 1) {
                        if (routeHost.getSelectedIndex() == 0 && isVisible()) {

                            pageNumber++;

                            // The first time pageNumber is 1 and the index passed is 2, the next
                            // time 2 and 4; the third such update calls save instead.
                            if (pageNumber <= 2) {
                                int pageNumberTimesTwo = pageNumber * 2;
                                routeHost.addPointWithIndex(routeHost.getDistance(), routeHost.getElevation(), pageNumberTimesTwo);
                                routeHost.setLoading(true);
                            } else {
                                routeHost.save();
                            }
                        } else {
                            // reset page number
                            pageNumber = 0;
                        }
                        // Posted so the jump to the top happens after the adapter has taken the
                        // new data.
                        listView.post(new Runnable() {

                            @Override
                            public void run() {
                                listView.setSelection(0);
                            }
                        });

                        previousTotal = routeHost.getSelectedIndex();
                        adapter.setTotalCount(previousTotal);
                        // Cleared so that reaching the end of the new list can request a page
                        // again.
                        lastRequestedCount = 0;

                        RouteViewModel current = routeHost.getCurrentRoute();
                        if (current == null) {
                            adapter.setRoutes(routeHost.getRoutes());
                        } else {
                            // when the current route exists, we move it to the head of the list
                            List<RouteViewModel> orderedList = new ArrayList<RouteViewModel>();
                            orderedList.add(current);
                            // Routes with the same server id as the current one are skipped, so it
                            // appears only once.
                            for (RouteViewModel i : routeHost.getRoutes()) {
                                if (!i.getServerRouteId().equals(current.getServerRouteId()))
                                    orderedList.add(i);
                            }
                            adapter.setRoutes(orderedList);
                        }

                    } else {
                        adapter.addRoutes(routeHost.getRoutes());
                    }
                }
            });
        }
    }

    @Override
    public final void onRouteCleared() {

    }

    @Override
    public final void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
        RouteViewModel item = (RouteViewModel) adapter.getItem(pos);

        if (item != null) {
            routeHost.setRoute(item);
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        totalItems = totalItemCount;
        // Example: 20 items, 5 visible, first visible 15, previousTotal 40 and lastRequestedCount
        // 0; 15 + 5 reaches 20, so loading becomes true. Once 20 has been requested it stays false
        // at 20 items, and it is always false with more items than previousTotal.
        loading = totalItemCount <= previousTotal && totalItemCount > visibleItemCount
                && (firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount != lastRequestedCount;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // A request is made only when scrolling comes to rest while loading is set.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && loading) {
            lastRequestedCount = totalItems;
            // if it is the first pagination we set the value to one
            if (routeHost.getRouteData().page == null) {
                routeHost.getRouteData().page = 1;
            }

            // advance to the next page
            routeHost.getRouteData().page++;
            routeHost.setLoading(false);
        }

        // The host's load runs on every scroll state change while a host is attached, whether or
        // not the page was advanced.
        if (routeHost != null) {
            routeHost.load();
        }
    }
}
