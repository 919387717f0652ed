/*
 * Shows the user's completed sessions in a sticky-header list, with a header panel holding totals
 * for the period of the current sticky header. Loading is a chain: the sport-type loader restores
 * each type's selected flag from preferences and restarts the session-list loader, whose first
 * result calls reloadHeaderSums to query the summary URI for one period. Sticky-header changes,
 * the timeframe spinner and the sport-type filter update shared fields (groupingType,
 * selectedSports, nextHeaderId, oldHeaderPosition, isFirstLoad) that pick the period and the slide
 * direction. Around this it binds SyncService for pull-to-refresh, evaluates rules that add cards
 * to customHeader, and loads an ad.
 */
package com.dradatro.android.fragments.bolt;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.LongSparseArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.SporttypeFilterActivity;
import com.dradatro.android.activities.bolt.AddManualSessionActivity;
import com.dradatro.android.activities.bolt.SessionDetailActivity;
import com.dradatro.android.adapter.TimeFrameAdapter;
import com.dradatro.android.adapter.bolt.HistoryListAdapter;
import com.dradatro.android.common.ui.AnimationInterpolators;
import com.dradatro.android.common.ui.view.bubble.Bubble;
import com.dradatro.android.common.ui.behaviour.rules.BubbleRule;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.ui.drawer.DrawerActivity;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.common.ui.view.FloatingActionButton;
import com.dradatro.android.common.util.AppLinkUtil;
import com.dradatro.android.common.util.ToolbarHelper;
import com.dradatro.android.common.util.tracking.TrackingReporter;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;
import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.contentProvider.session.SessionColumns;
import com.dradatro.android.data.SyncCompletedData;
import com.dradatro.android.data.SyncErrorData;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.bolt.GoogleFitSyncRequestEvent;
import com.dradatro.android.events.bolt.OpenLoginScreenEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.SessionSyncService;
import com.dradatro.android.service.SyncService;
import com.dradatro.android.ui.CardInfoViewHolder;
import com.dradatro.android.ui.HistorySwipeRefreshLayout;
import com.dradatro.android.ui.VerticalViewSlider;
import com.dradatro.android.util.ActivityBackgroundHandler;
import com.dradatro.android.util.AdTargetingView;
import com.dradatro.android.util.ScrollDirectionListener;
import com.dradatro.android.util.SportTypeQueries;
import com.dradatro.android.util.upsell.ProFeature;
import com.dradatro.android.util.upsell.ProFeatureManager;
import com.dradatro.android.viewmodel.DradatroGeneralSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HistoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, BackPressedListener, StickyListHeadersListView.OnStickyHeaderChangedListener {
    /**
     * Bundle keys that carry the selection text and its arguments from reloadHeaderSums to the
     * summary loader built in onCreateLoader.
     */
    private static final String EXTRA_SELECTION = "selection";
    private static final String EXTRA_SELECTION_ARGS = "selectionArgs";
    /**
     * Loader ids that onCreateLoader and onLoadFinished use to tell the queries apart; any id
     * other than the session-list and sport-type ids is treated as the summary query.
     */
    private static final int LOADER_ID_SESSION_LIST = 0;
    private static final int LOADER_ID_SESSION_SUMS = 2;
    private static final int LOADER_ID_SPORT_TYPES = 4;
    /**
     * Header slides run only while scrollSpeed, in rows per second as computed in onScroll, is
     * below this value; onLoadFinished compares against the same number written as a literal.
     */
    private static final float MAX_SCROLLSPEED_FOR_ANIMATION = 15.0f;
    /**
     * Lets onActivityResult recognise the result coming back from the sport-type filter screen.
     */
    private static final int REQUEST_CODE_SPORTTYPE_FILTER = 5632;
    /**
     * These fields are filled by ButterKnife.bind in onCreateView and nulled by ButterKnife.unbind
     * in onDestroyView, so they are only usable between those two calls.
     */
    @Bind(value = {R.id.fragment_history_list})
    protected StickyListHeadersListView historyListView;
    @Bind(value = {R.id.fragment_history_swipe_refresh})
    protected HistorySwipeRefreshLayout swipeRefreshLayout;
    @Bind(value = {R.id.fragment_history_empty_fragment})
    protected ViewGroup emptyView;
    @Bind(value = {R.id.fragment_history_container})
    protected ViewGroup container;
    @Bind(value = {R.id.fragment_history_list_header})
    protected VerticalViewSlider headerView;
    @Bind(value = {R.id.fragment_history_floating_action_button})
    protected FloatingActionButton fabAddManualSession;
    @Bind(value = {R.id.fragment_history_spinner_timeframe})
    protected Spinner spinnerTimeframe;
    @Bind(value = {R.id.fragment_history_filter_button})
    protected View filterButton;
    @Bind(value = {R.id.fragment_history_filter_button_triangle})
    protected View filterButtonTriangle;
    @Bind(value = {R.id.fragment_history_filter_text})
    protected TextView filterText;
    /**
     * Rows shown in the list are complete, not invalid and not deleted (deletedAt below zero);
     * getSelectionAndArgs starts from the same text.
     */
    public static final String SELECTION_VISIBLE_SESSIONS = "isComplete = 1 AND isInvalid = 0 AND deletedAt < 0";
    /**
     * Count of distinct sport types among visible sessions; when it is 1 or less,
     * setFilterButtonText disables the filter button.
     */
    private int totalSportTypesCount;
    /**
     * Period used both for list grouping and for the header sums; restored in onCreate and saved
     * in onPause.
     */
    private HistoryListAdapter.Mode groupingType;
    private HistoryListAdapter historyAdapter;
    private ActivityBackgroundHandler activityBackgroundHelper;
    /**
     * Extra card items handed to the adapter; the behaviour rules append to this list and each
     * card removes itself when dismissed.
     */
    private List<HistoryListAdapter.HeaderItem> customHeader;
    /**
     * Unit setting captured in onCreate so that onResume can detect a change and rebuild the
     * adapter.
     */
    private boolean isMetric;
    private AdTargetingView adManager;
    /**
     * Together, selectedSports and unselectedSports hold every sport type the sport-type loader
     * found. They are written to preferences per id in onPause and rebuilt in onLoadFinished.
     */
    private final ArrayList<Integer> selectedSports = new ArrayList();
    private final ArrayList<Integer> unselectedSports = new ArrayList();
    private View root;
    private AddManualSessionBubbleRule addManualSessionBubbleRule;
    /**
     * True until the header sums have been shown after a fresh load or a grouping or filter
     * change; while it is true, the header is redrawn in place instead of sliding.
     */
    private boolean isFirstLoad;
    /**
     * Set by mConnection once SyncService connects; bound decides whether onDestroyView must
     * remove the listener and unbind.
     */
    private SyncService.SyncBinder binder;
    private boolean bound;
    /**
     * nextItemPosition and nextHeaderId describe the sticky header most recently reported, and
     * oldHeaderPosition is the position the panel last showed; comparing the two positions gives
     * the slide direction. A nextHeaderId of -1 means no header has been seen since the last
     * reset.
     */
    private int nextItemPosition;
    private int oldHeaderPosition;
    /**
     * Rows per second of the latest scroll step, set back to 0 whenever scrolling stops.
     */
    private float scrollSpeed;
    private long nextHeaderId;
    /**
     * Position of the header that last triggered a sum reload; grouping and filter changes
     * recompute the sums from this row.
     */
    private int lastHeaderItemPosition;
    /**
     * Called by the sync service whenever its status changes; once the session sync reports
     * finished, the refresh spinner is hidden through root.post so the view is touched from the UI
     * thread.
     */
    private SyncService.SyncStatusListener syncStatusListener = new SyncService.SyncStatusListener() {
        public void onSyncStatusChanged() {
            // Ignores updates once the activity is gone or finishing, before the view exists, or
            // before the binder has arrived.
            if (getActivity() == null || getActivity().isFinishing() || root == null || binder == null) {
                return;
            }
            if (binder.isSyncFinished(SessionSyncService.class)) {
                root.post(new Runnable() {
                    public void run() {
                        hideSwipeRefreshLayout();
                    }
                });
            }
        }
    };
    /**
     * Registers syncStatusListener as soon as the binder arrives; a null binder leaves the
     * fragment marked as not bound.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                binder = (SyncService.SyncBinder) service;
                binder.addSyncStatusListener(syncStatusListener);
                bound = true;
            } else {
                bound = false;
                binder = null;
            }
        }

        // On disconnect, stops the spinner if the fragment is still attached, then drops the
        // listener and the binder.
        public void onServiceDisconnected(ComponentName name) {
            if (getActivity() != null) hideSwipeRefreshLayout();
            bound = false;
            binder.removeSyncStatusListener(syncStatusListener);
            binder = null;

        }
    };

    /**
     * Defaults: month grouping, not bound, no scroll speed, no header seen (-1) and a first load
     * pending.
     */
    public HistoryFragment() {
        this.isFirstLoad = true;
        this.groupingType = HistoryListAdapter.Mode.Month;
        this.bound = false;
        this.scrollSpeed = 0.0f;
        this.nextHeaderId = -1L;
        this.oldHeaderPosition = -1;
    }

    /**
     * No arguments are set, so all state comes from settings, preferences and the loaders.
     */
    public static HistoryFragment newInstance() {
        HistoryFragment historyFragment = new HistoryFragment();
        return historyFragment;
    }

    /**
     * Builds the WHERE clause and its arguments that select the sessions of the period containing
     * calendar's date, with the sport-type filter for sportTypeIds appended. Week uses a half-open
     * startTime range, Month and Year match the year and month columns, and Overall applies only
     * the base and sport filters. The caller's calendar is changed in place for Week.
     */
    public static Pair<String, String[]> getSelectionAndArgs(HistoryListAdapter.Mode mode, Calendar calendar, List<Integer> sportTypeIds) {
        String selection = "isComplete = 1 AND isInvalid = 0 AND deletedAt < 0";
        String[] selectionArgs = null;
        switch (mode) {
            case Week: {
                // Setting DAY_OF_WEEK to the locale's first day moves within the current week. For
                // example, a Wednesday becomes the preceding Monday where weeks start on Monday.
                // The time of day the caller set is kept, and adding one week gives the exclusive
                // end.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                long start = calendar.getTimeInMillis();
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                long end = calendar.getTimeInMillis();
                selection += " AND startTime >= ? AND startTime < ?  " + SportTypeQueries.buildSportTypeFilter(sportTypeIds);
                selectionArgs = new String[]{String.valueOf(start), String.valueOf(end)};
                break;
            }
            case Month: {
                selection += " AND year = ? AND month = ?  " + SportTypeQueries.buildSportTypeFilter(sportTypeIds);
                // Calendar.MONTH is zero-based, so January (0) is passed as "1" to match the month
                // column.
                selectionArgs = new String[]{String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(calendar.get(Calendar.MONTH) + 1)};
                break;
            }
            case Year: {
                selection += " AND year = ? " + " " + SportTypeQueries.buildSportTypeFilter(sportTypeIds);
                selectionArgs = new String[]{String.valueOf(calendar.get(Calendar.YEAR))};
                break;
            }
            case Overall: {
                // Overall has no placeholders, so selectionArgs stays null.
                selection += " " + SportTypeQueries.buildSportTypeFilter(sportTypeIds);
                break;
            }
        }
        return new Pair(selection, selectionArgs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Captured once here; onResume compares against it to detect a change of units.
        isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();

        DradatroGeneralSettings generalSettings = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
        customHeader = new ArrayList<>();

        // A missing stored value keeps the Month default set in the constructor.
        Integer historyListGroupingType = generalSettings.historyListGroupingType.get();
        if (historyListGroupingType != null) {
            this.groupingType = HistoryListAdapter.Mode.fromValue(historyListGroupingType);
        }

        // Its background is cleared with a delay in onResume and restored in onPause.
        activityBackgroundHelper = new ActivityBackgroundHandler(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater mi) {
        super.onCreateOptionsMenu(m, mi);
        mi.inflate(R.menu.menu_history_bolt, m);

        // The upsell entry is hidden for non-pro configurations, and the Google Fit import entry
        // is hidden in every case.
        if (!ApplicationStatus.getInstance().getProjectConfiguration().isPro()) {
            MenuItem upsellItem = m.findItem(R.id.menu_navigator_go_upsell);
            if (upsellItem != null) {
                upsellItem.setVisible(false);
            }
        }

        MenuItem googleFitUpdateItem = m.findItem(R.id.menu_history_import_google_fit);
        if (googleFitUpdateItem != null) {
            googleFitUpdateItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false without handling anything while no session list has loaded yet.
        if (historyAdapter == null) {
            return false;
        } else {
            switch (item.getItemId()) {
                case R.id.menu_history_import_google_fit:
                    getActivity().startActivity(DradatroEmptyFragmentActivity.createIntent(getActivity(), GoogleFitImporterFragment.class));
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Switches the period, resets the header-animation state so that the next sticky-header event
     * only seeds it, and sets isFirstLoad so the recomputed sums for the last header position are
     * drawn without sliding. Nothing happens before the adapter exists.
     */
    public void onGroupingClicked(HistoryListAdapter.Mode mode) {
        if (historyAdapter != null) {
            groupingType = mode;
            historyAdapter.setMode(mode);
            resetAnimationInfo();
            isFirstLoad = true;
            reloadHeaderSums(lastHeaderItemPosition);
        }
    }

    /**
     * Opens the filter screen with the current selection; the chosen lists come back through
     * onActivityResult.
     */
    private void onFilterClicked() {
        Intent intent = new Intent(getActivity(), SporttypeFilterActivity.class);
        Bundle b = SporttypeFilterActivity.createExtras(selectedSports, unselectedSports);
        intent.putExtras(b);
        getActivity().startActivityForResult(intent, REQUEST_CODE_SPORTTYPE_FILTER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed result from the filter screen applies new lists; any other result keeps
        // the current filter.
        if (requestCode == REQUEST_CODE_SPORTTYPE_FILTER && resultCode == Activity.RESULT_OK) {
            onSportTypesSelected(data.getIntegerArrayListExtra("selectedSports"),
                    data.getIntegerArrayListExtra("unselectedSports"));
        }
    }

    /**
     * Inflates and binds the layout and wires the list, scroll, spinner and filter listeners. It
     * then starts the sport-type loader that begins the loading chain, evaluates the card and
     * bubble rules, loads the ad and binds to SyncService.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_history, container, false);
        ButterKnife.bind(this, root);

        // prevent the StickyListHeadersListView from bouncing
        historyListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The fragment itself handles row clicks and sticky-header changes.
        historyListView.setOnItemClickListener(this);
        historyListView.setOnStickyHeaderChangedListener(this);
        // Measures scroll speed for the header animation, and slides the floating action button
        // out while scrolling down and back on scrolling up, using the direction callbacks of
        // ScrollDirectionListener.
        historyListView.setOnScrollListener(new ScrollDirectionListener(getActivity()) {
            // current is the last first-visible row, currentItemVisibleSince is when it became
            // first, and fabVisible stops the same animation from being restarted on every
            // callback.
            private int current = 0;
            private long currentItemVisibleSince = 0;
            private boolean fabVisible = true;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollSpeed = 0.0f;
                    // On API 16 and below, the header position is also marked as shown whenever
                    // scrolling stops.
                    if (Build.VERSION.SDK_INT <= 16) {
                        update();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // The speed is one row divided by the time since the first visible row last
                // changed. For example, 50 ms gives 1/50*1000 = 20 rows/s, above 15, so the next
                // header change redraws without sliding, while 100 ms gives 10 and slides.
                if (firstVisibleItem != current) {
                    long currentTime = System.currentTimeMillis();
                    float timeElapsed = (currentTime - currentItemVisibleSince);
                    scrollSpeed = Math.abs(1 / timeElapsed * 1000);
                    currentItemVisibleSince = currentTime;
                    current = firstVisibleItem;
                }
            }

            @Override
            public void onScrollDown() {
                if (fabVisible) {
                    fabVisible = false;
                    // Translates the button down by the distance from its top to the container's
                    // height, which moves it just past the bottom edge.
                    fabAddManualSession.animate().translationY(HistoryFragment.this.container.getHeight() - fabAddManualSession.getY()).setInterpolator(AnimationInterpolators.defaultInterpolator());
                }
            }


            @Override
            public void onScrollUp() {
                if (!fabVisible) {
                    fabVisible = true;
                    fabAddManualSession.animate().translationY(0).setInterpolator(AnimationInterpolators.defaultInterpolator());
                }
            }
        });

        // Pull-to-refresh, which starts a session sync in onRefresh, is enabled only if the user
        // is logged in at view creation.
        swipeRefreshLayout.setEnabled(ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn());
        swipeRefreshLayout.setOnRefreshListener(this);

        // Starts the chain: the sport-type result fills the filter lists and then restarts the
        // session-list loader.
        getLoaderManager().initLoader(LOADER_ID_SPORT_TYPES, null, this);

        // Kept in a field so that onBackPressed can forward back presses to it.
        addManualSessionBubbleRule = new AddManualSessionBubbleRule();

        // Each satisfied card rule appends a card to customHeader, and the bubble rule points at
        // the add button.
        BehaviourReporter.evaluateRules(134217739L, getDradatroActivity(),
                new LoginToBackupRule(),
                new TellAboutDradatroRule(),
                new RecordsInWebRule(),
                new NewStatisticsRule(),
                new GoogleFitSyncRule(),
                addManualSessionBubbleRule

        );
        initAd();

        // Maps the grouping to spinner positions Week 0, Month 1, Year 2, Overall 3;
        // onItemSelected uses the same mapping in reverse.
        int initialFilterSpinnerPosition = 0;

        switch (groupingType) {
            case Week: {
                initialFilterSpinnerPosition = 0;
                break;
            }
            case Month: {
                initialFilterSpinnerPosition = 1;
                break;
            }
            case Year: {
                initialFilterSpinnerPosition = 2;
                break;
            }
            case Overall: {
                initialFilterSpinnerPosition = 3;
                break;
            }
        }

        spinnerTimeframe.setAdapter(new TimeFrameAdapter(getActivity(), R.layout.list_item_time_frame_dropdown));
        spinnerTimeframe.setSelection(initialFilterSpinnerPosition);
        spinnerTimeframe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Without the history-filter feature, only Month (position 1) is accepted. Any
                // other choice opens the upsell screen and sets the spinner back to Month, which
                // calls onItemSelected again with 1.
                if (((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isHistoryFilterFeatureUnlocked() || i == 1) {
                    switch (i) {
                        case 0:
                            onGroupingClicked(HistoryListAdapter.Mode.Week);
                            break;
                        case 1:
                            onGroupingClicked(HistoryListAdapter.Mode.Month);
                            break;
                        case 2:
                            onGroupingClicked(HistoryListAdapter.Mode.Year);
                            break;
                        case 3:
                            onGroupingClicked(HistoryListAdapter.Mode.Overall);
                            break;
                    }
                } else {
                    onUpsellingClicked();
                    spinnerTimeframe.setSelection(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClicked();
            }
        });

        // Released in onDestroyView when bound is true; connection results arrive in mConnection.
        Intent intent = new Intent(getActivity(), SyncService.class);
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        if (getActivity() instanceof DrawerActivity) {
            ToolbarHelper.showDrawerIndicator(((DrawerActivity) getActivity()));
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the onEventMainThread handlers
        // only run while the views are bound.
        EventBus.getDefault().register(this);
    }

    /**
     * Casts the host, so it throws ClassCastException if the fragment is hosted by any other
     * activity.
     */
    public NavigatorActivity getDradatroActivity() {
        return (NavigatorActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        // The event bus and the sync listener are released before ButterKnife.unbind, so their
        // callbacks stop before the view fields are nulled.
        EventBus.getDefault().unregister(this);
        if (bound) {
            binder.removeSyncStatusListener(syncStatusListener);
            getActivity().unbindService(mConnection);
        }
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        if (id == LOADER_ID_SPORT_TYPES) {
            loader = new CursorLoader(getActivity(), DradatroContentProvider.sessionsUri,
                    new String[]{"DISTINCT sportType"}, SELECTION_VISIBLE_SESSIONS, null, null);
        } else if (id == LOADER_ID_SESSION_LIST) {
            // Reads selectedSports when the loader is created, so a filter change needs
            // restartLoader to take effect.
            String selection = SELECTION_VISIBLE_SESSIONS + " " + SportTypeQueries.buildSportTypeFilter(selectedSports);
            loader = new CursorLoader(getActivity(),
                    DradatroContentProvider.sessionsUri,
                    SessionColumns.PROJECTION,
                    selection,
                    null,
                    "endTime DESC");
        } else {
            String selection = args.getString(EXTRA_SELECTION);
            String[] selectionArgs = args.getStringArray(EXTRA_SELECTION_ARGS);
            loader = new CursorLoader(getActivity(), DradatroContentProvider.sessionsSummaryUri, null, selection,
                    selectionArgs,
                    null);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }
        if (loader.getId() == LOADER_ID_SPORT_TYPES) {

            // Rebuilds both lists from scratch on every sport-type result.
            selectedSports.clear();
            unselectedSports.clear();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(loader.getContext());

            if (data != null && data.moveToFirst()) {
                do {
                    int sportTypeId = data.getInt(data.getColumnIndex("sportType"));

                    // A sport type with no stored preference counts as selected.
                    if (sharedPreferences.getBoolean("HistorySportTypeSelected." + sportTypeId, true)) {
                        selectedSports.add(sportTypeId);
                    } else {
                        unselectedSports.add(sportTypeId);
                    }

                } while (data.moveToNext());
            }

            // If every type was unselected, all of them become selected. For example, stored false
            // for types 1 and 3 gives selected [1, 3] and unselected [], so the list is never
            // filtered down to nothing.
            if (selectedSports.isEmpty()) {
                selectedSports.addAll(unselectedSports);
                unselectedSports.clear();
            }

            totalSportTypesCount = selectedSports.size() + unselectedSports.size();

            setFilterButtonText();

            // restartLoader rather than initLoader, so the session query is rebuilt with the new
            // selectedSports.
            getLoaderManager().restartLoader(LOADER_ID_SESSION_LIST, null, this);


        } else if (loader.getId() == LOADER_ID_SESSION_LIST) {
            // The first list result creates the adapter with the current grouping and the shared
            // customHeader list; later results only swap the cursor.
            if (historyAdapter == null) {
                historyAdapter = new HistoryListAdapter(
                        activity,
                        R.layout.list_item_history,
                        R.layout.list_item_history_header,
                        data,
                        groupingType,
                        customHeader
                );
                historyListView.setAdapter(historyAdapter);
            } else {
                historyAdapter.swapCursor(data);
            }

            // With no rows, an empty-state child fragment replaces the list container.
            if (historyAdapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);

                EmptyMaterialStateFragment emptyFragment = EmptyMaterialStateFragment.newInstance(R.string.history_no_session_top, R.string.history_no_session_bottom,
                        R.drawable.ic_list_big, EmptyMaterialStateFragment.ButtonAction.NONE);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_history_empty_fragment, emptyFragment);
                transaction.commit();
            } else {
                emptyView.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
            }

            if (activity != null) {
                // Rebuilds the options menu now that historyAdapter exists, which
                // onOptionsItemSelected checks for.
                activity.supportInvalidateOptionsMenu();
            }

            // Sums for row 0 are requested only on a first load; after that, sum reloads come from
            // sticky-header changes.
            if (isFirstLoad) {
                reloadHeaderSums(0);
            }

        } else {
            // Summary branch: the first row holds the totals for the requested period, and
            // sessionCount, distance and startTime are bound into the header panel.
            data.moveToFirst();
            final long startTime = data.getLong(data.getColumnIndex("startTime"));
            final long distance = data.getLong(data.getColumnIndex("sumDistance"));
            final int sessionCount = data.getInt(data.getColumnIndex("sessionCount"));
            final long runningTime = data.getLong(data.getColumnIndex("sumRuntime"));
            final long calories = data.getLong(data.getColumnIndex("sumCalories"));
            final int sumCheerings = data.getInt(data.getColumnIndex("sumCheerings"));
            final int sumElevationGain = data.getInt(data.getColumnIndex("sumElevationGain"));
            final int sumElevationLoss = data.getInt(data.getColumnIndex("sumElevationLoss"));
            // Slides only after the first sum load and while scrolling slowly. For example,
            // scrollSpeed 20 with isFirstLoad false redraws in place.
            boolean animateHeader = (!this.isFirstLoad && (this.scrollSpeed < 15.0F));
            View previousHeaderView;
            // When sliding, the hidden next view gets the new values and is then slid in;
            // otherwise the visible view is updated directly.
            if (animateHeader) {
                previousHeaderView = this.headerView.getNextView();
            } else {
                previousHeaderView = this.headerView.getCurrentView();
            }
            HistoryListAdapter.HeaderViewHolder holder;
            // Reuses the holder stored in the view's tag; when the tag is empty, a new holder is
            // created.
            if (previousHeaderView.getTag() == null) {
                holder = new HistoryListAdapter.HeaderViewHolder(previousHeaderView);
            } else {
                holder = ((HistoryListAdapter.HeaderViewHolder) previousHeaderView.getTag());
            }
            historyAdapter.bindHeaderView(holder, sessionCount, distance, startTime);
            if (animateHeader) {
                // A larger next position than the one last shown is reported as Up, and that
                // slides the panel up; every other case slides down.
                if (this.getDirection() == Direction.Up) {
                    this.headerView.slideUp();
                } else {
                    this.headerView.slideDown();
                }
            }
            // Records the shown position for the next direction check, and clears isFirstLoad so
            // later header changes may slide.
            this.update();
            this.isFirstLoad = false;

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int sessionId = getSessionId(position);
        if (sessionId != -1) {
            Intent detailIntent = new Intent(getActivity(), SessionDetailActivity.class);
            detailIntent.putExtra("sessionId", sessionId);
            detailIntent.putExtra("isManualSession", isManualSession(position));
            detailIntent.putExtra("isHeartRateAvailable", hasHrTrace(position));
            detailIntent.putExtra("hasDistanceForGraphs", hasDistanceForGraphs(position));
            detailIntent.putExtra("isCadenceAvailable", hasCadenceTrace(position));
            detailIntent.putExtra("isGradientAvailable", hasGradient(position));
            startActivity(detailIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        activityBackgroundHelper.restoreBackground();
        DradatroGeneralSettings generalSettings = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
        generalSettings.historyListGroupingType.set(groupingType.getValue());

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        for (Integer sportTypeId : selectedSports) {
            editor.putBoolean("HistorySportTypeSelected." + sportTypeId, true);
        }
        // the unselected states are stored as well
        for (Integer sportTypeId : unselectedSports) {
            editor.putBoolean("HistorySportTypeSelected." + sportTypeId, false);
        }
        editor.commit();

        // The ad manager only exists when initAd created one.
        if (adManager != null) {
            adManager.pause();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (addManualSessionBubbleRule != null) {
            addManualSessionBubbleRule.onBackPressed();
        }
        return false;
    }

    private void onUpsellingClicked() {
        // Opens the upsell screen for the history-filter feature; the spinner handler calls this
        // for locked timeframes.
        Intent upsellIntent = ProFeatureManager.getInstance().getUpsellProvider().getUpsellIntent(getActivity(), "history", "history_filter", ProFeature.historyFilter);
        startActivity(upsellIntent);
    }

    /**
     * Copies the filter screen's lists into the shared fields and passes the new selection to the
     * adapter. It then forces a non-sliding sum reload for the last header position, restarts the
     * list query and refreshes the label.
     */
    public void onSportTypesSelected(ArrayList<Integer> selectedSports, ArrayList<Integer> unselectedSports) {
        this.selectedSports.clear();
        this.selectedSports.addAll(selectedSports);
        this.unselectedSports.clear();
        this.unselectedSports.addAll(unselectedSports);

        if (historyAdapter != null) {
            historyAdapter.setFilterIds(this.selectedSports);
        }

        isFirstLoad = true;

        reloadHeaderSums(lastHeaderItemPosition);
        getLoaderManager().restartLoader(LOADER_ID_SESSION_LIST, null, this);

        setFilterButtonText();
    }

    /**
     * Shows "all activities" when nothing is unselected or nothing is selected, the type's name
     * when exactly one is selected, and otherwise the count. For example, selected [1, 3] with
     * unselected [5] shows the count 2. The button is disabled and its triangle hidden when at
     * most one sport type exists.
     */
    private void setFilterButtonText() {
        int selectedCount = selectedSports.size();

        if (unselectedSports.isEmpty() || selectedCount == 0) {
            filterText.setText(R.string.sporttype_filter_all_activities);
        } else if (selectedCount == 1) {
            filterText.setText(SportTypes.getTypeNameText(getActivity(), selectedSports.get(0)));
        } else {
            filterText.setText(getString(R.string.sporttype_filter_x_sport_types, selectedCount));
        }

        boolean filterClickable = true;

        if (totalSportTypesCount <= 1) {
            filterClickable = false;
        }

        filterButton.setClickable(filterClickable);
        filterButtonTriangle.setVisibility(filterClickable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Moves the adapter's cursor to position, takes that session's start time at midnight, and
     * restarts the summary loader with the period selection from getSelectionAndArgs. It returns
     * without loading if the cursor is missing, closed or has no row at position. historyAdapter
     * must already exist.
     */
    private void reloadHeaderSums(int position) {
        Cursor c = historyAdapter.getCursor();
        if (c == null || c.isClosed() || !c.moveToPosition(position)) {
            return;
        }

        long startTime = c.getLong(c.getColumnIndex("startTime"));

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);

        // reset the time of day to 00:00:00.000
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);

        Pair<String, String[]> selectionAndArgs = getSelectionAndArgs(groupingType, cal, selectedSports);
        String selection = selectionAndArgs.first;
        String[] selectionArgs = selectionAndArgs.second;

        final Bundle args = new Bundle();
        args.putString(EXTRA_SELECTION, selection);
        args.putStringArray(EXTRA_SELECTION_ARGS, selectionArgs);

        // Destroying first makes initLoader build a new loader with the new args; initLoader alone
        // would keep an existing loader and ignore the new Bundle.
        getLoaderManager().destroyLoader(LOADER_ID_SESSION_SUMS);
        getLoaderManager().initLoader(LOADER_ID_SESSION_SUMS, args, this);
    }

    /**
     * Returns the row's _id, or -1 if the adapter or cursor is missing or the position cannot be
     * reached.
     */
    private int getSessionId(int position) {
        int sessionId = -1;
        if (historyAdapter != null && historyAdapter.getCursor() != null && historyAdapter.getCursor().moveToPosition(position)) {
            sessionId = historyAdapter.getCursor().getInt(historyAdapter.getCursor().getColumnIndex("_id"));
        }
        return sessionId;
    }

    /**
     * True when the row's distance column is at least 100; false when the row cannot be reached.
     */
    private boolean hasDistanceForGraphs(int position) {
        Cursor cursor = historyAdapter.getCursor();
        boolean hasDistanceForGraphs = false;
        if (cursor != null && cursor.moveToPosition(position)) {
            if (cursor.getLong(cursor.getColumnIndex("distance")) >= 100) {
                hasDistanceForGraphs = true;
            }
        }
        return hasDistanceForGraphs;
    }

    /**
     * A session counts as manual when its workout type is ManualEntry or its distance is exactly
     * 0.
     */
    private boolean isManualSession(int position) {
        boolean isManualSession = false;
        Cursor cursor = historyAdapter.getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            WorkoutType.Type workoutType = WorkoutType.Type.getType(cursor.getInt(cursor.getColumnIndex("workoutType")));
            long distance = cursor.getLong(cursor.getColumnIndex("distance"));
            if (workoutType == WorkoutType.Type.ManualEntry || distance == 0) {
                isManualSession = true;
            }
        }
        return isManualSession;
    }

    /**
     * True when the hasHeartrate column is above 0.
     */
    private boolean hasHrTrace(int position) {
        Cursor cursor = historyAdapter.getCursor();
        boolean hasHrTrace = false;
        if (cursor != null && cursor.moveToPosition(position)) {
            if (cursor.getInt(cursor.getColumnIndex("hasHeartrate")) > 0) {
                hasHrTrace = true;
            }
        }
        return hasHrTrace;
    }

    /**
     * True when the hasCadence column is above 0.
     */
    private boolean hasCadenceTrace(int position) {
        Cursor cursor = historyAdapter.getCursor();
        boolean hasCaTrace = false;
        if (cursor != null && cursor.moveToPosition(position)) {
            if (cursor.getInt(cursor.getColumnIndex("hasCadence")) > 0) {
                hasCaTrace = true;
            }
        }
        return hasCaTrace;
    }

    /**
     * True when the isGradientZonesAvailable column is above 0.
     */
    private boolean hasGradient(int position) {
        Cursor cursor = historyAdapter.getCursor();
        boolean hasGradient = false;
        if (cursor != null && cursor.moveToPosition(position)) {
            if (cursor.getInt(cursor.getColumnIndex("isGradientZonesAvailable")) > 0) {
                hasGradient = true;
            }
        }
        return hasGradient;
    }

    /**
     * Opens the manual-entry screen with the button's centre as the reveal start point; Y adds the
     * toolbar height. For example, a button at y 900 with height 56 and a 56 toolbar gives 900 +
     * 56 + 28 = 984.
     */
    @OnClick(value = {R.id.fragment_history_floating_action_button})
    public void addManualSession(View view) {
        Intent addNewSessiontinent = new Intent(getActivity(), AddManualSessionActivity.class);
        addNewSessiontinent.putExtra("StartRevealPointX", (int) (view.getX() + view.getWidth() / 2));
        addNewSessiontinent.putExtra("StartRevealPointY", (int) (view.getY() + getDradatroActivity().getToolbar().getHeight() + view.getHeight() / 2));
        startActivity(addNewSessiontinent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background is cleared after a 1500 ms delay and restored again in onPause.
        activityBackgroundHelper.clearBackgroundDelayed(1500);

        // After a unit change, the adapter is dropped and the list loader is requested again.
        // initLoader hands back the existing loader's data, which reaches the historyAdapter ==
        // null branch and builds a new adapter.
        if (this.isMetric != ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
            this.isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
            historyAdapter = null;
            getLoaderManager().initLoader(LOADER_ID_SESSION_LIST, null, this);
        }

        if (this.adManager != null) {
            this.adManager.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view each time the fragment starts.
        TrackingReporter.getInstance().reportScreenView(getActivity(), "history");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad when the fragment is destroyed, after its pause in onPause.
        if (this.adManager != null) {
            this.adManager.destroy();
        }
    }

    /**
     * The event bus delivers sync completion on the main thread, so the spinner is stopped
     * directly.
     */
    public void onEventMainThread(SyncCompletedData data) {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Posts the change to the view's queue, and skips it once the activity is gone or finishing.
     */
    public void hideSwipeRefreshLayout() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.post(new Runnable() {
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * A sync error also stops the spinner.
     */
    public void onEventMainThread(SyncErrorData data) {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Does nothing if the layout has no ad container. Otherwise the container is hidden when the
     * no-ads feature is unlocked, or shown with a new ad manager that loads an ad.
     */
    private void initAd() {
        ViewGroup adContainer = (ViewGroup) root.findViewById(R.id.fragment_history_bolt_ad_container);
        if (adContainer != null) {
            boolean noAdsFeatureUnlocked = ((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isNoAdsFeatureUnlocked();
            if (noAdsFeatureUnlocked) {
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer.setVisibility(View.VISIBLE);
                adManager = new AdTargetingView(adContainer, getActivity(), new AdTargetingView.AdSlot("YOUR_AD_UNIT_ID"));
                adManager.loadAd();
            }
        }
    }

    /**
     * Starts a session sync marked as manual. The spinner stops through syncStatusListener or the
     * sync completion and error events.
     */
    @Override
    public void onRefresh() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("manualSync", true);
        SyncService.startSync(getActivity(), SessionSyncService.class, bundle);
    }

    /**
     * Slide direction of the header panel, as computed by getDirection.
     */
    public enum Direction {
        Up,
        Down
    }

    /**
     * Satisfied when its own behaviour record has count zero and Google Fit is not connected. The
     * card it adds offers to activate Google Fit or decline; both buttons record the id this rule
     * checks, remove the card from customHeader and refresh the list.
     */
    private class GoogleFitSyncRule extends BehaviourRule {
        private CardInfoViewHolder cardInfoViewHolder;

        @Override
        public boolean evaluateInternally(LongSparseArray<BehaviourRecord> behaviourRecords) {
            if (behaviourRecords.get(134217781L).getCount() == 0 && !ViewModel.getInstance().getSettingsViewModel().getUserSettings().isGoogleFitApiConnected.get()) {
                return true;
            }
            return false;
        }

        @Override
        public Long[] getRequestedIds() {
            return new Long[]{134217781L};
        }

        @Override
        public void onSatisfied(TaskQueue.TaskCallback taskCallback) {
            customHeader.add(new HistoryListAdapter.HeaderItem() {
                @Override
                public View getView() {
                    // Buttons and root are made non-focusable so the list row keeps receiving item
                    // clicks, and the empty click handler makes taps on the card body do nothing.
                    final RelativeLayout cardInfoview = CardInfoViewHolder.createView(getActivity(), 0, 8, 0, 12);
                    cardInfoViewHolder = new CardInfoViewHolder(cardInfoview);
                    cardInfoViewHolder.button1.setFocusable(false);
                    cardInfoViewHolder.button2.setFocusable(false);
                    cardInfoViewHolder.root.setFocusable(false);
                    cardInfoViewHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    cardInfoViewHolder.setVisibleElements(31);
                    cardInfoViewHolder.title.setText(R.string.partner_google_fit);
                    // Captured so the button handlers can remove this exact item from
                    // customHeader.
                    final HistoryListAdapter.HeaderItem headerItem = this;
                    cardInfoViewHolder.description.setText(R.string.partner_google_fit_detail_disconnected);
                    cardInfoViewHolder.button1.setText(R.string.activate);
                    cardInfoViewHolder.button2.setText(R.string.no_thanks);

                    cardInfoViewHolder.image.setImageResource(R.drawable.ic_google_fit);

                    cardInfoViewHolder.button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            BehaviourReporter.recordBehaviour(134217781L, getDradatroActivity());
                            // Activating posts a sync request on the event bus; declining instead
                            // stores Google Fit as not connected.
                            EventBus.getDefault().post(new GoogleFitSyncRequestEvent());
                            cardInfoview.setVisibility(View.GONE);
                            customHeader.remove(headerItem);
                            removed = true;
                            historyAdapter.notifyDataSetChanged();
                        }
                    });

                    cardInfoViewHolder.button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            BehaviourReporter.recordBehaviour(134217781L, getDradatroActivity());
                            cardInfoview.setVisibility(View.GONE);
                            customHeader.remove(headerItem);
                            removed = true;
                            historyAdapter.notifyDataSetChanged();
                            ViewModel.getInstance().getSettingsViewModel().getUserSettings().isGoogleFitApiConnected.set(false);
                        }
                    });

                    return cardInfoview;
                }
            });

            // Refreshes the list at once if the adapter already exists; otherwise the card shows
            // when the adapter is created with customHeader.
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }

            // Reports to the task queue that this rule finished.
            taskCallback.onFinished(true);

        }


        @Override
        public void destroy() {

        }
    }

    /**
     * Satisfied while the user is not logged in and the decline record has count zero. Join now
     * posts an event to open login but records nothing, so the card can be added again at a later
     * evaluation if the user is still logged out; No thanks records the decline.
     */
    private class LoginToBackupRule extends BehaviourRule {
        private CardInfoViewHolder cardInfoViewHolder;

        @Override
        public boolean evaluateInternally(LongSparseArray<BehaviourRecord> behaviourRecords) {
            if (behaviourRecords.get(184549388L).getCount() == 0 && !ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
                return true;
            }
            return false;
        }

        @Override
        public Long[] getRequestedIds() {
            return new Long[]{134217740L, 184549388L};
        }

        @Override
        public void onSatisfied(TaskQueue.TaskCallback taskCallback) {
            customHeader.add(new HistoryListAdapter.HeaderItem() {
                @Override
                public View getView() {
                    // Same card layout and focus handling as the other cards, with backup texts
                    // and a user image.
                    final RelativeLayout cardInfoview = CardInfoViewHolder.createView(getActivity(), 0, 8, 0, 12);
                    cardInfoViewHolder = new CardInfoViewHolder(cardInfoview);
                    cardInfoViewHolder.button1.setFocusable(false);
                    cardInfoViewHolder.button2.setFocusable(false);
                    cardInfoViewHolder.root.setFocusable(false);
                    cardInfoViewHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    cardInfoViewHolder.setVisibleElements(31);
                    cardInfoViewHolder.title.setText(R.string.backup_your_stats);
                    final HistoryListAdapter.HeaderItem headerItem = this;
                    cardInfoViewHolder.description.setText(R.string.login_to_save_on_dradatro);
                    cardInfoViewHolder.button1.setText(R.string.join_now);
                    cardInfoViewHolder.button2.setText(R.string.no_thanks);

                    cardInfoViewHolder.image.setImageResource(R.drawable.ic_user_male);

                    cardInfoViewHolder.button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            EventBus.getDefault().post(new OpenLoginScreenEvent());
                            cardInfoview.setVisibility(View.GONE);
                            customHeader.remove(headerItem);
                            removed = true;
                            historyAdapter.notifyDataSetChanged();
                        }
                    });

                    cardInfoViewHolder.button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            BehaviourReporter.recordBehaviour(184549388L, getDradatroActivity());
                            cardInfoview.setVisibility(View.GONE);
                            customHeader.remove(headerItem);
                            removed = true;
                            historyAdapter.notifyDataSetChanged();
                        }
                    });

                    return cardInfoview;
                }
            });

            // Refreshes the list if the adapter exists, then reports the task finished.
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }

            taskCallback.onFinished(true);
        }


        @Override
        public void destroy() {

        }
    }

    /**
     * During evaluation, if the first record read has count zero, the card's own id is recorded
     * straight away. The card is shown while the record for that id in behaviourRecords is below
     * 1.
     */
    private class NewStatisticsRule extends BehaviourRule {
        private CardInfoViewHolder cardInfoViewHolder;

        @Override
        public boolean evaluateInternally(LongSparseArray<BehaviourRecord> behaviourRecords) {

            if (behaviourRecords.get(134217739L).getCount() == 0) {
                BehaviourReporter.recordBehaviour(117440567L, getActivity());
            }
            return behaviourRecords.get(117440567L).getCount() < 1;
        }

        @Override
        public Long[] getRequestedIds() {
            return new Long[]{
                    117440567L};
        }

        @Override
        public void onSatisfied(TaskQueue.TaskCallback taskCallback) {
            customHeader.add(new HistoryListAdapter.HeaderItem() {
                @Override
                public View getView() {
                    final RelativeLayout cardInfoview = CardInfoViewHolder.createView(getActivity(), 0, 8, 0, 12);
                    cardInfoViewHolder = new CardInfoViewHolder(cardInfoview);
                    cardInfoViewHolder.button1.setFocusable(false);
                    cardInfoViewHolder.button2.setFocusable(false);
                    cardInfoViewHolder.root.setFocusable(false);
                    cardInfoViewHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    cardInfoViewHolder.setVisibleElements(31);
                    cardInfoViewHolder.title.setText(R.string.history_card_new_statistics_title);
                    final HistoryListAdapter.HeaderItem headerItem = this;
                    cardInfoViewHolder.description.setText(R.string.history_card_new_statistics_description);
                    cardInfoViewHolder.button1.setText(R.string.show_me);
                    cardInfoViewHolder.button2.setText(R.string.got_it);

                    cardInfoViewHolder.image.setImageResource(R.drawable.ic_statistics);

                    // Both buttons record the id this rule checks and remove the card; Show me
                    // also asks the host NavigatorActivity to navigate.
                    cardInfoViewHolder.button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            BehaviourReporter.recordBehaviour(117440567L, getActivity());
                            ((NavigatorActivity) getActivity()).navigateTo(110);
                            cardInfoview.setVisibility(View.GONE);
                            customHeader.remove(headerItem);
                            removed = true;
                            historyAdapter.notifyDataSetChanged();
                        }
                    });

                    cardInfoViewHolder.button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            BehaviourReporter.recordBehaviour(117440567L, getActivity());
                            cardInfoview.setVisibility(View.GONE);
                            customHeader.remove(headerItem);
                            removed = true;
                            historyAdapter.notifyDataSetChanged();
                        }
                    });

                    return cardInfoview;
                }
            });

            // Refreshes the list if the adapter exists, then reports the task finished.
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }

            taskCallback.onFinished(true);

        }

        @Override
        public void destroy() {

        }
    }

    /**
     * Satisfied for a logged-in user whose session count leaves 2 when divided by 5 and is above
     * 5, as long as the records card has not been used. For example, counts 7, 12 and 17 qualify,
     * but 2 does not.
     */
    private class RecordsInWebRule extends BehaviourRule {
        private CardInfoViewHolder cardInfoViewHolder;

        @Override
        public boolean evaluateInternally(LongSparseArray<BehaviourRecord> behaviourRecords) {
            BehaviourRecord sessionCount = behaviourRecords.get(134217739L);
            BehaviourRecord recordsGlanced = behaviourRecords.get(134217742L);
            BehaviourRecord records = behaviourRecords.get(117440526L);
            if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
                if ((sessionCount.getCount() % 5) == 2 && sessionCount.getCount() > 5) {
                    if (records.getCount() < 1) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public Long[] getRequestedIds() {
            return new Long[]{
                    134217742L,
                    117440526L};
        }

        @Override
        public void onSatisfied(TaskQueue.TaskCallback taskCallback) {
            customHeader.add(new HistoryListAdapter.HeaderItem() {
                @Override
                public View getView() {
                    final RelativeLayout cardInfoview = CardInfoViewHolder.createView(getActivity(), 0, 8, 0, 12);
                    cardInfoViewHolder = new CardInfoViewHolder(cardInfoview);
                    cardInfoViewHolder.button1.setFocusable(false);
                    cardInfoViewHolder.button2.setFocusable(false);
                    cardInfoViewHolder.root.setFocusable(false);
                    cardInfoViewHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    // A single-button card; only button1 gets text and a handler.
                    cardInfoViewHolder.setVisibleElements(29);
                    cardInfoViewHolder.title.setText(R.string.you_re_record_holder);
                    final HistoryListAdapter.HeaderItem headerItem = this;
                    cardInfoViewHolder.description.setText(R.string.curous_about_fastest_activities);
                    cardInfoViewHolder.button1.setText(R.string.show_me);

                    cardInfoViewHolder.image.setImageResource(R.drawable.ic_records);

                    cardInfoViewHolder.button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            // Records the card's use, then opens a web page built from the user id
                            // and stored access token with ACTION_VIEW before removing the card.
                            BehaviourReporter.recordBehaviour(117440526L, getDradatroActivity());
                            final Context context = getActivity();

                            long userId = ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
                            String accessToken = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.get();

                            StringBuffer url = new StringBuffer()
                                    .append("https://www.sports-portal.example")
                                    .append(String.format("/users/%d", userId))
                                    .append("/statistics/records")
                                    .append(String.format("?access_token=%s", accessToken));

                            Intent intent = new Intent("android.intent.action.VIEW");
                            Uri uri = Uri.parse(url.toString());
                            intent.setData(uri);
                            context.startActivity(intent);
                            cardInfoview.setVisibility(View.GONE);
                            customHeader.remove(headerItem);
                            removed = true;
                            historyAdapter.notifyDataSetChanged();
                        }
                    });

                    return cardInfoview;
                }
            });

            // Records the shown-card id each time the card is added, before the task is reported
            // finished.
            BehaviourReporter.recordBehaviour(134217742L, getDradatroActivity());
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }
            taskCallback.onFinished(true);
        }

        @Override
        public void destroy() {

        }
    }

    /**
     * Satisfied for a logged-in user whose session count is a nonzero multiple of 5, such as 5, 10
     * or 15, while the card's own record is below 1.
     */
    private class TellAboutDradatroRule extends BehaviourRule {
        private CardInfoViewHolder cardInfoViewHolder;

        @Override
        public boolean evaluateInternally(LongSparseArray<BehaviourRecord> behaviourRecords) {
            BehaviourRecord sessionCount = behaviourRecords.get(134217739L);
            BehaviourRecord tellAboutRecord = behaviourRecords.get(117440525L);

            if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
                if ((sessionCount.getCount() % 5) == 0 && sessionCount.getCount() != 0) {
                    if (tellAboutRecord.getCount() < 1) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public Long[] getRequestedIds() {
            return new Long[]{134217739L, 117440525L};
        }

        @Override
        public void onSatisfied(TaskQueue.TaskCallback taskCallback) {
            customHeader.add(new HistoryListAdapter.HeaderItem() {
                @Override
                public View getView() {
                    final RelativeLayout cardInfoview = CardInfoViewHolder.createView(getActivity(), 0, 8, 0, 12);
                    cardInfoViewHolder = new CardInfoViewHolder(cardInfoview);
                    cardInfoViewHolder.button1.setFocusable(false);
                    cardInfoViewHolder.button2.setFocusable(false);
                    cardInfoViewHolder.root.setFocusable(false);
                    cardInfoViewHolder.image.setImageResource(R.drawable.ic_laptop);
                    cardInfoViewHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    cardInfoViewHolder.setVisibleElements(29);
                    cardInfoViewHolder.title.setText(R.string.visit_dradatro_com);
                    final HistoryListAdapter.HeaderItem headerItem = this;
                    cardInfoViewHolder.description.setText(R.string.go_to_our_website_advanced_features);
                    cardInfoViewHolder.button1.setText(R.string.show_me);

                    // The single button records the card's use, opens the website with the access
                    // token through AppLinkUtil, and removes the card.
                    cardInfoViewHolder.button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            BehaviourReporter.recordBehaviour(117440525L, getDradatroActivity());
                            AppLinkUtil.openWebsiteWithAccessToken(getActivity());
                            cardInfoview.setVisibility(View.GONE);
                            customHeader.remove(headerItem);
                            removed = true;
                            historyAdapter.notifyDataSetChanged();
                        }
                    });

                    return cardInfoview;
                }
            });

            // Refreshes the list if the adapter exists, then reports the task finished.
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }
            taskCallback.onFinished(true);

        }

        @Override
        public void destroy() {

        }
    }

    /**
     * Shows a bubble on the add button when the session count leaves 1 when divided by 5, such as
     * 1, 6 or 11, and the bubble record is below 1. It is constructed in onCreateView because the
     * constructor needs the attached activity's window.
     */
    public class AddManualSessionBubbleRule extends BubbleRule {
        @Override
        public boolean evaluateInternally(LongSparseArray<BehaviourRecord> behaviourRecords) {
            BehaviourRecord sessionCount = behaviourRecords.get(134217739L);
            BehaviourRecord bubbleCount = behaviourRecords.get(134217749L);
            return (sessionCount.getCount() % 5) == 1 && bubbleCount.getCount() < 1;
        }

        @Override
        public Long[] getRequestedIds() {
            return new Long[]{134217739L, 134217749L};
        }

        /**
         * Runs the base BubbleRule handling, then reports the task finished.
         */
        @Override
        public final void onSatisfied(TaskQueue.TaskCallback taskCallback) {
            super.onSatisfied(taskCallback);
            taskCallback.onFinished(true);
        }


        /**
         * Looks the button up through the activity, so the fragment view must already be attached.
         */
        @Override
        public View getTarget() {
            return getActivity().findViewById(R.id.fragment_history_floating_action_button);
        }

        @Override
        public Bubble createBubble(Bubble.Builder builder) {
            return builder.setTitle(R.string.bubble_add_manual_session_title).setDescription(R.string.bubble_add_manual_session_description).build();
        }

        public AddManualSessionBubbleRule() {
            super(getActivity().getWindow(), null, getActivity(), 134217779L);
        }

        @Override
        public long getDelay() {
            // Value handed to BubbleRule as the delay before the bubble shows.
            return 100;
        }
    }

    /**
     * Destroys any current ad manager and runs initAd again, which may now hide the container
     * instead of loading a new ad.
     */
    public void updateAds() {
        ViewGroup adContainer = (ViewGroup) root.findViewById(R.id.fragment_history_bolt_ad_container);
        if (adContainer != null) {
            if (adManager != null) {
                adManager.destroy();
                adManager = null;
            }
            initAd();
        }
    }

    /**
     * Remembers the header just reported, which getDirection compares with oldHeaderPosition.
     */
    private void setNextAnimationInfo(long nextHeaderId, int nextItemPosition) {
        this.nextHeaderId = nextHeaderId;
        this.nextItemPosition = nextItemPosition;
    }

    /**
     * With nextHeaderId at -1, the next sticky-header event only seeds the info and does not
     * reload the sums.
     */
    private void resetAnimationInfo() {
        this.nextHeaderId = -1;
        this.nextItemPosition = 0;
    }

    /**
     * Marks the pending header position as the one the panel now shows.
     */
    private void update() {
        this.oldHeaderPosition = nextItemPosition;
    }

    /**
     * For example, if the panel last showed position 0 and the next header is at 5, the result is
     * Up; equal or smaller positions give Down.
     */
    private Direction getDirection() {
        if (this.nextItemPosition > this.oldHeaderPosition) {
            return Direction.Up;
        }
        return Direction.Down;
    }

    /**
     * The first event after a reset only records the header. A later event with a different header
     * id reloads the sums for that header's row, records it and stores it as
     * lastHeaderItemPosition. For example, after header 10 at position 0, header 9 at position 5
     * reloads the sums for row 5.
     */
    @Override
    public void onStickyHeaderChanged(final StickyListHeadersListView listView, final View stickyHeader, final int position, final long headerId) {

        if (historyAdapter != null) {
            if (nextHeaderId == -1) {
                setNextAnimationInfo(headerId, position);
            } else {
                if (nextHeaderId != headerId) {
                    reloadHeaderSums(position);
                    setNextAnimationInfo(headerId, position);
                    this.lastHeaderItemPosition = position;
                }
            }
        }
    }
}
