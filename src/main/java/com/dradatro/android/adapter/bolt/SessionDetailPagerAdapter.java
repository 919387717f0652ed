/*
 * Supplies the pages of a session-detail ViewPager from an ordered list of tab entries, each
 * pairing a fragment with its tab-strip icon. The constructor always starts the list with the map
 * and additional-info tabs. Unless the session comes from a local JSON file, it then adds graph,
 * gradient and cadence tabs, and it always evaluates the heart-rate tab. The update and add/remove
 * methods later edit that list in place. getItemPosition and getItemId let the pager keep, move or
 * drop existing pages on notifyDataSetChanged, and getItem writes the current session id into each
 * fragment's arguments as it hands the fragment out.
 */
package com.dradatro.android.adapter.bolt;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.view.PagerSlidingTabStrip;
import com.dradatro.android.fragments.SessionDetailGradientFragment;
import com.dradatro.android.fragments.bolt.GoProFragment;
import com.dradatro.android.fragments.bolt.SessionDetailAdditionalInfoFragment;
import com.dradatro.android.fragments.bolt.SessionDetailBuyHeartRateFragment;
import com.dradatro.android.fragments.bolt.SessionDetailBuySpeedAndCadenceFragment;
import com.dradatro.android.fragments.bolt.SessionDetailCadenceRateFragment;
import com.dradatro.android.fragments.bolt.SessionDetailGraphsFragment;
import com.dradatro.android.fragments.bolt.SessionDetailHeartrateFragment;
import com.dradatro.android.fragments.bolt.SessionDetailMainFragment;
import com.dradatro.android.fragments.bolt.SessionDetailPaceTableFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.upsell.ProFeature;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.List;

public final class SessionDetailPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabIconProvider {

	private final Context context;
	/**
	 * Display order of the pages, so index i is pager position i. Only tabs added after the first
	 * two are ever removed, so map and additional info stay at 0 and 1.
	 */
	List<TabItem> tabs = new ArrayList<TabItem>();

	private TabItem gradientTab;
	private TabItem heartRateTab;
	private TabItem cadenceTab;
	private TabItem graphsTab;
	private TabItem paceTableTab;

	private int sessionId;

	/**
	 * Last actual value applied by updateHeartRateTab; null until the first call, which forces
	 * that call to build a tab.
	 */
	private Boolean heartRateEnabled = null;
	/**
	 * Last actual value applied by updateCadenceTab; it stays null while the cadence feature is
	 * unavailable.
	 */
	private Boolean cadenceEnabled;

	/**
	 * Keeps addGraphTabs from inserting the graphs and pace-table tabs a second time.
	 */
	private boolean graphTabsAdded;

	public SessionDetailPagerAdapter(Context context, FragmentManager fm, boolean loadFromLocalJsonFile, boolean actualHeartRateTabStatus, boolean actualSessionDetailGraphsTabStatus, boolean actualCadenceTabStatus, boolean actualGradientTabStatus) {
		super(fm);
		this.context = context.getApplicationContext();

		tabs.add(new TabItem(new SessionDetailMainFragment(), R.drawable.ic_tab_map));
		tabs.add(new TabItem(new SessionDetailAdditionalInfoFragment(), R.drawable.ic_tab_picture));

		// Graph, gradient and cadence tabs are added only for sessions not loaded from a local
		// JSON file, while the heart-rate tab is evaluated in both cases.
		if(!loadFromLocalJsonFile) {

			// Graphs go in first, and gradient goes in before cadence and heart rate exist, so it
			// is appended. With every flag set and all features available, the order is map, info,
			// graphs, pace table, gradient, cadence, then heart rate if one is shown.
			if (actualSessionDetailGraphsTabStatus) {
				addGraphTabs();
			}
			if (actualGradientTabStatus) {
				addGradientTab();
			}
			updateCadenceTab(actualCadenceTabStatus);
		}

		updateHeartRateTab(actualHeartRateTabStatus);
		if(!loadFromLocalJsonFile) {
			updateCadenceTab(actualCadenceTabStatus);
		}
	}

