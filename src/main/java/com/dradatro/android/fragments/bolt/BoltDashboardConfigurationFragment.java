/*
 * Builds a picker that lets the user choose a dashboard tile from a horizontally scrolling grid
 * and reports the choice to the hosting activity or parent fragment. onCreateView fills two rows
 * from the tile lists in the project configuration. While the current session's sport type is
 * excluded, indoor-available tiles come first and the rest are shown greyed and ignore clicks.
 * Clicks, selectedTile and updateSelectedTile work together so the chosen tile is highlighted and,
 * when asked, scrolled to the middle of the viewport. setSelectedTile may be called before the
 * view exists, and isInitialized defers the restyle until then.
 */
package com.dradatro.android.fragments.bolt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.fragments.settings.HeartRatePreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.smartwatch.TileHelper;
import com.dradatro.android.ui.ValueImageView;
import com.dradatro.android.util.DashboardTileHelper;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.List;

public class BoltDashboardConfigurationFragment extends BaseFragment {

    /**
     * Bundle key for a selected tile; newInstance leaves the bundle empty and nothing here reads
     * the key.
     */
    public static final String ARGUMENT_SELECTED_TILE = "selectedTile";

    private LinearLayout gridRow1;
    private LinearLayout gridRow2;
    private HorizontalScrollView scrollView;

    private OnTileClickListener listener;
    private TileHelper.Tile selectedTile;
    /**
     * Every tile shown, in display order; it is cleared and refilled on each onCreateView.
     */
    private ArrayList<TileHelper.Tile> tiles = new ArrayList<>();
    /**
     * Used by both the click handlers and the grey background to decide whether a tile can be
     * chosen while the sport type is excluded.
     */
    private List<TileHelper.Tile> indoorAvailableTiles = new ArrayList<>();

    /**
     * Set once the rows are filled, so setSelectedTile only restyles and scrolls when there are
     * tile views to work on.
     */
    private boolean isInitialized = false;

