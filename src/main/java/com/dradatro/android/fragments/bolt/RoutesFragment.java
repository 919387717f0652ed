/*
 * Hosts the route tabs in a pager, picks the starting tab from route counts in the session
 * database, and opens route details or a route search from clicks and the menu. Tab selection is
 * passed on to the current page fragment when it implements PageChangeListener, both on swipes and
 * once for the first page shown. The refresh menu item starts a route sync, showing the activity's
 * menu item while the sync runs and hiding it when the request succeeds or fails. A route click
 * looks up the route's server id locally before it opens the detail screen, which is also told the
 * tab the click came from.
 */
package com.dradatro.android.fragments.bolt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.activities.RouteSearchActivity;
import com.dradatro.android.activities.bolt.RouteDetailActivity;
import com.dradatro.android.adapter.pager.TabPagerAdapter;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.ui.drawer.DrawerActivity;
import com.dradatro.android.common.ui.fragments.PageChangeListener;
import com.dradatro.android.common.ui.view.PagerSlidingTabStrip;
import com.dradatro.android.common.ui.view.DradatroViewPager;
import com.dradatro.android.common.util.ToolbarHelper;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.fragments.RouteTabFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.async.RouteSyncCallback;
import com.dradatro.android.util.async.RouteSyncUtils;
import com.dradatro.android.webservice.Webservice;

public class RoutesFragment extends BaseFragment implements BackPressedListener, RouteTabFragment.RouteClickListener {

  private DradatroViewPager viewPager;
  private PagerSlidingTabStrip tabs;
  private TabPagerAdapter routesPagerAdapter;

  public static RoutesFragment newInstance() {
    return new RoutesFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    // The adapter is built once per fragment instance and reused by each new view; it uses the
    // child fragment manager, so the page fragments belong to this fragment.
    routesPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
    View mainView = layoutInflater.inflate(R.layout.fragment_routes, container, false);

    viewPager = (DradatroViewPager) mainView.findViewById(R.id.fragment_routes_pager);
    tabs = (PagerSlidingTabStrip) mainView.findViewById(R.id.fragment_routes_tabs);

    // Pages within two of the current one stay alive, so pages 0 to 2, the ones chosen between
    // below, are all kept while swiping.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(routesPagerAdapter);

    tabs.setViewPager(viewPager);

    final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Finds the live page fragment by the adapter's item id through the child fragment
        // manager; pages that do not implement PageChangeListener are ignored.
        Fragment f = viewPager.getFragmentAt(getChildFragmentManager(), routesPagerAdapter.getItemId(position));
        if (f instanceof PageChangeListener)
          ((PageChangeListener) f).onPageSelected();
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    };

    // A page that is current from the start is never swiped to, so this posted call reports it on
    // a later main-thread pass, using whichever page is current by then.
    tabs.post(new Runnable() {
      @Override
      public void run() {
        listener.onPageSelected(viewPager.getCurrentItem());
      }
    });
    tabs.pageChangeListener = listener;

    if (getActivity() instanceof DrawerActivity)
      ToolbarHelper.showDrawerIndicator((DrawerActivity) getActivity());

    return mainView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    FragmentActivity fragmentActivity = getActivity();
    // Flagged routes take priority: with at least one flagged route, tab 0 opens. Otherwise
    // created routes pick tab 1 and then completed routes pick tab 2. For example, 0 flagged, 0
    // created and 3 completed opens tab 2, and with no routes at all tab 0 is used.
    if (SessionDatabase.getInstance(fragmentActivity).getFlaggedRouteCount() <= 0) {
      if (SessionDatabase.getInstance(fragmentActivity).getCreatedRouteCount() > 0) {
        viewPager.setCurrentItem(1);
        return;
      }
      if (SessionDatabase.getInstance(fragmentActivity).getCompletedRouteCount() > 0) {
        viewPager.setCurrentItem(2);
        return;
      }
    }
    viewPager.setCurrentItem(0);

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_routes, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case R.id.menu_routes_search:
        startActivity(new Intent(getActivity(), RouteSearchActivity.class));
        break;
      case R.id.menu_routes_refresh:
        startRouteSync();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRouteClick(long routeId) {
    FragmentActivity fragmentActivity = getActivity();
    // The click can arrive while the fragment is detached, and then getActivity is null and
    // nothing is opened.
    if (fragmentActivity != null) {
      String routeServerId = SessionDatabase.getInstance(fragmentActivity).getRouteServerId(routeId);
      startDetailActivity(routeServerId, routeId);
    }

  }

  private void startDetailActivity(String routeServerId, long routeId) {
    Intent intent = new Intent(getActivity(), RouteDetailActivity.class);
    intent.putExtra("RouteDetailActivity:routeServerId", routeServerId);
    intent.putExtra("RouteDetailActivity:routeId", routeId);

    // The current tab index maps to the label sent as started_from: 0 Flagged, 1 Created, 2
    // Completed, and the default for anything else.
    String startedFrom = "No Route Selected";
    if (viewPager.getCurrentItem() == 1)
      startedFrom = "Created";
    else if (viewPager.getCurrentItem() == 0)
      startedFrom = "Flagged";
    else if (viewPager.getCurrentItem() == 2)
      startedFrom = "Completed";

    intent.putExtra("started_from", startedFrom);
    startActivity(intent);
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  private void startRouteSync() {
    ((BaseActivity) getActivity()).showMenuItem();
    // This cast assumes the host is a BaseActivity, unlike the callbacks below, which check first.
    Webservice.syncRoutes(RouteSyncUtils.getRouteSyncIdentifier(), new RouteSyncCallback(getActivity()) {
      @Override
      protected boolean shouldLoadTraces() {
        return false;
      }

      @Override
      protected void onPostSuccess(int requestId, Object data) {
        // The reply can come after the fragment has left its activity, so the null and type checks
        // guard resetting the menu item.
        if (RoutesFragment.this.getActivity() != null && RoutesFragment.this.getActivity() instanceof BaseActivity)
          ((BaseActivity) RoutesFragment.this.getActivity()).hideMenuItem();
      }

      @Override
      protected void onPostError(int requestId, Exception error, String errorMessage) {
        if (RoutesFragment.this.getActivity() != null && RoutesFragment.this.getActivity() instanceof BaseActivity)
          ((BaseActivity) RoutesFragment.this.getActivity()).hideMenuItem();
      }
    });
  }
}
