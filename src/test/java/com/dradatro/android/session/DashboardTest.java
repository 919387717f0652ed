/*
 * Robolectric tests of the session screen's dashboard. Each test binds the tracking service and
 * then reaches the screen through openSessionScreen. One test walks up from a dashboard tile to
 * the nearest plain-colour background and compares luminances. One long-presses a tile, picks a
 * different tile in the configuration fragment and checks the stored choice and the tile title.
 * One starts a session with the control button and the countdown's skip, then flips auto pause on
 * the quick toggles page. The tests share app-wide state through the DradatroViewModel singleton
 * and the tiles stored by DashboardTileHelper.
 */
package com.dradatro.android.session;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.findShown;
import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.AppTestHost.openDrawerItem;
import static com.dradatro.android.AppTestHost.sendGpsFix;
import static com.dradatro.android.AppTestHost.user;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.adapter.bolt.BoltSessionPagerAdapter;
import com.dradatro.android.fragments.bolt.BoltDashboardConfigurationFragment;
import com.dradatro.android.fragments.bolt.BoltSessionFragment;
import com.dradatro.android.fragments.bolt.CountdownFragment;
import com.dradatro.android.fragments.bolt.SessionControlFragment;
import com.dradatro.android.fragments.bolt.SessionQuickTogglesFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.smartwatch.TileHelper;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.ui.BoltDashboardTile;
import com.dradatro.android.util.DashboardTileHelper;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The session screen's dashboard: its values stand out from its background; a long press on a
 * tile opens the tile choice and the picked value replaces the tile's; while a session runs, the
 * quick toggles page switches auto pause.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Sets a user id, opens drawer item 101 and returns the SessionControlFragment from the
     * navigator's fragment manager; every caller binds the tracking service before calling it.
     */
    private static SessionControlFragment openSessionScreen() {
        user().id.set(42L);
        NavigatorActivity navigator = openDrawerItem(101);
        idleFor(500);
        return findShown(navigator.getSupportFragmentManager(), SessionControlFragment.class);
    }

    @Test
    public void dashboardValuesStandOutFromTheirBackground() {
        bindTrackingService();
        SessionControlFragment control = openSessionScreen();
        // Tile 2 of the session fragment is the one checked; the value text inside it is compared
        // against the background found below.
        View tile = findShown(control.getChildFragmentManager(), BoltSessionFragment.class).getView().findViewById(R.id.fragment_session_bolt_tile_2);
        TextView value = (TextView) tile.findViewById(R.id.bolt_dashboard_tile_value);
        View behind = tile;
        // Climbs the parents until one has a ColorDrawable background or the parent is no longer a
        // View, so behind ends at the first plain colour behind the tile or at the topmost view.
        while (!(behind.getBackground() instanceof ColorDrawable) && behind.getParent() instanceof View) {
            behind = (View) behind.getParent();
        }
        // with no background of its own, the dashboard shows the light screen
        int background = behind.getBackground() instanceof ColorDrawable ? ((ColorDrawable) behind.getBackground()).getColor() : Color.WHITE;
        // Color.luminance runs from 0 for black to 1 for white, so the gap must exceed 0.5: black
        // text on white differs by 1 and passes, while luminances of 0.3 and 0.7 differ by 0.4 and
        // fail.
        assertTrue(Math.abs(Color.luminance(value.getCurrentTextColor()) - Color.luminance(background)) > 0.5f);
    }

    @Test
    public void longPressOnATileChoosesItsValue() {
        bindTrackingService();
        SessionControlFragment control = openSessionScreen();
        BoltSessionFragment session = findShown(control.getChildFragmentManager(), BoltSessionFragment.class);
        // The first current tile key is read together with its stored tile before the change, so
        // the picked tile can be told apart from the old one.
        String key = DashboardTileHelper.currentTileKeys[0];
        TileHelper.Tile before = DashboardTileHelper.getStoredTile(key);

        BoltDashboardTile tile = (BoltDashboardTile) session.getView().findViewById(R.id.fragment_session_bolt_tile_1);
        assertTrue(tile.performLongClick());
        idleFor(500);
        BoltDashboardConfigurationFragment choice = findShown(session.getChildFragmentManager(), BoltDashboardConfigurationFragment.class);
        assertNotNull(choice);
        ViewGroup row = (ViewGroup) choice.getView().findViewById(R.id.fragment_dashboard_configuration_bolt_row_1);
        View other = null;
        // Takes the first child of row 1 whose tag is not the old tile (compared by reference) and
        // that has a click listener; the loop stops as soon as one is found.
        for (int i = 0; i < row.getChildCount() && other == null; i++) {
            if (row.getChildAt(i).getTag() != before && row.getChildAt(i).hasOnClickListeners()) {
                other = row.getChildAt(i);
            }
        }
        other.performClick();
        idleFor(500);
        // The clicked view's tag is its tile; that same tile must now be stored under the key, and
        // the long-pressed tile's title must match the stored title text.
        TileHelper.Tile picked = (TileHelper.Tile) other.getTag();
        assertEquals(picked, DashboardTileHelper.getStoredTile(key));
        assertEquals(DashboardTileHelper.getStoredTileTitle(key, control.getActivity(), true), tile.getTitle().toString());

        // Done must close the choice: the check passes whether the fragment was hidden or removed.
        choice.getView().findViewById(R.id.fragment_dashboard_configuration_bolt_done).performClick();
        idleFor(500);
        assertTrue(choice.isHidden() || !choice.isAdded());
    }

    @Test
    public void quickTogglesOfARunningSessionSwitchAutoPause() throws Exception {
        // The controller is kept so the service can be destroyed at the end.
        ServiceController<DradatroService> service = bindTrackingService();
        SessionControlFragment control = openSessionScreen();
        CurrentSessionViewModel running = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        // the screen learns the GPS quality from a fix
        sendGpsFix(0, System.currentTimeMillis());
        // The session is started only once a fix has turned the GPS status Green; the wait allows
        // up to 1100.
        waitFor(() -> running.gpsStatus == CurrentSessionViewModel.GpsStatus.Green, 1100);
        control.getView().findViewById(R.id.fragment_session_control).performClick();
        idleFor(500);
        // The countdown that the control button brings up is skipped at once, and the test then
        // waits for the running flag and asserts it.
        findShown(control.getChildFragmentManager(), CountdownFragment.class).getView().findViewById(R.id.fragment_countdown_skip).performClick();
        waitFor(running::isSessionRunning, 500);
        assertTrue(running.isSessionRunning());

        BoltSessionFragment session = findShown(control.getChildFragmentManager(), BoltSessionFragment.class);
        ViewPager pager = (ViewPager) session.getView().findViewById(R.id.fragment_session_bolt_pager);
        // the pages of a running session come with its status change
        waitFor(() -> ((BoltSessionPagerAdapter) pager.getAdapter()).quickTogglesTabIndex > 0, 500);
        // A quickTogglesTabIndex above 0 means the running session's pages include the quick
        // toggles; setCurrentItem with smooth scrolling off jumps straight to that page.
        int toggles = ((BoltSessionPagerAdapter) pager.getAdapter()).quickTogglesTabIndex;
        assertTrue(toggles > 0);
        pager.setCurrentItem(toggles, false);
        idleFor(500);
        SessionQuickTogglesFragment quickToggles = findShown(session.getChildFragmentManager(), SessionQuickTogglesFragment.class);
        // Auto pause is read before the click and must be inverted after it, so the test holds
        // whichever value earlier tests left in the settings.
        boolean autoPause = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().autoPause.get();
        quickToggles.getView().findViewById(R.id.fragment_session_quick_toggles_toggle_2).performClick();
        assertEquals(!autoPause, DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().autoPause.get());
        // The tracking service bound at the start is destroyed last.
        service.destroy();
    }
}
