/*
 * Shows a grid of other apps to promote and opens a store link when one is tapped. The app list is
 * loaded once in onCreate and kept in items. That list then feeds the analytics "show" events, the
 * message text in onCreateView, the PromoItemAdapter cells and the click handler, all by the same
 * index. The origin argument is attached to every tracking event and store link, so it tells which
 * screen opened the page. Only the "GOOGLE" market gets the "more apps" menu entry, and its
 * handler relies on that item being hidden on other markets.
 */
package com.dradatro.android.common.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.AppResources.Id;
import com.dradatro.android.common.AppResources.Layout2;
import com.dradatro.android.common.AppResources.StringResources;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.common.ui.layout.IconTextView;
import com.dradatro.android.common.util.AppLinkUtil;
import com.dradatro.android.common.util.AppListProvider;
import com.dradatro.android.common.util.AppListProvider.AppEntry;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;

import java.util.List;

public class CrossPromoFragment extends BaseFragment {
    /**
     * Bundle key for the origin string; onCreate reads it and falls back to "settings" when it is
     * absent or null.
     */
    public static final String KEY_ORIGIN = "origin";
    /**
     * Read from the host activity's intent, not from the fragment arguments, so the activity that
     * launches this page must set it.
     */
    public static final String EXTRA_AFTER_SESSION = "extraAfterSession";

    protected TextView congratsText;
    protected GridView itemGrid;
    /**
     * Loaded in onCreate, so it is non-null by the time onCreateView, the adapter and the click
     * listener use it; grid positions index straight into it.
     */
    private List<AppEntry> items;
    private View rootView;
    private String origin;
    /**
     * Overwritten on every grid click before the link is built, so its starting value only matters
     * until the first click.
     */
    private String campaign = "cross_promo";

    /**
     * Default factory; tags the page with the origin "cross_promo_page", unlike a bare
     * constructor, which ends up as "settings".
     */
    public static CrossPromoFragment newInstance() {
        CrossPromoFragment fragment = new CrossPromoFragment();

        // Supply origin as an argument.
        Bundle args = new Bundle();
        args.putString(KEY_ORIGIN, "cross_promo_page");
        fragment.setArguments(args);

        return fragment;
    }

    public static CrossPromoFragment newInstance(String origin) {
        CrossPromoFragment fragment = new CrossPromoFragment();

        // Supply origin as an argument.
        Bundle args = new Bundle();
        args.putString(KEY_ORIGIN, origin);
        fragment.setArguments(args);

        return fragment;
    }