	/**
	 * Rebuilds the heart-rate tab only on the first call or when actual differs from the last
	 * applied value, and returns whether it did. It does not call notifyDataSetChanged. A rebuilt
	 * tab is removed and appended again, so it moves to the last position.
	 */
	public boolean updateHeartRateTab(boolean actual) {
		if (heartRateEnabled == null || actual != heartRateEnabled){
			DradatroConfiguration projectConfiguration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
			boolean heartRateUnlocked = projectConfiguration.isHeartRateFeatureUnlocked();
			// Whether a heart-rate device was ever connected decides between the purchase page and
			// the alternative: no tab when the feature is unlocked, or the upsell page when it is
			// locked.
			boolean wasAnyDeviceConnected = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().wasAnyDeviceConnected.get();
			// Unlocked: the chart page is shown when actual is true. When actual is false, the buy
			// page is shown if no device was ever connected, and otherwise there is no tab at all
			// because heartRateTab becomes null.
			if (heartRateUnlocked){
				if (heartRateTab != null) tabs.remove(heartRateTab);
				if (actual)
					heartRateTab = new TabItem(new SessionDetailHeartrateFragment(), R.drawable.ic_tab_heartrate_chart);
				else if (!wasAnyDeviceConnected)
					heartRateTab = new TabItem(new SessionDetailBuyHeartRateFragment(), R.drawable.ic_tab_heartrate_chart);
				else
					heartRateTab = null;
				if (heartRateTab != null) tabs.add(heartRateTab);
				// Recording actual makes a repeated call with the same value return false.
				heartRateEnabled = actual;
				return true;
			}
			else if (!wasAnyDeviceConnected){
				if (heartRateTab != null) tabs.remove(heartRateTab);
				heartRateTab = new TabItem(new SessionDetailBuyHeartRateFragment(), R.drawable.ic_tab_heartrate_chart);
				if (heartRateTab != null) tabs.add(heartRateTab);
				heartRateEnabled = actual;
				return true;
			}
			else {
				// Locked but a device has been connected: the pro upsell for heart-rate
				// measurement replaces the tab.
				if (heartRateTab != null) tabs.remove(heartRateTab);
				heartRateTab = new TabItem(GoProFragment.newInstance(false, false, true, true, ProFeature.hrMeasurement, "session_detail_heartrate", ProFeature.hrMeasurement), R.drawable.ic_tab_heartrate_chart);
				if (heartRateTab != null) tabs.add(heartRateTab);
				heartRateEnabled = actual;
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes the same choice as updateHeartRateTab, based on the speed/cadence sensor history. It
	 * acts only when the cadence feature is available. Otherwise it returns false without
	 * recording actual, so a later call is judged afresh.
	 */
	public boolean updateCadenceTab(boolean actual) {
		DradatroConfiguration projectConfiguration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
		if ((cadenceEnabled == null || actual != cadenceEnabled) && projectConfiguration.isCadenceFeatureAvailable()) {
			boolean cadenceUnlocked = projectConfiguration.isCadenceFeatureUnlocked();
			boolean wasAnyDeviceConnected = DradatroViewModel.getInstance().getSettingsViewModel().getSpeedCadenceBluetoothConnectivitySettings().wasAnyDeviceConnected.get();
			if (cadenceUnlocked) {
				if (cadenceTab != null) tabs.remove(cadenceTab);
				if (actual)
					cadenceTab = new TabItem(new SessionDetailCadenceRateFragment(), R.drawable.ic_values_cadence);
				else if (!wasAnyDeviceConnected)
					cadenceTab = new TabItem(new SessionDetailBuySpeedAndCadenceFragment(), R.drawable.ic_values_cadence);
				else
					cadenceTab = null;
				if (cadenceTab != null) tabs.add(cadenceTab);
				cadenceEnabled = actual;
			} else if (!wasAnyDeviceConnected) {
				if (cadenceTab != null) tabs.remove(cadenceTab);
				cadenceTab = new TabItem(new SessionDetailBuySpeedAndCadenceFragment(), R.drawable.ic_values_cadence);
				if (cadenceTab != null) tabs.add(cadenceTab);
				cadenceEnabled = actual;
			}else{
				if (cadenceTab != null) tabs.remove(cadenceTab);
				cadenceTab = new TabItem(GoProFragment.newInstance(false, false, true, ProFeature.cadence, "session_detail_heartrate", ProFeature.cadence), R.drawable.ic_values_cadence);
				if (cadenceTab != null) tabs.add(cadenceTab);
				cadenceEnabled = actual;
			}
			return true;
		}
		return false;
	}

	/**
	 * Removes any existing gradient tab first so repeated calls do not duplicate it. If the
	 * feature is available, it re-adds the real gradient page when unlocked and the upsell page
	 * otherwise.
	 */
	public void addGradientTab() {
		DradatroConfiguration projectConfiguration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
		boolean isGradientUnlocked = projectConfiguration.isGradientFeatureUnlocked();
		if (gradientTab != null) tabs.remove(gradientTab);
		if (projectConfiguration.isGradientFeatureAvailable()) {
			if (isGradientUnlocked) {
				gradientTab = new TabItem(new SessionDetailGradientFragment(), R.drawable.ic_grade);
			} else {
				gradientTab = new TabItem(GoProFragment.newInstance(false, false, true, ProFeature.gradient, "session_detail_heartrate", ProFeature.gradient), R.drawable.ic_grade);
			}
			// indexOf gives -1 for a null or absent tab, so gradient goes before heart rate if
			// present, else before cadence, else to the end. Example: with [map, info, graphs,
			// pace, heart rate], heart rate is at 4, so gradient is inserted at 4 and heart rate
			// shifts to 5.
			int indexOfHeartrateTab = tabs.indexOf(heartRateTab);
			int indexOfCadenceTab = tabs.indexOf(cadenceTab);
			if (indexOfHeartrateTab > 0) {
				tabs.add(indexOfHeartrateTab, gradientTab);
				notifyDataSetChanged();
			} else if (indexOfCadenceTab > 0) {
				tabs.add(indexOfCadenceTab, gradientTab);
				notifyDataSetChanged();
			} else {
				tabs.add(gradientTab);
			}
		}
	}

	/**
	 * Unlike removeGraphTabs, this does not call notifyDataSetChanged.
	 */
	public void removeGradientTab() {
		if (gradientTab != null)
			tabs.remove(gradientTab);
	}

	/**
	 * @return <code>true</code> if graph tabs were added, <code>false</code> if they already exist
	 */
	public boolean addGraphTabs() {
		if (!graphTabsAdded) {
			graphsTab = new TabItem(new SessionDetailGraphsFragment(), R.drawable.ic_tab_charting);
			paceTableTab = new TabItem(new SessionDetailPaceTableFragment(), R.drawable.ic_tab_pace_table);

			// Clamping to the list size puts graphs right after the first two tabs and the pace
			// table right after graphs. With the constructor's two tabs, graphs land at 2 and the
			// pace table at 3.
			tabs.add(2 < tabs.size() ? 2 : tabs.size(), graphsTab);
			tabs.add(3 < tabs.size() ? 3 : tabs.size(), paceTableTab);

			graphTabsAdded = true;
			return true;
		}
		return false;
	}

	public void removeGraphTabs() {
		// Does nothing unless both tabs were put in by addGraphTabs.
		if (!graphTabsAdded || graphsTab == null || paceTableTab == null) {
			return;
		}
		tabs.remove(graphsTab);
		tabs.remove(paceTableTab);
		graphTabsAdded = false;
		notifyDataSetChanged();
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
		// The new id reaches a fragment only through getItem, which FragmentPagerAdapter calls
		// when it creates a page that the FragmentManager does not already hold.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabItem tabItem = tabs.get(position);
		Fragment fragment = tabItem.fragment;
		// Reuses the fragment's existing bundle so arguments set elsewhere survive; only sessionId
		// is overwritten.
		Bundle args = fragment.getArguments();
		if (args == null) {
			args = new Bundle();
			fragment.setArguments(args);
		}
		args.putInt("sessionId", sessionId);
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// Matches by identity. A fragment whose tab was removed gets POSITION_NONE, so the pager
		// destroys its page, while a remaining one reports its new index after inserts or
		// removals.
		for (int i = 0; i < tabs.size(); i++) {
			if (object == tabs.get(i).fragment) {
				return i;
			}
		}
		return POSITION_NONE;
	}

	@Override
	public long getItemId(int position) {
		// The id depends only on the fragment class and the tab icon, not the position, so a tab
		// keeps its id when inserts shift it.
		TabItem tabItem = tabs.get(position);
		return (tabItem.fragment.getClass().getName() + ":" + tabItem.iconResId).hashCode();
	}

	@Override
	public int getPageIconResId(int position) {
		return tabs.get(position).iconResId;
	}

	@Override
	public int getSelectedIconColor() {
		return context.getResources().getColor(R.color.white);
	}

	@Override
	public int getUnselectedIconColor() {
		return context.getResources().getColor(R.color.viewpager_icon_unselected);
	}

	/**
	 * One pager page. Its fragment is created once with the entry and returned by getItem every
	 * time, together with the drawable shown in the tab strip.
	 */
	final class TabItem {
		Fragment fragment;
		int iconResId;

		TabItem(Fragment fragment, int iconResId) {
			this.fragment = fragment;
			this.iconResId = iconResId;
		}
	}
}