    public static BoltDashboardConfigurationFragment newInstance() {
        BoltDashboardConfigurationFragment fragment = new BoltDashboardConfigurationFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The listener is taken from the activity first and from the parent fragment only if the
     * activity does not implement the interface; if neither does, it stays null and selections are
     * not reported.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getActivity() instanceof OnTileClickListener) {
            listener = (OnTileClickListener)getActivity();
        } else if (getParentFragment() instanceof OnTileClickListener) {
            listener = (OnTileClickListener)getParentFragment();
        }
    }

    /**
     * Dropping the listener keeps later clicks from reaching a host this fragment is no longer
     * attached to.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_configuration_bolt, container, false);

        scrollView = (HorizontalScrollView)view.findViewById(R.id.fragment_dashboard_configuration_bolt_scroll);
        gridRow1 = (LinearLayout) view.findViewById(R.id.fragment_dashboard_configuration_bolt_row_1);
        gridRow2 = (LinearLayout) view.findViewById(R.id.fragment_dashboard_configuration_bolt_row_2);
        view.findViewById(R.id.fragment_dashboard_configuration_bolt_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTileSelectionFinished();
                }
            }
        });

        // Both the tile order and the indoor availability come from the project configuration, so
        // the grid reflects it each time the view is created.
        DradatroConfiguration configuration = (DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration();
        indoorAvailableTiles = configuration.getIndoorAvailableTiles();
        tiles.clear();
        // For an excluded sport type the available tiles are added before the unavailable ones, so
        // the selectable tiles come first in the grid.
        if (SportTypes.isExcluded(DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get())) {
            tiles.addAll(indoorAvailableTiles);
            tiles.addAll(configuration.getIndoorNotAvailableTiles());
        } else {
            tiles.addAll(configuration.getAllAvailableTiles());
        }

        // split tiles into 2 rows
        for (int i = 0; i < tiles.size(); i++) {
            // Even indexes go to the top row and odd ones to the bottom, so each column holds two
            // neighbours; with 5 tiles the top row gets 0, 2 and 4 and the bottom row gets 1 and
            // 3.
            if (i % 2 == 0) {
                gridRow1.addView(getGridItem(tiles.get(i), gridRow1));
            } else {
                gridRow2.addView(getGridItem(tiles.get(i), gridRow2));
            }
        }
        
        // scroll to selected tile
        scrollView.post(new Runnable() {
            // Posting waits until the scroll view has been laid out, because the scroll position
            // is worked out from view widths and left edges that are zero before layout.
            @Override
            public void run() {
                updateSelectedTile(true);
            }
        });

        isInitialized = true;
        return view;
    }

    /**
     * Callers can set the selection before or after the view exists; before, the value is stored
     * and applied by the posted update in onCreateView.
     */
    public void setSelectedTile(TileHelper.Tile selectedTile) {
        this.selectedTile = selectedTile;
        if (isInitialized) {
            updateSelectedTile(true);
        }
    }

    /**
     * Each item is tagged with its tile, and updateSelectedTile and updateTileStyle find the
     * selected item by comparing this tag.
     */
    private View getGridItem(TileHelper.Tile tile, ViewGroup container) {
        View gridItem = LayoutInflater.from(getActivity()).inflate(R.layout.grid_item_tile, container, false);
        gridItem.setTag(tile);

        TextView title = (TextView) gridItem.findViewById(R.id.grid_item_tile_title);
        title.setText(DashboardTileHelper.getTileTitle(tile, getActivity()));

        ((ValueImageView)gridItem.findViewById(R.id.grid_item_tile_icon)).setBaseResource(DashboardTileHelper.getTileIconRes(tile));
        ((ValueImageView)gridItem.findViewById(R.id.grid_item_tile_icon)).setOverlayType(DashboardTileHelper.getTileSortOrder(tile));
        // A grey background marks a tile that cannot be chosen for the current excluded sport
        // type; every other tile has its background cleared.
        if (SportTypes.isExcluded(DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get()) && !indoorAvailableTiles.contains(tile)) {
            gridItem.findViewById(R.id.grid_item_tile_container).setBackgroundColor(0xFF888888);
        } else {
            gridItem.findViewById(R.id.grid_item_tile_container).setBackground(null);
        }
        // The badge appears only for tiles whose feature is still locked, as decided by
        // shouldShowProBadge.
        gridItem.findViewById(R.id.grid_item_tile_pro_badge).setVisibility((shouldShowProBadge(tile)) ? View.VISIBLE : View.GONE);

        // The listener depends on the tile and its lock state and may be null, in which case the
        // item does nothing when tapped.
        gridItem.setOnClickListener(getOnClickListener(tile));
        return gridItem;
    }

    /**
     * Heart-rate, gradient and cadence tiles each depend on their own unlock flag in the
     * configuration; all other tiles never show the badge.
     */
    private boolean shouldShowProBadge(TileHelper.Tile tile) {
        switch (tile) {
            case heartRate:
            case avgHeartRate:
                return !((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isHeartRateFeatureUnlocked();

            case rateOfClimb:
            case gradient:
                return !((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isGradientFeatureUnlocked();

            case cadence:
            case avgCadence:
                return !((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isCadenceFeatureUnlocked();

            default: return false;
        }
    }

    /**
     * A case without its own return falls through to the next checks, so a tile reaches the
     * default listener only if every check it passes through finds the feature unlocked; for
     * example a cadence tile with cadence unlocked gets the default listener, and with cadence
     * locked it gets null.
     */
    private View.OnClickListener getOnClickListener(final TileHelper.Tile tile) {
        switch (tile) {
            case heartRate:
            case avgHeartRate:
                // A locked heart-rate tile does not select anything; it opens the heart-rate
                // settings screen instead.
                if (!((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isHeartRateFeatureUnlocked()) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The settings screen is not opened while a session is running.
                            if (!DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning()) {
                                Intent intent = SettingsActivity.createIntent(getActivity(), HeartRatePreferenceFragment.class);
                                startActivity(intent);
                            }
                        }
                    };
                }
                // falls through to the next feature checks

            case rateOfClimb:
            case gradient:
                // Returning null leaves the grid item with no click handler, so a locked tile
                // cannot be selected.
                if (!((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isGradientFeatureUnlocked()) {
                    return null;
                }
                // falls through to the next feature check

            case cadence:
            case avgCadence:
                if (!((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isCadenceFeatureUnlocked()) {
                    return null;
                }
                // falls through to the default listener

            default: return getDefaultOnClickListener(tile);
        }
    }

    /**
     * Selection updates the highlight without scrolling, because the tapped tile is already on
     * screen, and then tells the listener.
     */
    private View.OnClickListener getDefaultOnClickListener(final TileHelper.Tile tile) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the sport type is excluded, only tiles in the indoor-available list react;
                // taps on the greyed tiles are ignored.
                if (!SportTypes.isExcluded(DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get()) || indoorAvailableTiles.contains(tile)) {
                    selectedTile = tile;
                    updateSelectedTile(false);
                    if (listener != null) {
                        listener.onTileSelected(selectedTile);
                    }
                }
            }
        };
    }

    /**
     * Restyles every tile in both rows and, if scroll is true, scrolls so the selected tile's
     * centre lines up with the middle of the scroll view.
     */
    private void updateSelectedTile(boolean scroll) {
        // Half of the visible width is the viewport centre that the selected tile is aligned to.
        int viewPortCenter = scrollView.getWidth() >> 1 ;
        if (gridRow1 == null || gridRow2 == null) {
            return;
        }

        // Stays 0 if no item's tag matches selectedTile, for example while nothing is selected.
        int selectedTileCenter = 0;
        // Both rows are walked in full because the selected tile can be in either one; each child
        // is restyled whether or not it matches.
        for (int i = 0; i < gridRow1.getChildCount(); i++) {
            View child = gridRow1.getChildAt(i);
            updateTileStyle(child);
            if (child.getTag() == selectedTile) {
                selectedTileCenter = child.getLeft() + (child.getWidth() >> 1);
            }
        }

        for (int i = 0; i < gridRow2.getChildCount(); i++) {
            View child = gridRow2.getChildAt(i);
            updateTileStyle(child);
            if (child.getTag() == selectedTile) {
                selectedTileCenter = child.getLeft() + (child.getWidth() >> 1);
            }
        }

        // Example: a 1000 px viewport has its centre at 500; a tile whose left edge is at 1200 and
        // width is 200 has its centre at 1300, so the scroll target is 800 and that tile ends up
        // in the middle.
        int diff = selectedTileCenter - viewPortCenter;
        if (scroll) {
            scrollView.smoothScrollTo(diff, 0);
        }
    }

    /**
     * Reads colours from resources, so it returns early once the fragment is detached or its
     * activity is finishing, which can happen before a posted update runs.
     */
    private void updateTileStyle(View child) {
        Activity activity = getActivity();
        // The early return leaves the tile with its current colours.
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }

        int mainColor = getResources().getColor(R.color.primary);
        int grey = getResources().getColor(R.color.text_color_primary_enabled);
        ValueImageView icon = (ValueImageView) child.findViewById(R.id.grid_item_tile_icon);
        TextView title = (TextView) child.findViewById(R.id.grid_item_tile_title);

        // The selected tile is drawn in the primary colour at full opacity, and every other tile
        // in grey at 40 percent opacity.
        if (child.getTag() == selectedTile) {
            icon.setBaseColor(mainColor);
            icon.refreshOverlay();
            icon.setAlpha(1f);
            title.setTextColor(mainColor);
            title.setAlpha(1f);

        } else {
            icon.setBaseColor(grey);
            icon.setOverlayColor(grey);
            icon.setAlpha(0.4f);
            title.setTextColor(grey);
            title.setAlpha(0.4f);
        }
    }

    /**
     * Implemented by the activity or parent fragment: onTileSelected fires for each accepted tap
     * and onTileSelectionFinished when the done button is pressed.
     */
    public interface OnTileClickListener {
        void onTileSelected(TileHelper.Tile selectedTile);
        void onTileSelectionFinished();
    }
}
