/*
 * Base activity that hosts the navigation drawer, its header and item list, the toolbar and one
 * content area. A subclass calls one of three init methods, all of which run setupDrawer. Fragment
 * mode swaps drawer fragments into the content frame under the tag fragment_current_drawer, layout
 * mode inflates a fixed layout instead, and single-fragment mode adds one given fragment. Item
 * selection goes through switchToItem, which keeps currentItemId and currentItemIndex in step with
 * the adapter. Outside fragment mode it navigates up to the home activity with a current_item
 * extra, which onNewIntent or setupDrawer reads back. The selected item's separator flags control
 * toolbar transparency and drawing behind the status bar; both are saved across recreation and
 * reapplied by updateToolbarLayout and updateStatusBarLayout.
 */
package com.dradatro.android.common.ui.drawer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.ui.events.DrawerItemsChangedEvent;
import com.dradatro.android.common.ui.layout.DrawShadowFrameLayout;
import com.dradatro.android.common.ui.view.ApplyTopInsetRelativeLayout;
import com.dradatro.android.common.ui.view.ScrimInsetsLinearLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public abstract class DrawerActivity extends BaseActivity implements DrawerLayout.DrawerListener, DrawerHeaderView.Listener {
    /**
     * Shared by every instance; it is the target of the up navigation switchToItem performs
     * outside fragment mode, so it must be set before any item is switched there.
     */
    private static Class<? extends Activity> homeActivityClass;
    protected DrawerHeaderView drawerHeaderView;
    protected ListView drawerList;
    protected ActionBarDrawerToggle drawerToggle;
    private DrawerItemAdapter drawerAdapter;
    private DrawerLayout drawerLayout;
    private ScrimInsetsLinearLayout scrimInsetsLayout;
    /**
     * Holds the fragment created by an animated switch until onDrawerSlide sees the drawer fully
     * closed and adds it; pendingFragmentSwap marks that such a fragment is waiting.
     */
    private Fragment pendingFragment;
    private boolean pendingFragmentSwap = false;
    private Toolbar drawerToolbar;
    private ApplyTopInsetRelativeLayout topInsetLayout;

    /**
     * Last top inset reported by the drawer panel, used as the toolbar's top margin while content
     * is drawn behind the status bar.
     */
    private int statusBarTopInset = 0;
    /**
     * True only when initContent started the drawer; in the other modes item switches leave this
     * activity.
     */
    private boolean fragmentMode = false;
    /**
     * currentItemId is a drawer item id and currentItemIndex is its adapter position; switchToItem
     * sets both together, and getCurrentActionBarTitleRes relies on the index.
     */
    private int currentItemId = 0;
    private int currentItemIndex = 0;
    /**
     * Becomes false on the first non-zero slide offset and true again at offset 0, so the opening
     * branch of onDrawerSlide runs once per opening.
     */
    private boolean drawerClosed = true;
    private boolean drawerShownByUser = false;
    /**
     * Both flags are copied from the selected item in switchToItem and are written to and read
     * from the saved instance state.
     */
    private boolean toolbarTransparent = false;
    private boolean contentBehindStatusBar = false;
    private boolean drawerSetupDone = false;

    public static void setHomeActivityClass(Class<? extends Activity> cls) {
        homeActivityClass = cls;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so DrawerItemsChangedEvent reaches
        // onEventMainThread only between those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each init method calls setupDrawer, which sets the content view, so the drawer views and
     * toolbar exist only after one of them has run.
     */
    public final void initContent(Bundle savedInstanceState) {
        setupDrawer(true, 0, null, savedInstanceState);
    }

    public final void initContentWithLayout(int layoutResId, Bundle savedInstanceState) {
        setupDrawer(false, layoutResId, null, savedInstanceState);
    }

    public final void initWithFragment(Fragment fragment, Bundle savedInstanceState) {
        setupDrawer(false, 0, fragment, savedInstanceState);
    }

    public void setHeaderTransparent(boolean isTransparent) {
        if (this.drawerHeaderView != null) {
            this.drawerHeaderView.setTransparent(isTransparent);
        }
    }

    /**
     * Wires every drawer view once. Steps that depend on savedInstanceState are skipped on
     * recreation, because the fragment manager restores fragments itself and
     * onRestoreInstanceState reselects the item.
     */
    protected void setupDrawer(boolean fragmentMode, int layoutResId, Fragment initialFragment, Bundle savedInstanceState) {
        setContentView(AppResources.Layout.activity_drawer);

        this.fragmentMode = fragmentMode;

        topInsetLayout = (ApplyTopInsetRelativeLayout) findViewById(AppResources.Id.drawer_main_container);
        drawerLayout = (DrawerLayout) findViewById(AppResources.Id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(AppResources.ColorResources.primary));
        drawerToolbar = (Toolbar) findViewById(AppResources.Id.drawer_toolbar);
        shadowLayout = (DrawShadowFrameLayout) findViewById(AppResources.Id.drawer_content_frame);
        setSupportActionBar(drawerToolbar);
        if (drawerLayout != null) {
            // Layout mode replaces the content frame with the caller's layout. The layout is
            // inserted at index 0 because DrawerLayout treats its first child as the main content
            // and later children as drawers.
            if (!fragmentMode && initialFragment == null) {
                View shadowContainer = findViewById(AppResources.Id.drawer_content_frame);
                ViewGroup parent = (ViewGroup) shadowContainer.getParent();
                parent.removeView(shadowContainer);

                LayoutInflater layoutInflater = LayoutInflater.from(this);
                drawerLayout.addView(layoutInflater.inflate(layoutResId, drawerLayout, false), 0);
            }

            View bottomContainer = findViewById(AppResources.Id.drawer_settings_item);
            View bottomSeparator = findViewById(AppResources.Id.drawer_settings_divider);
            // The settings row appears only when the project configuration names a settings
            // activity; otherwise the row and its divider are hidden.
            Class settingsActivityClass = ApplicationStatus.getInstance().getProjectConfiguration().getSettingsActivityClass();
            if (settingsActivityClass != null) {
                DefaultDrawerItem.ViewHolder drawerItemHolder = new DefaultDrawerItem.ViewHolder(this, bottomContainer);
                // Bound as unselected with an empty subtitle, which gives a view outside the list
                // the same look as a drawer row.
                drawerItemHolder.bind(this, AppResources.StringResources.settings, AppResources.DrawableIds.ic_settings, null, false, false, "");
                // Must come after bind, since bind clears the container background for unselected
                // rows.
                drawerItemHolder.container.setBackgroundResource(AppResources.DrawableIds.drawer_settings_background);

                bottomContainer.setOnClickListener(new DrawerSettingsClickListener(this, settingsActivityClass));
            } else {
                bottomContainer.setVisibility(View.GONE);
                bottomSeparator.setVisibility(View.GONE);
            }

            drawerHeaderView = new DrawerHeaderView(this);
            drawerHeaderView.listener = this;

            drawerLayout.setDrawerListener(this);
            drawerLayout.setDrawerShadow(AppResources.DrawableIds.drawer_shadow, GravityCompat.START);
            scrimInsetsLayout = (ScrimInsetsLinearLayout) findViewById(AppResources.Id.drawer_navigation);
            drawerList = (ListView) findViewById(AppResources.Id.drawer_list);

            drawerList.setOnItemClickListener(new ItemClickListener());
            // Passing false makes the header unselectable. The header shifts list positions by
            // one, which ItemClickListener subtracts before reading the adapter.
            drawerList.addHeaderView(drawerHeaderView, null, false);
            // Each inset change stores the top inset, passes it to the header and reapplies the
            // status bar layout, so the toolbar margin follows the inset.
            scrimInsetsLayout.setOnInsetsChangedListener(new ScrimInsetsLinearLayout.OnInsetsChangedListener() {
                @Override
                public final void onInsetsChanged(Rect insets) {
                    statusBarTopInset = insets.top;
                    drawerHeaderView.setTopInset(statusBarTopInset);
                    updateStatusBarLayout();
                }
            });

            this.drawerAdapter = new DrawerItemAdapter(this);
            this.drawerAdapter.addAll(ApplicationStatus.getInstance().getProjectConfiguration().getDrawerItems());
            drawerList.setAdapter(drawerAdapter);

            this.drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, AppResources.StringResources.drawer_open, AppResources.StringResources.drawer_close);
            // With the drawer indicator shown, the toggle opens the drawer; when the indicator is
            // disabled, the navigation button acts as back.
            this.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (!drawerToggle.isDrawerIndicatorEnabled()) {
                        onBackPressed();
                    }
                }
            });
            drawerToggle.setDrawerIndicatorEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // A fresh start in fragment mode asks for id -1; unless some item has that id,
            // switchToItem falls back to the item at position 0.
            if (savedInstanceState == null && fragmentMode) {
                this.openDrawerItem(-1);
            }

            // A current_item extra, such as the one sent by up navigation from a non-fragment
            // instance, then selects that item.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("current_item")) {
                this.openDrawerItem(this.getIntent().getExtras().getInt("current_item"));
            }

            // Runs only on a fresh start, since after recreation a restored fragment already sits
            // in the content frame.
            if (initialFragment != null && savedInstanceState == null) {
                updateToolbarLayout();
                updateStatusBarLayout();

                // The intent's data URI is stored under _uri and its extras are copied in. The
                // result is merged into the fragment's existing arguments rather than replacing
                // them; an empty bundle leaves the fragment untouched.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data != null) {
                        bundle.putParcelable("_uri", data);
                    }

                    if (intent.getExtras() != null) {
                        bundle.putAll(intent.getExtras());
                    }
                }

                if (bundle.size() > 0) {
                    if (initialFragment.getArguments() != null) {
                        initialFragment.getArguments().putAll(bundle);
                    } else {
                        initialFragment.setArguments(bundle);
                    }
                }

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(AppResources.Id.drawer_content_frame, initialFragment, "fragment_current_drawer");
                ft.commit();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys are read back by onRestoreInstanceState; current_item is also the extra name
        // used in intents.
        super.onSaveInstanceState(outState);
        outState.putInt("current_item", currentItemId);
        outState.putBoolean("isToolbarTransparent", toolbarTransparent);
        outState.putBoolean("isContentBehindStatusBar", contentBehindStatusBar);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("current_item")) {
            currentItemId = savedInstanceState.getInt("current_item");
            // Ids of 0 or below are not reselected. Because currentItemId was just set to the
            // saved id, switchToItem sees no id change. If the restored fragment's class matches
            // the item, only the list selection is restored; otherwise forceLoad makes it replace
            // the fragment.
            if (currentItemId > 0) {
                switchToItem(currentItemId, false, true, false);
                // Read after switchToItem, which has updated currentItemIndex.
                updateActionBar(getCurrentActionBarTitleRes());
            }
        }

        toolbarTransparent = savedInstanceState.getBoolean("isToolbarTransparent", false);
        contentBehindStatusBar = savedInstanceState.getBoolean("isContentBehindStatusBar", false);

        // Reapplies both layouts because the flags have only just been restored.
        updateToolbarLayout();
        updateStatusBarLayout();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Looks up the requested id in the adapter; when no item matches, selectDrawerItem
        // receives null and only logs a warning.
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("current_item")) {
                int id = intent.getExtras().getInt("current_item");
                DrawerItem drawerItem = null;
                for (int i = 0; i < drawerAdapter.getCount(); ++i) {
                    DrawerItem item = drawerAdapter.getItem(i);
                    if (item.getId() == id) {
                        drawerItem = item;
                        break;
                    }
                }
                selectDrawerItem(drawerItem, false);
                return;
            }
        }
    }

    /**
     * launch runs first, and only an item that starts nothing switches the content, so intent and
     * URI items never change currentItemId here.
     */
    private void selectDrawerItem(DrawerItem item, boolean animate) {
        if (item == null) {
            Log.w("MaterialDrawerActivity", "selectDrawerItem: DrawerItem is null");
        } else if (!item.launch(this)) {
            switchToItem(item.getId(), animate, false, false);
        }
    }

    private void updateActionBar(int actionBarTitleRes) {
        ActionBar actionBar = getSupportActionBar();
        // A title resource of 0 means no title was set, so the logo is shown instead of text.
        if (actionBarTitleRes == 0) {
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setLogo(AppResources.DrawableIds.logo);
        } else {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(actionBarTitleRes);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (drawerToggle != null) {
            // Syncs the toggle's icon with the drawer state once the view state has been restored.
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDrawerOpened(View drawer) {
        // Hides the soft keyboard when the drawer opens so that it does not cover the drawer.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager != null && getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onDrawerClosed(View drawer) {
    }

    /**
     * Indexes the configuration's list with an adapter position. This works because setupDrawer
     * and reloadDrawerItems fill the adapter with that same list in the same order.
     */
    private int getCurrentActionBarTitleRes() {
        ArrayList<DrawerItem> items = ApplicationStatus.getInstance().getProjectConfiguration().getDrawerItems();
        DrawerItem item = (DrawerItem) items.get(currentItemIndex);
        return item.getActionBarTitleRes();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DrawerItemsChangedEvent event) {
        reloadDrawerItems();
        openDrawerItem(currentItemId);
    }

    public void reloadDrawerItems() {
        ArrayList<DrawerItem> drawerItems = ApplicationStatus.getInstance().getProjectConfiguration().getDrawerItems();
        drawerAdapter.clear();
        drawerAdapter.addAll(drawerItems);
    }

    @Override
    public void onDrawerSlide(View drawer, float slideOffset) {
        // The first non-zero offset after a close marks the drawer as open. The first time the
        // drawer is seen, it also clears the showDrawer preference, so that preference is written
        // only once.
        if (drawerClosed && slideOffset > 0) {
            drawerClosed = false;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (sharedPreferences.getBoolean("showDrawer", true) && !drawerShownByUser) {
                sharedPreferences.edit().putBoolean("showDrawer", false).apply();
            }
            drawerShownByUser = false;
        } else if (slideOffset == 0) {
            drawerClosed = true;
            // Read before the commit from currentItemIndex, which switchToItem has already set for
            // the pending item.
            final int actionBarTitleResId = getCurrentActionBarTitleRes();
            // A fragment chosen with animation is only added once the drawer is fully closed
            if (pendingFragmentSwap) {
                pendingFragmentSwap = false;

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(AppResources.AnimationResources.fragment_enter, 0);
                ft.add(AppResources.Id.drawer_content_frame, pendingFragment, "fragment_current_drawer");
                ft.commit();

                updateActionBar(actionBarTitleResId);
            }
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if (drawerToggle != null) {
            drawerToggle.onDrawerStateChanged(newState);
        }
    }

    @Override
    protected final boolean isBackHandled() {
        boolean isBackHandled;
        // Back is handled in this order: the base class, then an open drawer, then the current
        // fragment's own back handling, then a return to the default item. Returning false lets
        // the normal back action run.
        if (super.isBackHandled()) {
            isBackHandled = true;
        } else {
            boolean isDrawerOpen;
            // Close drawer
            if (drawerLayout != null && drawerLayout.isDrawerOpen(scrimInsetsLayout)) {
                isDrawerOpen = true;
            } else {
                isDrawerOpen = false;
            }
            if (isDrawerOpen) {
                if (!isFinishing() && drawerLayout != null) {
                    drawerLayout.closeDrawer(scrimInsetsLayout);
                }
                isBackHandled = true;
            } else {
                // Dispatch back handling to fragment
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment != null && currentFragment instanceof BackPressedListener
                    && ((BackPressedListener) currentFragment).onBackPressed()) {
                    isBackHandled = true;
                }
                // Switch to the default item if another one is shown
                else if (currentItemId != getDefaultItemId() && currentFragment != null && currentFragment instanceof BackPressedListener) {
                    switchToItem(getDefaultItemId(), false, false, true);
                    isBackHandled = true;
                } else {
                    isBackHandled = false;
                }
            }
        }
        return isBackHandled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press while the drawer indicator is enabled.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Switches with no deferred swap, no forced reload and no enter animation.
     */
    public final void openDrawerItem(int id) {
        switchToItem(id, false, false, false);
    }

    /**
     * An id with no matching item falls back to the first adapter item: with ids 10 and 20,
     * switching to 99 selects 10 at index 0. When the shown fragment has the same class and the id
     * did not change, only the list selection is updated and the drawer is closed. Outside
     * fragment mode it navigates up to the home activity with the requested id, not the fallback.
     * Does nothing while the adapter is missing or empty.
     */
    public void switchToItem(int id, boolean springAnim, boolean forceLoad, boolean enterAnim) {
        if (drawerAdapter != null && !drawerAdapter.isEmpty()) {
            int oldId = currentItemId;
            currentItemId = id;
            DrawerItem selectedItem = null;
            for (int i = 0; i < drawerAdapter.getCount(); ++i) {
                if (drawerAdapter.getItem(i).getId() == id) {
                    selectedItem = drawerAdapter.getItem(i);
                    currentItemIndex = i;
                    break;
                }
            }

            if (selectedItem == null) {
                selectedItem = drawerAdapter.getItem(0);
                currentItemId = selectedItem.getId();
                currentItemIndex = 0;
            }

            Fragment currentFragment = getCurrentFragment();
            if ((currentFragment != null)
                    && currentFragment.getClass().getName().equals(selectedItem.getFragmentClassName())
                    && (oldId == currentItemId)) {
                drawerAdapter.setSelectedIndex(currentItemIndex);
                drawerList.setItemChecked(currentItemIndex, true);
                drawerLayout.closeDrawer(scrimInsetsLayout);
                return;
            }

            // The selected item's separator-below flag makes the toolbar transparent, and its
            // separator-above flag draws content behind the status bar.
            toolbarTransparent = selectedItem.isSeparatorBelow();
            contentBehindStatusBar = selectedItem.isSeparatorAbove();

            if (!fragmentMode) {
                Intent upIntent = new Intent(this, homeActivityClass);
                upIntent.putExtra("current_item", id);
                NavUtils.navigateUpTo(this, upIntent);
            } else if (forceLoad || currentFragment == null || id != drawerAdapter.getSelectedItemId()) {
                Fragment fragment;
                // Animated switch: the old fragment leaves now with the exit animation. The new
                // one waits in pendingFragment and is added by onDrawerSlide once the drawer has
                // closed, which the closeDrawer call at the end of this method triggers.
                if (springAnim) {
                    pendingFragmentSwap = true;
                    if (currentFragment != null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(0, AppResources.AnimationResources.fragment_exit);
                        ft.remove(currentFragment);
                        // commitAllowingStateLoss lets the switch go ahead even after state was
                        // saved, but such a change is not kept on restore.
                        ft.commitAllowingStateLoss();
                    }

                    fragment = pendingFragment = selectedItem.createFragment(this);
                    updateActionBar(selectedItem.getActionBarTitleRes());
                } else {
                    fragment = selectedItem.createFragment(this);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // Sets the enter and pop-exit animations; the zeros leave the exit and
                    // pop-enter steps unanimated.
                    if (enterAnim) {
                        ft.setCustomAnimations(AppResources.AnimationResources.fragment_enter, 0, 0,
                                AppResources.AnimationResources.fragment_exit);
                    }
                    ft.replace(AppResources.Id.drawer_content_frame, fragment, "fragment_current_drawer");
                    ft.commitAllowingStateLoss();
                    updateActionBar(selectedItem.getActionBarTitleRes());
                }

                updateStatusBarLayout();
                updateToolbarLayout();
            }
            // Runs on every path that does not return early, including up navigation, so the list
            // marks the new item and the drawer closes.
            drawerAdapter.setSelectedIndex(currentItemIndex);
            drawerList.setItemChecked(currentItemIndex, true);
            drawerLayout.closeDrawer(scrimInsetsLayout);
        }
    }

    public abstract int getDefaultItemId();

    private void updateToolbarLayout() {
        // With a transparent toolbar, the content is pinned to the parent top and lies under the
        // toolbar; otherwise it sits below the toolbar. addRule with 0 removes a rule, so each
        // branch clears the rule the other branch set.
        if (drawerToolbar != null && shadowLayout != null) {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shadowLayout.getLayoutParams();

            if (toolbarTransparent) {
                drawerToolbar.setBackgroundColor(0);
                params.addRule(RelativeLayout.BELOW, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                drawerToolbar.setBackgroundColor(getResources().getColor(AppResources.ColorResources.primary));
                params.addRule(RelativeLayout.BELOW, AppResources.Id.drawer_toolbar);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            }

            shadowLayout.setLayoutParams(params);
        }
    }

    private void updateStatusBarLayout() {
        // Applies only on API 21 and above; lower versions keep the default status bar handling.
        if (Build.VERSION.SDK_INT >= 21) {

            // For content behind the status bar, the layout goes full screen, the status bar turns
            // translucent and the top inset layout stops padding its top; otherwise each of these
            // is reverted.
            if (contentBehindStatusBar) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }

            if (drawerLayout != null && topInsetLayout != null) {

                if (contentBehindStatusBar) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    drawerLayout.setStatusBarBackgroundColor(getResources().getColor(AppResources.ColorResources.status_bar_translucent));
                    topInsetLayout.setApplyTopInset(false);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    drawerLayout.setStatusBarBackgroundColor(getResources().getColor(AppResources.ColorResources.primary));
                    topInsetLayout.setApplyTopInset(true);
                }
            }

            if (drawerToolbar != null) {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) drawerToolbar.getLayoutParams();
                if (contentBehindStatusBar) {
                    // Pushes the toolbar down by the stored inset so it stays below the status bar
                    // while the content extends beneath it.
                    params.topMargin = statusBarTopInset;
                } else {
                    params.topMargin = 0;
                }
                drawerToolbar.setLayoutParams(params);
            }
        }
    }

    public final Fragment getCurrentFragment() {
        // Every fragment add or replace in this class uses this tag, so this returns the fragment
        // shown in the content frame.
        return getSupportFragmentManager().findFragmentByTag("fragment_current_drawer");
    }

    public final DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public final Toolbar getToolbar() {
        // Until setupDrawer has found the drawer layout, the base class supplies the toolbar.
        return drawerLayout == null ? super.getToolbar() : drawerToolbar;
    }

    public final ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public final int getCurrentItemId() {
        return currentItemId;
    }

    @Override
    public void onHeaderClick() {
    }

    @Override
    public void onHeaderIconClick() {
    }

    @Override
    public void onHeaderTextClick() {
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        private ItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Adapter positions exclude header views: with one header, list position 1 maps to
            // adapter item 0.
            position -= drawerList.getHeaderViewsCount();
            DrawerItem item = drawerAdapter.getItem(position);
            selectDrawerItem(item, true);
        }
    }
}
