/*
 * Shows one recorded session in a tabbed pager and loads it in two stages. A CursorLoader reads
 * the session row into a SessionSummary, which is posted as a sticky EventBus event. Then either a
 * server download of traces is requested or a background AsyncTaskLoader reads the traces from
 * SessionDatabase, derives missing altitude, zone statistics, splits and gradient data, and writes
 * some derived values back. The resulting SessionData is posted sticky too, and the pager
 * adapter's tabs are adjusted from flags that this background load set. The session id comes from
 * arguments, saved state or a MonthSelectedEvent, and loadSession must run before anything loads;
 * menu actions then share, export, edit or delete the loaded session.
 */
package com.dradatro.android.fragments.bolt;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import at.dradatro.server.comm.resources.data.routes.RouteInfo;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailResponse;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.AdditionalInfoActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.adapter.bolt.SessionDetailPagerAdapter;
import com.dradatro.android.behaviour.rules.AfterSessionActivityRule;
import com.dradatro.android.ad.rules.AfterSessionInterstitialAdRule;
import com.dradatro.android.ad.rules.AfterSessionRateUsRule;
import com.dradatro.android.behaviour.rules.AfterSessionRule;
import com.dradatro.android.behaviour.rules.SessionDetailRule;
import com.dradatro.android.ad.rules.ShareBubbleRule;
import com.dradatro.android.ad.rules.TrainingPlanCompletedRule;
import com.dradatro.android.ble.internal.sensor.data.BikeDataNew;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.compuware.CompuwareLog;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.sharing.request.ShareOptions;
import com.dradatro.android.common.ui.activities.SharingActivity;
import com.dradatro.android.common.ui.activities.base.ActivityHost;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.ui.fragments.PageChangeListener;
import com.dradatro.android.common.ui.layout.ConfirmDialog;
import com.dradatro.android.common.ui.view.PagerSlidingTabStrip;
import com.dradatro.android.common.ui.view.DradatroViewPager;
import com.dradatro.android.common.util.PackageUtil;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.contentProvider.SessionTables;
import com.dradatro.android.contentProvider.trainingPlan.WorkoutRepository;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.CadenceZoneStatistics;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.data.GradientData;
import com.dradatro.android.data.HeartRateZoneStatistics;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.service.FitnessApiDeleteService;
import com.dradatro.android.service.SyncService;
import com.dradatro.android.service.TrainingPlanSyncServices;
import com.dradatro.android.sharing.events.SportSessionCompletedShare;
import com.dradatro.android.tablet.events.MonthSelectedEvent;
import com.dradatro.android.tablet.fragments.TabletHistoryFragment;
import com.dradatro.android.util.AdTargetingView;
import com.dradatro.android.util.GradientCalculator;
import com.dradatro.android.util.KmlExportTask;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.BaseSplitCalculator;
import com.dradatro.android.util.upsell.ProFeature;
import com.dradatro.android.util.upsell.ProFeatureManager;
import com.dradatro.android.util.webservice.WebserviceUtils;
import com.dradatro.android.viewmodel.RouteViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.SplitTableViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callback.WebserviceCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SessionDetailFragment extends BaseFragment {

    /**
     * Keys for both the fragment arguments and saved state, since onCreateView reads either bundle
     * the same way; loadSession also puts EXTRA_SESSION_ID into the summary loader bundle, which
     * the loader reads back as "sessionId".
     */
    public static final String EXTRA_SESSION_ID = "sessionId";
    public static final String EXTRA_IS_MANUAL_SESSION = "isManualSession";
    public static final String EXTRA_IS_NEW_SESSIONS = "isNewSession";
    public static final String EXTRA_IS_HEART_RATE_AVAILABLE = "isHeartRateAvailable";
    public static final String EXTRA_IS_CADENCE_AVAILABLE = "isCadenceAvailable";
    public static final String EXTRA_IS_GRADIENT_AVAILABLE = "isGradientAvailable";
    public static final String EXTRA_HAS_DISTANCE_FOR_GRAPHS = "hasDistanceForGraphs";
    public static final String EXTRA_START_SHARING = "startSharing";
    /**
     * Marks that no session is chosen: loadSession then only refreshes the menu, the edit item is
     * hidden, and behaviour rules are not evaluated.
     */
    private static final int SESSION_INVALID = -1;
    /**
     * Separate ids let both loaders share one LoaderManager, so restarting one never replaces the
     * other.
     */
    private static final int LOADER_ID_SESSION_SUMMARY = 0;
    private static final int LOADER_ID_SESSION_DETAILS = 1;
    private static final int EDIT_REQUEST_CODE = 1412;
    //Create a new split after the following distance in meter
    public static final int SPLIT_DISTANCE = 100;
    /**
     * Passed with the split distance to BaseSplitCalculator when the split table is built in
     * getSessionData.
     */
    public static final int SPLIT_DURATION = 10000;//10s in ms
    /**
     * Compared with summary.getDistance(): below it the graph tabs are removed when the summary
     * loads, and getSessionData sets hasDistanceForGraphs only at or above it, so 99 gives false
     * and 100 gives true.
     */
    public static final int MINIMUM_DISTANCE_FOR_GRAPHS = 100;

    /**
     * The shown session; set from arguments or saved state in onCreateView and replaced when a
     * MonthSelectedEvent names another session.
     */
    private int sessionId = SESSION_INVALID;
    private boolean isManualSession;
    private boolean isNewSession;
    private boolean hasDistanceForGraphs;
    /**
     * heartrateZonesAvailable comes from arguments and only shapes the adapter's first tab set;
     * isHrZonesAvailable below is set by the background load from whether a heart-rate trace
     * exists, and onDataLoaded uses that one.
     */
    private boolean heartrateZonesAvailable;
    private boolean isGradientAvailable;
    private boolean isCadenceZonesAvailable;
    private boolean startSharing;
    private SessionSummary summary;
    private SessionData sessionData;
    private boolean isHrZonesAvailable;
    /**
     * Read once when the fragment is constructed; it gates both the gradient computation in
     * getSessionData and the gradient tab in onDataLoaded.
     */
    private boolean isGradientFeatureAvailable = ((DradatroConfiguration) ApplicationStatus.getInstance()
                                                           .getProjectConfiguration()).isGradientFeatureAvailable();
    private AdTargetingView adManager;
    /**
     * Kept after the summary loads so onResume can start the details loader with the same
     * arguments if its result has not arrived yet.
     */
    public Bundle sessionDataArgs;

    @Bind(R.id.fragment_session_detail_pager)
    protected DradatroViewPager pager;
    @Bind(R.id.fragment_session_detail_tabs)
    protected PagerSlidingTabStrip tabs;
    private SessionDetailPagerAdapter pagerAdapter;
    private MenuItem earthViewMenuItem;
    /**
     * Held so onDestroy can cancel a details load that is still running.
     */
    private AsyncTaskLoader<SessionData> sessionDataLoaderAsync;

    //load session data in background
    final android.support.v4.app.LoaderManager.LoaderCallbacks<SessionData> sessionDataLoader = new
                                                                                                        android.support.v4.app.LoaderManager
                                                                                                                .LoaderCallbacks<SessionData>() {

        @Override
        public Loader<SessionData> onCreateLoader(int id, final Bundle args) {
            // Only the details id builds a loader here; any other id yields null.
            switch (id) {
                case LOADER_ID_SESSION_DETAILS:
                    // A null bundle is reported now and again in the background, where the load
                    // then returns null; onLoadFinished turns that null into closing the activity.
                    if (args == null) {
                        CompuwareLog.reportError("SessionDetail.Args.Null",
                                new RuntimeException("SessionDetail args are null"));
                    }
                    // The session the load is for, taken on the main thread: another session
                    // selected while it runs does not change what it reads and stores.
                    final int loadSessionId = sessionId;
                    // Captured with the id for the same reason; getSessionData reads distance,
                    // route id and heart-rate availability from it, so a summary must already be
                    // loaded when this loader is created.
                    final SessionSummary loadSummary = summary;
                    sessionDataLoaderAsync = new AsyncTaskLoader<SessionData>(getActivity()) {

                        @Override
                        public SessionData loadInBackground() {
                            if (args == null) {
                                CompuwareLog.reportError("SessionDetail.Args.Null.BackGround",
                                        new RuntimeException(
                                                "SessionDetail args are null in Background"));
                                return null;
                            }
                            // These keys match what getBundleForSessionDataLoader writes; a key
                            // that is missing reads as false, 0 or 0.0.
                            boolean isGpsTraceSpeedInKmh = args.getBoolean("isGpsTraceSpeedInKmh");
                            boolean isGradientZonesAvaiable = args.getBoolean("isGradientAvailable");
                            long startTime = args.getLong("startTime");
                            int speedTraceCount = args.getInt("speedTraceCount");
                            int elevationTraceCount = args.getInt("elevationTraceCount");
                            int hrTraceCount = args.getInt("heartRateTraceCount");
                            int cadenceTraceCount = args.getInt("cadenceTraceCount");
                            int sportType = args.getInt("sportType");
                            boolean isElevationMinMaxAvailable = args.getBoolean("isElevationMinMaxAvailable");
                            boolean isLastLocationAvailable = args.getBoolean("isLastLocationAvailable");
                            int workoutType = args.getInt("workoutType");
                            double workoutData1 = args.getDouble("workoutData1");
                            int workoutData2 = args.getInt("workoutData2");
                            int workoutData3 = args.getInt("workoutData3");
                            int storyRunId = args.getInt("storyRunId");
                            // The stored subtype number is turned back into its enum before the
                            // call.
                            WorkoutType.SubType workoutSubType = WorkoutType.SubType.getSubType(args.getInt("workoutSubType"));
                            return getSessionData(loadSessionId, loadSummary, isGpsTraceSpeedInKmh, speedTraceCount, elevationTraceCount,
                                    isElevationMinMaxAvailable, hrTraceCount, cadenceTraceCount, startTime,
                                    isGradientZonesAvaiable, sportType, isLastLocationAvailable, workoutType,
                                    workoutSubType, workoutData1, workoutData2, workoutData3, storyRunId);
                        }
                    };
                    return sessionDataLoaderAsync;
                default:
                    break;
            }
            return null;
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<SessionData> loader, SessionData data) {
            // In this code a null result comes only from missing arguments; the activity is
            // finished unless it is already finishing.
            if (data == null) {
                FragmentActivity activity = getActivity();
                if(activity!=null && !activity.isFinishing()) {
                    activity.finish();
                }
            } else {
                onDataLoaded(data);
            }
        }

        @Override
        public void onLoaderReset(android.support.v4.content.Loader<SessionData> loader) {
        }
    };

    private boolean rulesAlreadyEvaluated = false;

    final android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> summaryLoader = new android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            switch (id) {
                case LOADER_ID_SESSION_SUMMARY:
                    // The id comes from the bundle built in loadSession, not from the field.
                    int sessionId = bundle.getInt("sessionId");
                    // Queries the session's row with all session columns; only a row whose
                    // deletedAt is below 0 is returned, otherwise the cursor is empty and
                    // onLoadFinished does nothing.
                    return new CursorLoader(getActivity(), DradatroContentProvider
                                                                   .getSessionUri(sessionId),
                            SessionTables.Session.COLUMNS, "deletedAt < 0", null, null);
            }
            return null;
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader,
                                   Cursor cursor) {
            // A null or empty cursor leaves the screen as it was: no summary, no details load, no
            // rules.
            if(cursor != null && cursor.moveToFirst() && cursor.getCount() != 0) {

                // isNewSession comes from the arguments, not the database, so it is copied onto
                // every summary read.
                SessionDetailFragment.this.summary = SessionSummary.fromCursor(cursor);
                SessionDetailFragment.this.summary.setIsNewSession(isNewSession);

                // workaround! if the dehydration is still not calculated, store it in the database now.
                if (summary.getDehydration() == -1) {
                    // The stored value and the calculated one are both checked against -1; a
                    // calculated -1 is not written. The update goes to the no-notify sessions URI
                    // with a fresh updatedAt, matched on _ID.
                    int calculatedDehydration = summary.calculateDehydration();
                    if (calculatedDehydration != -1) {
                        summary.setDehydration(calculatedDehydration);
                        ContentValues contentValues = new ContentValues(2);
                        contentValues.put("dehydration", calculatedDehydration);
                        contentValues.put("updatedAt", System.currentTimeMillis());
                        Activity activity = SessionDetailFragment.this.getActivity();
                        // Returning here skips everything below, including posting the summary and
                        // starting the details load.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        activity.getContentResolver().update(DradatroContentProvider.sessionsNoNotifyUri, contentValues, "_ID=?",
                                new String[]{String.valueOf(summary.getSessionId())});
                    }
                }

                // The summary is posted and the remote-control view model updated before any trace
                // work, so both happen even when traces must be downloaded first.
                onSummaryLoaded(summary);
                setRemoteControlData(summary);

                // Traces are requested from the server only when the summary says they are not
                // loaded, the user is logged in and the session is not a manual entry; in that
                // branch the details loader is not started here and sessionDataArgs keeps its
                // earlier value.
                if (!summary.hasTracesLoaded() && DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn() && WorkoutType.Type.getType(summary.getWorkoutType()) != WorkoutType.Type.ManualEntry) {
                    downloadTraces(summary.getServerSessionId());
                } else {
                    // restartLoader drops any earlier details loader so a session switch never
                    // delivers old results; forceLoad is needed because this AsyncTaskLoader does
                    // not start loading on its own.
                    sessionDataArgs = getBundleForSessionDataLoader(cursor);
                    getLoaderManager().restartLoader(LOADER_ID_SESSION_DETAILS,sessionDataArgs, sessionDataLoader)
                            .forceLoad();

                }
                // Rules run at most once per fragment instance, because evalutateBehaviourRules
                // sets its flag before evaluating.
                if (sessionId != SESSION_INVALID) {
                    evalutateBehaviourRules();
                }
                // For a newly finished training-plan session, workoutData1 is cast to the week
                // number and workoutData2 is the plan id; e.g. 3.0 and 12 update week 3 of plan
                // 12. If the update throws, the training-plan details are synced instead.
                if(isNewSession && WorkoutType.Type.TrainingPlan == WorkoutType.Type.getType(summary.getWorkoutType()) && summary.getSessionId()!= SESSION_INVALID && getActivity() != null && isAdded()) {
                    try {
                        int weekNr = (int) summary.getWorkoutData1();
                        int trainingPlanId = summary.getWorkoutData2();
                        WorkoutRepository.getInstance(getActivity()).updateTrainingPlanProgress(weekNr, trainingPlanId);
                    } catch (Exception e) {
                        SyncService.startSync(getActivity(), TrainingPlanSyncServices.TrainingPlanDetailsSyncService.class);
                    }
                }

                // onDataLoaded may add graph tabs again, but only when hasDistanceForGraphs,
                // recomputed from the same distance in the background load, is true.
                if (summary.getDistance() < MINIMUM_DISTANCE_FOR_GRAPHS) {
                    pagerAdapter.removeGraphTabs();
                }
            }
        }

        @Override
        public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        }
    };
    /**
     * When false, onPrepareOptionsMenu hides share, delete and Earth view; setShowDetailActions
     * changes it and rebuilds the menu.
     */
    private boolean showDetailActions = true;

    public static SessionDetailFragment newInstance() {
        return new SessionDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_session_detail, container, false);
        ButterKnife.bind(this, v);
        // On first creation the arguments are read in place of saved state, so both use the same
        // EXTRA_ keys; after recreation the saved state is read instead.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            sessionId = savedInstanceState.getInt(EXTRA_SESSION_ID, SESSION_INVALID);
            isManualSession = savedInstanceState.getBoolean(EXTRA_IS_MANUAL_SESSION, false);
            isNewSession = savedInstanceState.getBoolean(EXTRA_IS_NEW_SESSIONS, false);
            heartrateZonesAvailable = savedInstanceState
                                              .getBoolean(EXTRA_IS_HEART_RATE_AVAILABLE, false);
            hasDistanceForGraphs = savedInstanceState
                                             .getBoolean(EXTRA_HAS_DISTANCE_FOR_GRAPHS, false);
            startSharing = savedInstanceState.getBoolean(EXTRA_START_SHARING, false);
            isGradientAvailable = savedInstanceState.getBoolean(EXTRA_IS_GRADIENT_AVAILABLE);
            isCadenceZonesAvailable = savedInstanceState.getBoolean(EXTRA_IS_CADENCE_AVAILABLE);
        }

        // Built from the argument flags so tabs exist before any data arrives; onDataLoaded later
        // adds or removes tabs from what was loaded.
        pagerAdapter = new SessionDetailPagerAdapter(getActivity(), getChildFragmentManager(),
                isManualSession, heartrateZonesAvailable, hasDistanceForGraphs, isCadenceZonesAvailable, isGradientAvailable);
        pagerAdapter.setSessionId(sessionId);
        // Keeps up to four pages on each side of the current one alive; a MonthSelectedEvent
        // lowers this to 1 or 3.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(pagerAdapter);
        tabs.a(pager);

        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Finds the page fragment by its adapter item id and tells it, when it implements
                // PageChangeListener, that it became the shown page.
                Fragment f = pager.getFragmentAt(getChildFragmentManager(), pagerAdapter.getItemId(position));
                if (f instanceof PageChangeListener) {
                    ((PageChangeListener) f).onPageSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        tabs.a = pageChangeListener;
        // force first page selected
        tabs.post(new Runnable() {
            @Override
            public void run() {
                // ViewPager does not report the initial page through onPageSelected, so this
                // posted call does it once the view hierarchy is in place and the first page
                // fragment can be found.
                pageChangeListener.onPageSelected(pager.getCurrentItem());
            }
        });

        pager.setScrollDisabled(true);

        // Without arguments or saved state nothing loads here; a MonthSelectedEvent must then
        // supply the session.
        if (savedInstanceState != null) {
            loadSession();
        }

        initAd((ViewGroup) v.findViewById(R.id.fragment_session_detail_ad_container));

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky delivers the latest sticky event of each subscribed type at once, so a
        // MonthSelectedEvent posted before this fragment started is still handled; onStop
        // unregisters.
        EventBus.getDefault().registerSticky(this);
        // The screen view is reported only for sessions opened from history, not right after
        // recording.
        if (!isNewSession) {
            TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "history_detail");
        }
    }

    /**
     * The flag is set before evaluation, so a later session switch never runs the rules again. New
     * manual sessions get two rules, new recorded ones six, and history views only the
     * interstitial ad rule.
     */
    private void evalutateBehaviourRules() {
        if (!rulesAlreadyEvaluated) {
            rulesAlreadyEvaluated = true;
            final FragmentActivity activity = getActivity();
            final BehaviourRule[] rules;
            if (isNewSession) {
                if(isManualSession) {
                    rules = new BehaviourRule[]{
                            new SessionDetailRule(activity, this),
                            new AfterSessionInterstitialAdRule(activity, isNewSession)
                    };
                } else {
                    rules = new BehaviourRule[]{
                            new TrainingPlanCompletedRule(this, summary),
                            new AfterSessionRule(activity),
                            new AfterSessionActivityRule(activity),
                            new SessionDetailRule(activity, this),
                            new AfterSessionRateUsRule((BaseActivity) activity, this),
                            new AfterSessionInterstitialAdRule(activity, isNewSession)
                    };
                }
            } else {
                rules = new BehaviourRule[]{
                        new AfterSessionInterstitialAdRule(activity, isNewSession)
                };
            }
            // The major version shifted left 16 bits is added to a fixed base; major version 2
            // gives 33554434 + 131072 = 33685506.
            final long id = 33554434L + (PackageUtil.getMajorVersion(activity) << 16);
            BehaviourReporter.evaluateRules(id, (ActivityHost)activity, rules);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(MonthSelectedEvent event) {
        // An event for the session already shown is ignored. Only the manual flag and the id come
        // from the event; the other argument flags keep their values from creation.
        if (event.sessionId != this.sessionId) {
            this.isManualSession = event.isManualSession;
            if (isManualSession) {
                // Manual sessions keep one page on each side alive, recorded ones three.
                this.pager.setOffscreenPageLimit(1);
            } else {
                this.pager.setOffscreenPageLimit(3);
            }
            this.sessionId = event.sessionId;
            loadSession();
        }
    }

    public void loadSession() {
        // With no session only the menu is refreshed, which hides the edit item.
        if (sessionId == SESSION_INVALID) {
            getActivity().invalidateOptionsMenu();
        } else {
            tabs.a();
            // Removing the previous session's sticky summary and data keeps subscribers that
            // register during the new load from receiving the old session.
            EventBus.getDefault().removeStickyEvent(SessionSummary.class);
            EventBus.getDefault().removeStickyEvent(SessionData.class);
            final Bundle args = new Bundle();
            args.putInt(EXTRA_SESSION_ID, sessionId);
            // restartLoader replaces any earlier summary loader so the cursor is for the new id,
            // and forceLoad starts the query right away.
            getLoaderManager()
                    .restartLoader(LOADER_ID_SESSION_SUMMARY, args, summaryLoader).forceLoad();
        }
    }

    public void resetViewPager() {
        // Returns to the first page without animation.
        pager.setCurrentItem(0, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_session_detail, menu);

        //update text and icon of the "upsell" menu item
        final FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The title and icon come from the upsell handler instead of the menu resource.
        MenuItem goPro = menu.findItem(R.id.menu_session_detail_go_upsell);
        goPro.setTitle(ProFeatureManager.getInstance().getUpsellHandler().getMenuTitle(getContext()));
        goPro.setIcon(ProFeatureManager.getInstance().getUpsellHandler().getMenuIcon(ProFeatureManager.IconSize.Large));

        // The runnable checks the activity again because it may be finishing by the time it runs,
        // and then evaluates the share-bubble rule under its own fixed id.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (activity.isFinishing()) {
                    return;
                }

                BehaviourReporter.evaluateRules(436207646L, getDradatroBaseActivity(), new ShareBubbleRule(activity.getWindow(), activity));

            }
        });
    }

    public void setShowDetailActions(boolean showDetailActions) {
        // Rebuilding the menu runs onPrepareOptionsMenu again with the new flag; an activity must
        // be attached.
        this.showDetailActions = showDetailActions;
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // One icon is used when the Earth view feature is unlocked and another when it is not; the
        // item still opens the upsell screen when locked.
        final int earthViewIcon = ((DradatroConfiguration) ApplicationStatus.getInstance()
                                                                    .getProjectConfiguration())
                        .isEarthViewFeatureUnlocked() ? R.drawable.ic_action_earthview : R.drawable.ic_action_earthview_pro;
        earthViewMenuItem = menu.findItem(R.id.menu_session_detail_earthview);
        menu.findItem(R.id.menu_session_detail_earthview).setIcon(earthViewIcon);
        final MenuItem shareMenuItem = menu.findItem(R.id.menu_session_detail_share);
        setMenuItemVisible(shareMenuItem, showDetailActions);
        // This flag is applied, but the setVisible call at the end replaces it with a stricter
        // condition.
        final boolean showEarthViewMenuItem =
                showDetailActions && !isManualSession && summary != null && !SportTypes.isSecondaryType(summary.getSportType());
        final MenuItem earthViewMenuItem = menu.findItem(R.id.menu_session_detail_earthview);
        setMenuItemVisible(earthViewMenuItem, showEarthViewMenuItem);
        final MenuItem deleteMenuItem = menu.findItem(R.id.menu_session_detail_delete);
        setMenuItemVisible(deleteMenuItem, showDetailActions);
        final MenuItem editMenuItem = menu.findItem(R.id.menu_session_detail_edit);
        // Edit depends only on a valid session id, not on the detail-actions flag.
        setMenuItemVisible(editMenuItem, sessionId != SESSION_INVALID);
        // This decides Earth view: pro build, phone, detail actions shown, a recorded session of a
        // non-secondary sport type, and loaded data with a non-empty GPS trace. Since details load
        // after the summary, the item appears once onDataLoaded rebuilds the menu.
        final boolean shouldShowEarthViewMenuItem = ApplicationStatus.getInstance().getProjectConfiguration().isPro() && !DradatroUtils.isTablet(getActivity())
                                                            && showDetailActions && !isManualSession
                                                            && this.summary != null && !SportTypes
                                                            .isSecondaryType(this.summary.getSportType())
                                                            && sessionData != null && sessionData.gpsTrace != null && !sessionData.gpsTrace
                                                            .isEmpty();
        menu.findItem(R.id.menu_session_detail_earthview).setVisible(shouldShowEarthViewMenuItem);
    }

    private void setMenuItemVisible(MenuItem menuItem, boolean visible) {
        // Can only hide: the item stays visible only if it already was and visible is true, so an
        // item hidden by the menu resource stays hidden even when passed true.
        menuItem.setVisible(menuItem.isVisible() && visible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        switch (item.getItemId()) {
            case android.R.id.home:
                // On a phone, when the current page does not take the back event, Up opens the
                // navigator and finishes this activity; otherwise control falls through into the
                // default case and the superclass handles the item.
                if (!onBackPressed() && !DradatroUtils.isTablet(getActivity())) {
                    startActivity(NavigatorActivity.createIntent(getActivity(), 102));
                    getActivity().finish();
                    handled = true;
                    break;
                }
            default:
                handled = super.onOptionsItemSelected(item);
                break;

            case R.id.menu_session_detail_earthview:
                // When locked, the upsell screen opens with its source and feature labels; either
                // way the item counts as handled.
                if (!configuration.isEarthViewFeatureUnlocked()) {
                    Intent upsellActivity = ProFeatureManager.getInstance().getUpsellHandler().getUpsellIntent(getActivity(), "session_detail", "earth_view", ProFeature.earthView);
                    startActivity(upsellActivity);
                } else {
                    startEarthView();
                }
                handled = true;
                break;
            case R.id.menu_session_detail_share:
                shareSession();
                handled = true;
                break;
            case R.id.menu_session_detail_edit:
                editAdditionalInfo();

                handled = true;
                break;
            case R.id.menu_session_detail_delete:
                deleteSession();
                handled = true;
                break;
        }
        return handled;
    }

    public void shareSession() {
        // Nothing happens until a summary has loaded.
        if (summary != null) {
            final SportSessionCompletedShare sportSessionCompletedShare = new SportSessionCompletedShare(summary);

            final ShareOptions shareOptions = new ShareOptions();
            // The sport type sets the overlay colour, and the additional-info note, the share
            // message text and the feeling value are passed through the setters and the
            // thumbnailUrl field as shown.
            shareOptions.setSubtitle("", false);
            final int sportType = summary.getSportType();
            shareOptions.setOverlayColor(sportType);

            final String note = summary.getAdditionalInfoNote();
            shareOptions.setImageUrl(note, true);

            shareOptions.thumbnailUrl = getString(R.string.share_a_facebook_message);
            final int feeling = summary.getAdditionalInfoFeeling();
            shareOptions.setImageHeight(feeling, true);

            // SharingService is started with the share object, then SharingActivity opens with
            // that same object and the options under the sharingInfo and sharingOptions keys.
            final Intent storeSharingDataIntent = SharingService.createIntent(getActivity(), sportSessionCompletedShare);
            getActivity().startService(storeSharingDataIntent);

            // start sharing activity
            final Intent intent = new Intent(getActivity(), SharingActivity.class);
            intent.putExtra("sharingInfo", sportSessionCompletedShare);
            intent.putExtra("sharingOptions", shareOptions);
            startActivity(intent);
        }
    }

    public void startEarthView() {
        // Before the details have loaded the request is ignored; otherwise KmlExportTask is run on
        // the loaded data.
        if (sessionData != null) {
            new KmlExportTask(getActivity()).execute(sessionData);
        }
    }

    private void deleteSession() {
        ConfirmDialog deleteDialog = new ConfirmDialog(getActivity());
        deleteDialog
                .setup(getString(R.string.delete), getString(R.string.history_delete), getString(R.string.delete),
                        getString(R.string.cancel), 0, new ConfirmDialog.ClickListener() {

                            @Override
                            public void onClicked(ConfirmDialog dialog) {
                                dialog.dismiss();
                                // On tablets the parent history fragment is told its preview is
                                // hidden and the activity stays open; on phones the activity is
                                // finished at the end.
                                if (DradatroUtils.isTablet(getActivity())) {
                                    final Fragment parentFragment = getParentFragment();
                                    if (parentFragment instanceof TabletHistoryFragment) {
                                        ((TabletHistoryFragment) parentFragment).onPreviewHidden();
                                    }
                                }

                                // When no user is logged in, the session database is asked to
                                // delete locally only.
                                final boolean deleteLocalOnly = !ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn();
                                SessionDatabase.getInstance(getActivity()).deleteSession(sessionId, deleteLocalOnly);

                                // The deleted session's start and end times go to
                                // FitnessApiDeleteService, and the weekly notification is reset
                                // afterwards.
                                final Intent intent = new Intent(getActivity(), FitnessApiDeleteService.class);
                                intent.putExtra("fitness_api_delete_start_time", summary.getStartTime());
                                intent.putExtra("fitness_api_delete_end_time", summary.getEndTime());
                                getActivity().startService(intent);

                                DradatroUtils.resetWeeklyNotification(getActivity());

                                if (!DradatroUtils.isTablet(getActivity())) {
                                    getActivity().finish();
                                }
                            }
                        },
                        new ConfirmDialog.SecondaryClickListener() {

                            @Override
                            public void onClicked(ConfirmDialog dialog) {
                                dialog.dismiss();
                            }
                        });
        deleteDialog.show();
    }

    private void editAdditionalInfo() {
        final Intent startAdditionalInfoIntent = new Intent(getActivity(),
                AdditionalInfoActivity.class);
        // The edit screen receives only the session id and replies under EDIT_REQUEST_CODE.
        startAdditionalInfoIntent.putExtra(EXTRA_SESSION_ID, sessionId);
        startActivityForResult(startAdditionalInfoIntent, EDIT_REQUEST_CODE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys onCreateView reads, so a recreated fragment restores these
        // from this bundle instead of the arguments.
        outState.putInt(EXTRA_SESSION_ID, sessionId);
        outState.putBoolean(EXTRA_IS_MANUAL_SESSION, isManualSession);
        outState.putBoolean(EXTRA_IS_HEART_RATE_AVAILABLE, heartrateZonesAvailable);
        outState.putBoolean(EXTRA_IS_CADENCE_AVAILABLE, isCadenceZonesAvailable);
        outState.putBoolean(EXTRA_IS_GRADIENT_AVAILABLE, isGradientAvailable);
        outState.putBoolean(EXTRA_START_SHARING, startSharing);
    }

    private void onSummaryLoaded(SessionSummary summary) {
        // Deleted sessions are neither posted nor cause a menu refresh, and a missing activity
        // skips both as well.
        if (getActivity() != null && !summary.isSessionDeleted()) {
            EventBus.getDefault().postSticky(summary);
            getActivity().supportInvalidateOptionsMenu();
        }
        // startSharing is a one-shot request from arguments or saved state; clearing it first
        // keeps a later summary reload from sharing again.
        if (startSharing) {
            startSharing = false;
            DradatroUtils.shareSession(getActivity(), summary);
        }
    }

    private void setRemoteControlData(SessionSummary summary) {
        // The remote-control view model receives this session's data and is switched to the
        // history screen state; onResume sets that state again.
        DradatroViewModel.getInstance().getRemoteControlViewModel().setHistoryData(RemoteControlSessionData.from(summary), isNewSession);
        DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.HISTORY);
    }

    private void onDataLoaded(SessionData sessionData) {
        // Stored before the menu refresh so onPrepareOptionsMenu can see the GPS trace for the
        // Earth view item.
        this.sessionData = sessionData;
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
        // Deleted sessions are not posted to subscribers.
        if (!sessionData.summary.isSessionDeleted()) {
            EventBus.getDefault().postSticky(sessionData);
        }

        // hasDistanceForGraphs and both zone flags read here were set by getSessionData during
        // this load, replacing the values from the arguments.
        if (!isManualSession && hasDistanceForGraphs && !sessionData.summary.isIndoor()) {
            pagerAdapter.addGraphTabs();
        }
        // The gradient tab follows stored or computed gradient data; without that data, or for a
        // manual session, the tab is removed.
        if (!isManualSession && sessionData.gradientData != null && isGradientFeatureAvailable) {
            pagerAdapter.addGradientTab();
        } else {
            pagerAdapter.removeGradientTab();
        }
        pagerAdapter.updateHeartRateTab(isHrZonesAvailable);
        if(!isManualSession && isCadenceZonesAvailable) {
            pagerAdapter.updateCadenceTab(true);
        } else {
            pagerAdapter.updateCadenceTab(false);
        }
        // One notifyDataSetChanged after all tab changes refreshes the pager in a single pass.
        pagerAdapter.notifyDataSetChanged();
        tabs.a();
    }

    private Bundle getBundleForSessionDataLoader(Cursor cursor) {
        // Reads the current cursor row by column name. Some bundle keys differ from the columns
        // (hrTraceCount becomes heartRateTraceCount, isGradientZonesAvailable becomes
        // isGradientAvailable), and every key must match what loadInBackground reads.
        boolean porTrackerTrace = cursor.getInt(cursor.getColumnIndex("isGpsTraceSpeedInKmh")) == 1;
        boolean isGradientZonesAvailable = cursor.getInt(cursor.getColumnIndex("isGradientZonesAvailable")) == 1;
        long startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
        int speedTraceCount = cursor.getInt(cursor.getColumnIndex("speedTraceCount"));
        int elevationTraceCount = cursor.getInt(cursor.getColumnIndex("elevationTraceCount"));
        int hrTraceCount = cursor.getInt(cursor.getColumnIndex("hrTraceCount"));
        int sportType = cursor.getInt(cursor.getColumnIndex("sportType"));
        int workoutType = cursor.getInt(cursor.getColumnIndex("workoutType"));
        double workoutData1 = cursor.getDouble(cursor.getColumnIndex("workoutData1"));
        int workoutData2 = cursor.getInt(cursor.getColumnIndex("workoutData2"));
        int workoutData3 = cursor.getInt(cursor.getColumnIndex("workoutData3"));
        int storyRunId = cursor.getInt(cursor.getColumnIndex("storyRunId"));
        int workoutSubType = cursor.getInt(cursor.getColumnIndex("workoutSubType"));

        // A maximum of Short.MIN_VALUE or a minimum of Short.MAX_VALUE, the starting values in
        // updateMinMaxElevation, marks the pair as unavailable, and either one alone is enough;
        // getSessionData then computes and saves them.
        short minElevation = cursor.getShort(cursor.getColumnIndex("minElevation"));
        short maxElevation = cursor.getShort(cursor.getColumnIndex("maxElevation"));
        boolean isElevationMinMaxAvailable = (maxElevation != Short.MIN_VALUE && minElevation != Short.MAX_VALUE) ? true : false;

        // A zero latitude or a zero longitude counts as no stored location; e.g. (48.3, 0.0) is
        // treated as missing and recomputed from the GPS trace.
        float lastLatitude = cursor.getFloat(cursor.getColumnIndex("lastLatitude"));
        float lastLongitude = cursor.getFloat(cursor.getColumnIndex("lastLongitude"));
        boolean isLastLocationAvailable = (lastLatitude != 0 && lastLongitude != 0) ? true : false;

        int cadenceTraceCount = cursor.getInt(cursor.getColumnIndex("cadenceTraceCount"));

        Bundle bundle = new Bundle();
        bundle.putBoolean("isGpsTraceSpeedInKmh", porTrackerTrace);
        bundle.putBoolean("isGradientAvailable",isGradientZonesAvailable);
        bundle.putLong("startTime", startTime);
        bundle.putInt("speedTraceCount", speedTraceCount);
        bundle.putInt("elevationTraceCount", elevationTraceCount);
        bundle.putInt("heartRateTraceCount", hrTraceCount);
        bundle.putInt("cadenceTraceCount", cadenceTraceCount);

        bundle.putInt("sportType",sportType);
        bundle.putBoolean("isElevationMinMaxAvailable",isElevationMinMaxAvailable);
        bundle.putBoolean("isLastLocationAvailable", isLastLocationAvailable);

        bundle.putInt("workoutType",workoutType);
        bundle.putInt("workoutSubType", workoutSubType);
        bundle.putDouble("workoutData1", workoutData1);
        bundle.putInt("workoutData2", workoutData2);
        bundle.putInt("workoutData3", workoutData3);
        bundle.putInt("storyRunId", storyRunId);
        return bundle;
    }

    /**
     * Runs on the loader's background thread and does database reads and writes. It relies on the
     * session id and summary that the summary loader had set when this loader was created.
     */
    private SessionData getSessionData(int sessionId, SessionSummary summary, boolean isGpsTraceSpeedInKmh, int speedTraceCount, int elevationTraceCount,
                                       boolean isElevationMinMaxAvailable, int heartRateTraceCount, int cadenceTraceCount, long startTime, boolean isGradientAvailable,int sportType,
                                       boolean isLastLocationAvailable,int workoutType,WorkoutType.SubType workoutSubType, double workoutData1,
                                       int workoutData2, int workoutData3,int storyRunId){
        // The application context comes from the view model, so no activity is needed while this
        // runs.
        Context context = ViewModel.getInstance().getApplicationContext();
        SessionData sessionData = new SessionData();
        sessionData.summary = summary;

        // The speed-unit flag from the row is written back for this session before its GPS trace
        // is read.
        SessionDatabase.getInstance(context).updateGpsTraceSpeedUnit((long) sessionId, isGpsTraceSpeedInKmh);

        sessionData.gpsTrace = SessionDatabase.getInstance(context).getGpsTrace((long) sessionId);

        // Without a stored elevation trace, one is derived from the GPS points: altitude truncated
        // to int, gain, loss, run time, timestamps and distance, with delta 0 and GPS as the
        // source. A null or empty GPS trace gives an empty list, never null.
        if(elevationTraceCount>0 ){
            sessionData.altitudeTrace = SessionDatabase.getInstance(context).getAltitudeTrace((long) sessionId);
        } else {
            List<SessionGpsData> gpsTrace = sessionData.gpsTrace;
            List<AltitudeData> abstractAltitudeTrace = new LinkedList<AltitudeData>();
            if (gpsTrace != null && !gpsTrace.isEmpty()) {
                for (SessionGpsData gpsData : gpsTrace) {
                    AltitudeData altitudeData = new AltitudeData();
                    altitudeData.setAltitude((int)gpsData.getAltitude());
                    altitudeData.setElevationGain(gpsData.getElevationGain());
                    altitudeData.setElevationLoss(gpsData.getElevationLoss());
                    altitudeData.setDuration(gpsData.getRunTime());
                    altitudeData.setAltitudeDelta(0);
                    altitudeData.setTimestamp(gpsData.getSystemTimestamp());
                    altitudeData.setDistance(gpsData.getDistance());
                    altitudeData.setSensorTimestamp(gpsData.getLocationTimestamp());
                    altitudeData.setSourceType(Sensor.SourceType.ALTITUDE_GPS);
                    abstractAltitudeTrace.add(altitudeData);
                }
            }
            sessionData.altitudeTrace = abstractAltitudeTrace;
        }

        // Interval workouts are looked up by workoutData2 and training-plan workouts by
        // workoutData1 rounded (2.5 becomes 3). Goal workouts are described from type, subtype,
        // both values and the unit setting, and other types use the type's string resource. A
        // lookup that finds nothing leaves the name unset.
        switch (WorkoutType.Type.getType(workoutType)) {
            case Interval:
                Workout interval = WorkoutRepository.getInstance(context).getIntervalWorkout(workoutData2);
                if (interval != null) {
                    sessionData.workoutName = interval.name;
                }
                break;
            case TrainingPlan:
                Workout tpWorkout = WorkoutRepository.getInstance(context).getTrainingPlanWorkout(Math.round(workoutData1));
                if (tpWorkout != null) {
                    sessionData.workoutName = tpWorkout.name;
                }
                break;
            case WorkoutWithGoal:
                WorkoutType workoutType1 = new WorkoutType(WorkoutType.Type.getType(workoutType), workoutSubType,
                        (float)workoutData1, workoutData2, null, ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric());
                sessionData.workoutName =  workoutType1.getStringForDialog(context);
                break;
            default:
                sessionData.workoutName = context.getString(WorkoutType.getStringResourceId(WorkoutType.Type.getType(workoutType)));
        }

        // Values missing from the row are computed from the traces just loaded and saved, so later
        // loads find them in the row and skip this.
        if(!isElevationMinMaxAvailable){
            updateMinMaxElevation(sessionId, sessionData.altitudeTrace);
        }

        if(!isLastLocationAvailable){
            updateLastLocation(sessionId, sessionData.gpsTrace);
        }

        // A route id on the summary brings in the route's coordinates when the route is found
        // locally.
        if (summary.getServerRouteId() != null) {
            RouteViewModel routeViewModel = SessionDatabase.getInstance(context).getRoute(summary.getServerRouteId());
            if (routeViewModel != null) {
                sessionData.route = routeViewModel.getLatLngTrace();
            }
        }

        // The heart-rate trace is read only when the summary says one exists.
        if (summary.isHeartrateTraceAvailable()) {
            sessionData.heartrateTrace = SessionDatabase.getInstance(context).getHeartRateTrace((long) sessionId);
        }
        // Stored zone statistics are used first; with none stored but a trace present, they are
        // built from every sample with the current zone settings and saved. isHrZonesAvailable is
        // true only when a trace exists, even if statistics were stored.
        HeartRateZoneStatistics statistics = SessionDatabase.getInstance(context).getHeartRateZoneStatistics((long) sessionId);
        sessionData.heartRateZoneStatistics = statistics;
        if (sessionData.heartrateTrace != null) {
            if (statistics == null) {
                statistics = new HeartRateZoneStatistics(
                        DradatroViewModel.getInstance()
                                .getSettingsViewModel()
                                .getHeartRateZoneSettings());
                for(HeartRateDataNew heartRateData : sessionData.heartrateTrace) {
                    statistics.addHeartRateData(heartRateData);
                }
                sessionData.heartRateZoneStatistics = statistics;
                SessionDatabase.getInstance(context).saveHeartRateZoneStatistics(statistics, sessionId);
            }
            isHrZonesAvailable = true;
        } else {
            isHrZonesAvailable = false;
        }

        // Cadence follows the same pattern: the trace is read when the row counts any samples,
        // statistics are reused or built and saved, and isCadenceZonesAvailable is true only with
        // a trace.
        if (cadenceTraceCount > 0) {
            sessionData.cadenceTrace = SessionDatabase.getInstance(context).getCadenceTrace((long) sessionId);
        }
        CadenceZoneStatistics cadenceZoneStatistics = SessionDatabase.getInstance(context).getCadenceZoneStatistics(sessionId);
        sessionData.cadenceZoneStatistics = cadenceZoneStatistics;
        if (sessionData.cadenceTrace != null) {
            if (cadenceZoneStatistics == null) {
                cadenceZoneStatistics = new CadenceZoneStatistics(
                        DradatroViewModel.getInstance()
                                .getSettingsViewModel()
                                .getCadenceZoneSettings());
                for (BikeDataNew bikeData : sessionData.cadenceTrace) {
                    cadenceZoneStatistics.addBikeData(bikeData);
                }
                sessionData.cadenceZoneStatistics = cadenceZoneStatistics;
                SessionDatabase.getInstance(context).saveCadenceZoneStatistics(cadenceZoneStatistics, sessionId);
            }
            isCadenceZonesAvailable = true;
        } else {
            isCadenceZonesAvailable = false;
        }

        // Recomputed from the loaded summary so onDataLoaded uses it instead of the argument flag;
        // 100 gives true, 99.9 gives false.
        hasDistanceForGraphs = summary.getDistance() >= MINIMUM_DISTANCE_FOR_GRAPHS;

        // Clears the route info held by the session database.
        SessionDatabase.getInstance(context).setRouteInfo((RouteInfo) null);

        // A nonzero story-run id is turned into a string resource name by appending _title to its
        // stored key and looking that up in this package.
        if(storyRunId!=0){
            int resourceId = context.getResources().getIdentifier(SessionDatabase.getInstance(context).getStoryRunKey(storyRunId) +"_title", "string", context.getPackageName());
            sessionData.storyRunName = context.getString(resourceId);
        }

        // SPLIT_DISTANCE with metric settings, otherwise 160.9344, in the same units.
        float splitDistance = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric() ? SPLIT_DISTANCE : 160.9344F;
        List<SessionGpsData> gpsList = sessionData.gpsTrace;
        // A session without GPS points but with heart-rate samples gets a GPS list built from
        // those samples, with zero coordinates and each sample's duration, distance and timestamp,
        // so splits can still be calculated.
        if( (gpsList == null || gpsList.isEmpty()) && sessionData.heartrateTrace != null && !sessionData.heartrateTrace.isEmpty()) {
            gpsList = new ArrayList<SessionGpsData>();
            for(HeartRateDataNew hr: sessionData.heartrateTrace){
                gpsList.add(new SessionGpsData(0,0,0,0,hr.getDuration(),hr.getDistance(),hr.getTimestamp(),hr.getTimestamp(),0,0,0,0));
            }
        }
        sessionData.splitTableViewModel = new SplitTableViewModel(false);
        // Splits are cut from these points together with the altitude, heart-rate, heart-rate zone
        // and cadence data loaded above.
        BaseSplitCalculator.calculateSplitsWithOptions(sessionData.splitTableViewModel,
                gpsList, splitDistance, SPLIT_DURATION,
                sessionData.altitudeTrace, sessionData.heartrateTrace,
                sessionData.heartRateZoneStatistics, sessionData.cadenceTrace, sportType, false);
        sessionData.splitTableViewModel.setSplitType(1);

        // Only the four sport type ids listed enable automatic gradient; any other sport leaves it
        // false.
        int sportIdSupportingGradient = sportType;
        boolean gradientAutoSupported = false;
        switch (sportIdSupportingGradient) {
            case 3:
            case 4:
            case 22:
            case 36:
                gradientAutoSupported = true;
                break;
        }

        // Stored gradient data is used first. Otherwise it is computed from the distance splits
        // only when the session is longer than one split length, so with metric settings 100 gives
        // none and 101 computes it, and it is then saved with Boolean.FALSE.
        if (isGradientFeatureAvailable && gradientAutoSupported) {
            sessionData.gradientData = SessionDatabase.getInstance(context).getGradientData(sessionId);

            if (sessionData.gradientData == null) {

                float minimumDistanceForGradient = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric() ? SPLIT_DISTANCE : 160.9344F;
                if (summary.getDistance() > minimumDistanceForGradient) {
                    sessionData.gradientData = new GradientData();
                    GradientCalculator.calculateGradientZones(sessionData.splitTableViewModel.itemsDistance, sessionData.gradientData);

                    SessionDatabase.getInstance(context).saveGradientData(sessionData.gradientData, sessionId, Boolean.FALSE);
                }
            }
        }
        return sessionData;
    }

    public void showTabStrip(long delay) {
        // Slides the strip back to its resting position over 300 ms after the given delay.
        tabs.animate()
            .translationY(0)
            .setDuration(300L)
            .setStartDelay(delay)
            .start();
    }

    public void hideTabStrip(long delay) {
        // Moves the strip up by its own height over 300 ms after the given delay; before layout
        // getHeight() is 0 and the strip stays where it is.
        tabs.animate()
            .translationY(-tabs.getHeight())
            .setDuration(300L)
            .setStartDelay(delay)
            .start();
    }

    /**
     * Passes the back event to the currently shown page.
     * 
     * @return true if the back event is handled within this screen
     */
    public boolean onBackPressed() {
        // A page that is not found, or does not implement BackPressedListener, leaves the back
        // event unhandled.
        final Fragment f = getChildFragmentManager().findFragmentByTag(makeFragmentName());
        return f instanceof BackPressedListener
               ? ((BackPressedListener) f).onBackPressed()
               : false;
    }

    private String makeFragmentName() {
        // Builds a tag in the android:switcher:<view id>:<item id> form that FragmentPagerAdapter
        // gives its page fragments, using the current page's adapter item id.
        return "android:switcher:" + R.id.fragment_session_detail_pager + ":"
               + pagerAdapter.getItemId(pager.getCurrentItem());
    }

    public void setDisableViewPagerChildScroll(boolean disable) {
        // Changes the flag that onCreateView sets to true at start.
        pager.setScrollDisabled(disable);
    }

    public void setViewPagerLocked(boolean isLocked) {
        if (isLocked) {
            // Locking and unlocking swiping are left to the custom pager.
            pager.lockSwiping();
        } else {
            pager.unlockSwiping();
        }
    }

    private void downloadTraces(int serverId) {
        // A negative server id skips the request entirely.
        if (serverId >= 0) {
            Webservice.getSessionDetails(serverId, WebserviceUtils.getSessionDetailRequest(), new SessionDetailsNetworkListener());
        }
    }

    private class SessionDetailsNetworkListener implements WebserviceCallback {

        /**
         * Errors are ignored, and the screen keeps what it already shows.
         */
        @Override
        public void onError(int statusCode, Exception e, String message) {
        }

        @Override
        public void onSuccess(int requestId, Object response) {
            // Only a RunSessionDetailResponse is stored; the details are written to the session
            // database, and this callback starts no loader itself.
            if (response instanceof RunSessionDetailResponse) {
                RunSessionDetailResponse runSessionDetailResponse = (RunSessionDetailResponse) response;
                SessionDatabase.getInstance(getActivity())
                        .saveSessionDetails(runSessionDetailResponse);
            }
        }
    }

    private void updateMinMaxElevation(int sessionId, List<AltitudeData> abstractAltitudeTrace) {
        // Scans for the lowest and highest altitude, each cast to short; altitudes 412, 398 and
        // 430 save min 398 and max 430. A null or empty trace saves nothing.
        if (abstractAltitudeTrace != null && !abstractAltitudeTrace.isEmpty()) {
            short min = Short.MAX_VALUE;
            short max = Short.MIN_VALUE;
            for (AltitudeData altitudeData : abstractAltitudeTrace) {
                short altitude = (short) altitudeData.getAltitude();
                if (altitude < min) {
                    min = altitude;
                }

                if (altitude > max) {
                    max = altitude;
                }
            }
            SessionDatabase.getInstance(getActivity()).saveMinMaxElevation(sessionId, min, max);
        }
    }

    private void updateLastLocation(int sessionId, List<? extends GpsCoordinate> gpsTrace) {
        if (gpsTrace != null && !gpsTrace.isEmpty()) {
            // The trace's last point is saved as the session's last location.
            GpsCoordinate point = DradatroUtils.getLastElement(gpsTrace);
            SessionDatabase.getInstance(getActivity()).saveLastLocation(sessionId, point.getLongitude(), point.getLatitude());
        }
    }

    private void initAd(ViewGroup targetingContainer) {
        // A layout without the container gets no ad setup. Ads show only on phones where the
        // no-ads feature is locked; otherwise the container is hidden.
        if (targetingContainer != null) {
            DradatroConfiguration config = (DradatroConfiguration) ApplicationStatus.getInstance()
                                                                                      .getProjectConfiguration();
            final boolean isTablet = DradatroUtils.isTablet(getActivity());

            if (!config.isNoAdsFeatureUnlocked() && !isTablet) {
                targetingContainer.setVisibility(View.VISIBLE);
                String adSlotId = "/AD_NETWORK_ID/AD_UNIT_ID";
                AdTargetingView.AdSlot adSlot = new AdTargetingView.AdSlot(adSlotId);
                // adManager stays null when no ad is shown, which onResume, onPause and
                // onDestroyView check.
                adManager = new AdTargetingView(targetingContainer, getActivity(), adSlot);
                adManager.loadAd();
            } else {
                targetingContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.HISTORY);

        if (adManager != null) {
            adManager.resume();
        }

        // When the summary and its loader arguments exist but the details have not arrived, the
        // details load runs again; initLoader reuses a loader already registered under this id.
        if (sessionData == null && summary != null && sessionDataArgs!=null) {
            getLoaderManager().initLoader(LOADER_ID_SESSION_DETAILS, sessionDataArgs, sessionDataLoader).forceLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adManager != null) {
            adManager.pause();
        }
    }

    @Override
    public void onDestroyView() {
        // The ad is destroyed before unbind clears the view fields.
        if (adManager != null) {
            adManager.destroy();
        }
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both loaders are destroyed, and a details load still running in the background is asked
        // to cancel.
        getLoaderManager().destroyLoader(LOADER_ID_SESSION_DETAILS);
        getLoaderManager().destroyLoader(LOADER_ID_SESSION_SUMMARY);
        if(sessionDataLoaderAsync != null && sessionDataLoaderAsync.isStarted()){
            sessionDataLoaderAsync.cancelLoad();
        }
    }
}