    public CrossPromoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof DradatroEmptyFragmentActivity) {
            // in this very case, we know the direct parent activity of this
            // fragement and we want to set the title
            activity.setTitle(StringResources.cross_promo_title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            origin = getArguments().getString(KEY_ORIGIN);
        }
        // Covers both missing arguments and arguments without KEY_ORIGIN.
        if (origin == null) {
            origin = "settings";
        }

        this.setHasOptionsMenu(true);

        // A behaviour is recorded only when the extra is present and true; a false or missing
        // extra records nothing.
        if (getActivity().getIntent().hasExtra(EXTRA_AFTER_SESSION)
                && getActivity().getIntent().getBooleanExtra(EXTRA_AFTER_SESSION, false)) {
            BehaviourReporter.recordBehaviour(17196646403L, getActivity());
        }

        items = AppListProvider.getApps(getActivity());
        // Sends one screen view, one "show" event, and one "show.<appId>.<edition>" event for each
        // loaded entry, including entries past the grid's maxApps cap; for 3 apps that is 5 calls.
        if (googleAnalyticsTrackingEnabled()) {
            TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "cross_promo");
            TrackingReporterProvider.getTrackingReporter2().reportEvent(getActivity(), "cross_promo", "show", origin, null);
            for (AppEntry entry : items) {
                TrackingReporterProvider.getTrackingReporter2().reportEvent(getActivity(), "cross_promo",
                        "show." + entry.getAppId() + "." + entry.getEdition(), origin, null);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(AppResources.MenuIds.cross_promo, menu);

        // On any market other than "GOOGLE" the more-apps item is hidden, which keeps
        // onOptionsItemSelected from reaching its "Wrong Market" branch.
        if (!"GOOGLE".equalsIgnoreCase(ApplicationStatus.getInstance().getMarketName())) {
            MenuItem item = menu.findItem(Id.menu_more_apps);
            if (menu != null) {
                item.setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Handle item selection
        if (item.getItemId() == Id.menu_more_apps) {
            Context ctx = getActivity();
            // Tries the market: URI first; if no activity can handle it, the catch opens the
            // equivalent Play Store web page.
            if ("GOOGLE".equalsIgnoreCase(ApplicationStatus.getInstance().getMarketName())) {
                try {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://dev?id=DEVELOPER_ID")));
                } catch (ActivityNotFoundException anfe) {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
                }
                result = true;
            } else {
                // Reached only if the more-apps item is selected on a non-"GOOGLE" market, where
                // onCreateOptionsMenu has already hidden it.
                throw new RuntimeException("Wrong Market");
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(Layout2.fragment_cross_promo, container, false);

        itemGrid = (GridView) rootView.findViewById(Id.cross_promo_grid);
        congratsText = (TextView) rootView.findViewById(Id.cross_promo_congrats);

        // An empty list shows the empty text, 1 to 4 apps (for example 3) show the "few" text, and
        // 5 or more leave the view as the layout defines it.
        if (items.isEmpty()) {
            congratsText.setText(StringResources.cross_promo_empty);
            congratsText.setVisibility(View.VISIBLE);
        } else if (items.size() < 5) {
            congratsText.setText(StringResources.cross_promo_few);
            congratsText.setVisibility(View.VISIBLE);
        }

        initializeAdapter();

        return rootView;
    }

    private void initializeAdapter() {
        itemGrid.setAdapter(new PromoItemAdapter());

        itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into items because getView reads the same index.
                AppEntry item = items.get(position);

                // A tap on the app whose id equals the configured target branch is tagged with the
                // "gopro" campaign; every other app uses "cross_promo".
                if (ApplicationStatus.getInstance().getProjectConfiguration().getTargetAppBranch()
                        .equals(item.getAppId())) {
                    campaign = "gopro";
                } else {
                    campaign = "cross_promo";
                }

                String link = AppLinkUtil.getProAppLink(getActivity(), campaign, origin, item.getAppId(),
                        item.getEdition());

                // Click events are always reported, even when googleAnalyticsTrackingEnabled
                // returns false, because that flag only gates the events sent in onCreate.
                TrackingReporterProvider.getTrackingReporter2().reportEvent(getActivity(), "cross_promo", "click." + item.getAppId() + "." + item.getEdition(),
                        origin, null);

                DradatroUtils.startUrlActivity(getActivity(), link, null);
            }
        });

    }

    /**
     * Adapter for the cross promo items.
     */
    public final class PromoItemAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            // Shows at most maxApps cells even if more entries were loaded; with 8 entries and a
            // cap of 6, only the first 6 appear.
            return Math.min(items.size(), com.dradatro.android.common.util.AppListProvider.maxApps);
        }

        @Override
        public final Object getItem(int position) {
            // Returns no item and id 0; the click listener reads items by position instead of
            // using these.
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            IconTextView view;
            // Reuses a recycled view when one is passed in and only rebinds its label and icon.
            if (convertView == null) {
                view = new IconTextView(getActivity());
            } else {
                view = (IconTextView) convertView;
            }

            AppEntry entry = items.get(position);

            view.setLabelText(entry.getTitleResId());
            view.setIconResource(entry.getIconResId());

            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Elevation is enabled while the fragment is resumed and disabled again in onPause, so the
        // two calls always come in pairs.
        enableElevation();
    }

    @Override
    public void onPause() {
        super.onPause();

        disableElevation();
    }

    /**
     * Subclasses can override this to turn off the screen-view and show events sent in onCreate.
     */
    protected boolean googleAnalyticsTrackingEnabled() {

        return true;
    }

}
