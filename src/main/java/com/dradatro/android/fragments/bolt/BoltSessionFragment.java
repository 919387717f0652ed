/*
 * Runs the live-session screen: a status bar (GPS, heart rate, cadence, live tracking, wearable),
 * four configurable value tiles, three extra tiles shown while the map is expanded, and a
 * ViewPager of tabs whose scrolling drives a map owned by the SessionControl host. Session values
 * arrive through EventBus onEventMainThread handlers and view-model observers.
 * DashboardDataChangedEvent copies them into currentSessionData, and updateDashboardValues formats
 * that snapshot into whichever tile set isMapExpanded selects. Which value each slot shows comes
 * from the static DashboardTileHelper.currentTileKeys plus the tile stored under each key.
 * onAttach must run before onCreateView, because onCreateView calls sessionControl. Receivers and
 * subscriptions are paired: onAttach/onDetach, onCreateView or onViewCreated/onDestroyView, and
 * onResume/onPause.
 */
package com.dradatro.android.fragments.bolt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.SettingsPowerSongActivity;
import com.dradatro.android.adapter.bolt.BoltSessionPagerAdapter;
import com.dradatro.android.ad.rules.BaseIntroductionRule;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.ui.AnimationInterpolators;
import com.dradatro.android.common.ui.behaviour.rules.BubbleRule;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.ui.fragments.PageChangeListener;
import com.dradatro.android.common.ui.view.PagerSlidingTabStrip;
import com.dradatro.android.common.ui.view.TutorialCling;
import com.dradatro.android.common.ui.view.bubble.Bubble;
import com.dradatro.android.common.util.AppUtils;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.common.viewmodel.VoiceFeedbackObservable;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.data.bolt.DashboardSessionData;
import com.dradatro.android.data.bolt.GpsQualityEvent;
import com.dradatro.android.events.bolt.DashboardDataChangedEvent;
import com.dradatro.android.events.bolt.GpsTraceChangedEvent;
import com.dradatro.android.events.bolt.LocationChangedEvent;
import com.dradatro.android.events.bolt.OrbitConnectionStatusChangedEvent;
import com.dradatro.android.events.bolt.SessionSetupChangedEvent;
import com.dradatro.android.events.bolt.SessionStatusChangedEvent;
import com.dradatro.android.events.sensor.CadenceConnectionEvent;
import com.dradatro.android.events.sensor.HeartRateConnectionEvent;
import com.dradatro.android.events.voiceFeedback.PowerSongEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.receiver.WearableControl;
import com.dradatro.android.remoteControl.smartwatch.TileHelper;
import com.dradatro.android.ui.BoltDashboardTile;
import com.dradatro.android.util.DashboardTileHelper;
import com.dradatro.android.util.GeoTagPhotoUtils;
import com.dradatro.android.util.GlobalLayoutListener;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.upsell.ProFeature;
import com.dradatro.android.util.upsell.ProFeatureManager;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.io.File;
import java.util.Collection;

/**
 * The host must be a parent fragment or activity implementing SessionControl, which is resolved in
 * onAttach. The interfaces let the host forward back presses and page changes. They also let the
 * configuration child fragment report tile picks, and let a transparent overlay fragment ask for
 * the map to expand.
 */
public class BoltSessionFragment extends BaseFragment implements BackPressedListener, PageChangeListener,
        BoltDashboardConfigurationFragment.OnTileClickListener, TransparentFragment.OnTransparentFragmentClickListener {
    public static final int REQUEST_SESSION_SETUP = 9151;
    /**
     * Tag under which TileLongClickListener adds the configuration fragment to the child fragment
     * manager.
     */
    private static final String FRAGMENT_TAG_DASHBOARD_CONFIGURATION = "dashboardConfigurationFragment";
    /**
     * One static interpolator shared by the status blink, map translation, tile highlight and tile
     * swap animations. It is read-only after construction, so every instance can share it.
     */
    private static Interpolator adInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Snapshot of the session values the tiles display. It is final and refilled field by field by
     * the DashboardDataChangedEvent handler, so tile formatting always reads the last copied
     * values rather than the live model.
     */
    private final DashboardSessionData currentSessionData = new DashboardSessionData();
    /**
     * Set by TileIntroductionRule while its long-press cling is shown. It is cleared by the
     * cling's hidden listener or by onPageOffsetChanged, and hidden again when a tile is
     * long-pressed.
     */
    public TutorialCling dashboardTileCling;
    /**
     * Set by SessionSetupSwipeIntroductionRule. It is hidden when the fragment stops being visible
     * to the user and dropped by onPageOffsetChanged.
     */
    public TutorialCling sessionSetupCling;
    /**
     * Set by MusicTabIntroductionRule. While it is non-null, expandMap returns without doing
     * anything.
     */
    public TutorialCling musicTabCling;
    /**
     * Optional listener told the map tab's relative position and settled page. Every use checks it
     * for null, and it may be set before or after onCreateView.
     */
    private MapTabCallback mapTabCallback;
    /**
     * Tile set last applied by onSportTypeChanged. It starts false, so an indoor sport type at
     * startup causes one switch to the indoor keys.
     */
    private boolean isIndoorSportType;
    /**
     * Refreshes only the options menu, so the power song icon chosen in onPrepareOptionsMenu
     * follows the playback state. The work is posted with runOnUiThread, and the activity is
     * checked again inside the runnable because the fragment may detach before it runs.
     */
    private final Observer voiceFeedbackObserver = new Observer() {
        @Override
        public void onPropertyChanged(final IObservable<?> observable, final Collection<Object> collection) {
            if (observable instanceof VoiceFeedbackObservable) {
                final VoiceFeedbackObservable.PlaybackState playbackState = ((VoiceFeedbackObservable) observable).getPlaybackState();
                switch (playbackState) {
                    case PLAY:
                    case STOP:
                    case POWERSONG:
                        if (BoltSessionFragment.this.getActivity() != null) {
                            BoltSessionFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (BoltSessionFragment.this.getActivity() != null && !BoltSessionFragment.this.getActivity().isFinishing()) {
                                        BoltSessionFragment.this.getActivity().supportInvalidateOptionsMenu();
                                    }
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private View root;
    private View topView;
    private ViewPager pager;
    private BoltSessionPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip pagerTabStrip;
    private CurrentSessionViewModel sessionModel;
    private SessionControl sessionControl;
    /**
     * Stays null when the cadence feature is unavailable. The cadence blink methods check for null
     * before use.
     */
    private ObjectAnimator cadenceStatusAnimator;
    private ObjectAnimator heartRateStatusAnimator;
    /**
     * Subscribed in onViewCreated and unsubscribed in onDestroyView. It only recolours the live
     * tracking icon.
     */
    private final Observer liveTrackingObserver = new Observer() {
        @Override
        public void onPropertyChanged(final IObservable<?> observable, final Collection<Object> collection) {
            BoltSessionFragment.this.updateLiveTrackingStatus();
        }
    };
    private ViewGroup statusBar;
    private TextView gpsStatus;
    private ImageView cadenceStatus;
    private ImageView heartRateStatus;
    private ImageView liveTrackingStatus;
    private ImageView wearableConnectedStatus;
    private ImageView sessionSetupArrow;
    /**
     * Cached plain GPS label. LocationChangedEvent compares against it so the text is reset only
     * when expert mode had prefixed an accuracy value.
     */
    private String gpsStatusText;
    private ViewGroup dashboard;
    private ViewGroup dashboardMap;
    private ViewGroup smallValuesContainer;
    private BoltDashboardTile dashboardTile1;
    private BoltDashboardTile dashboardTile2;
    private BoltDashboardTile dashboardTile3;
    private BoltDashboardTile dashboardTile4;
    private BoltDashboardTile dashboardMapTile1;
    private BoltDashboardTile dashboardMapTile2;
    private BoltDashboardTile dashboardMapTile3;
    /**
     * Chooses which tiles updateDashboard and updateDashboardValues write. When false, the four
     * dashboard tiles are used; when true, the three map tiles are used.
     */
    private boolean isMapExpanded = false;
    /**
     * Frame used as both target and anchor of the music tab swipe cling.
     */
    private FrameLayout pagerClingContainer;

    /**
     * Limits the heart rate introduction rule to one evaluation per fragment instance, on the
     * first qualifying HeartRateConnectionEvent.
     */
    private boolean heartRateTracked;
    /**
     * Key of the tile slot being edited in configuration mode. onTileSelected stores the chosen
     * tile under it, and it is reset to null when configuration mode is left through
     * onBackPressed.
     */
    private String selectedTileKey = null;
    /**
     * Guard that drops tile taps while a swap animation is playing. It is set when swapTiles
     * starts and cleared only when the fade-in animation ends.
     */
    private boolean isDashboardAnimationRunning = false;
    /**
     * Prevents a second "main" screen-view report when setUserVisibleHint and onStart both fire.
     * It is reset in onStop, so the next start reports again.
     */
    private boolean screenWasReported = false;
    private boolean isInDashboardConfigurationMode = false;
    /**
     * Set when the power song file was missing and the settings screen was opened. onResume then
     * retries once with openSettingsActivity false, so a still-missing file does not reopen the
     * settings screen.
     */
    private boolean startSong;
    private BoltDashboardConfigurationFragment dashboardConfigurationFragment;
    /**
     * Self-rescheduling one-second tick. It is started by sendEmptyMessage(0) in onResume and
     * stopped by removeMessages(0) in onPause. It redraws values only while no session runs;
     * during a session the values are refreshed by the DashboardDataChangedEvent handler.
     */
    private final Handler dashboardUpdater = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (!BoltSessionFragment.this.sessionModel.isSessionRunning()) {
                BoltSessionFragment.this.updateDashboardValues();
            }
            BoltSessionFragment.this.dashboardUpdater.sendEmptyMessageDelayed(0, 1000);
        }
    };
    /**
     * Counts finished plays of the session setup arrow animation. The set replays while the count
     * is below 2. The count is never reset, so a later onMapLoaded plays the set once and then
     * drops its listeners.
     */
    private int arrowAnimationCount = 0;
    /**
     * Defers onSportTypeChanged to the UI thread. onCreateView also calls it directly with null
     * arguments to apply the current sport type once.
     */
    private Observer sportTypeObserver = new Observer() {
        @Override
        public void onPropertyChanged(IObservable<?> iObservable, Collection<Object> collection) {
            final Activity activity = BoltSessionFragment.this.getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isFinishing()) {
                            BoltSessionFragment.this.onSportTypeChanged();
                        }
                    }
                });
            }
        }
    };
    /**
     * Registered in onAttach for LocationManager.PROVIDERS_CHANGED_ACTION. It recolours the GPS
     * label only once onCreateView has found the label view.
     */
    private BroadcastReceiver locationProviderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (gpsStatus != null) {
                updateGpsStatus();
            }
        }
    };

    /**
     * Does nothing until the pager has an adapter. When the indoor/outdoor class of the sport type
     * changes, it swaps the static key array and redraws titles and values. Short-click listeners
     * are rebuilt because each TileClickListener keeps the key it was built with. Example:
     * switching from an outdoor to an indoor type points currentTileKeys at indoorActiveTileKeys,
     * and tile 2's new listener swaps using indoorActiveTileKeys[1].
     */
    private void onSportTypeChanged() {
        if (this.pager != null && this.pager.getAdapter() != null) {
            updateGpsStatus();
            boolean isIndoor = SportTypes.isSecondaryType(DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get());
            if (isIndoorSportType != isIndoor) {
                // currentTileKeys is static, so this choice also changes what every other reader
                // of DashboardTileHelper sees.
                DashboardTileHelper.currentTileKeys = (isIndoor) ? DashboardTileHelper.indoorActiveTileKeys : DashboardTileHelper.activeTileKeys;

                DashboardTileHelper.resetDefaultTiles();
                updateDashboardValues();
                updateDashboard();
                this.dashboardTile1.setOnClickListener(new TileClickListener(DashboardTileHelper.currentTileKeys[0]));
                this.dashboardTile2.setOnClickListener(new TileClickListener(DashboardTileHelper.currentTileKeys[1], true, 10));
                this.dashboardTile3.setOnClickListener(new TileClickListener(DashboardTileHelper.currentTileKeys[2], true, 0));
                this.dashboardTile4.setOnClickListener(new TileClickListener(DashboardTileHelper.currentTileKeys[3], true, -10));
                isIndoorSportType = isIndoor;
                pagerAdapter.refresh();
                pagerTabStrip.a();
            }

        }
    }

    /**
     * Casts the host activity. This throws ClassCastException if the host is not a
     * NavigatorActivity.
     */
    public NavigatorActivity getDradatroActivity() {
        return (NavigatorActivity) this.getActivity();
    }

    /**
     * sessionModel must be fetched here, because onCreateView calls setCurrentPage, which reads
     * the workout type from it.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        DashboardTileHelper.resetDefaultTiles();
        this.sessionModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.root = inflater.inflate(R.layout.fragment_session_bolt, container, false);
        // A configuration fragment restored by the child fragment manager after recreation is
        // removed at once. This keeps it consistent with isInDashboardConfigurationMode, which
        // starts false.
        if (savedInstanceState != null) {
            dashboardConfigurationFragment = (BoltDashboardConfigurationFragment) getChildFragmentManager().
                    findFragmentById(R.id.fragment_session_bolt_dashboard_configuration_container);
            if (dashboardConfigurationFragment != null) {
                hideDashboardConfigurationFragment();
            }
        }
        final DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();

        this.pager = (ViewPager) this.root.findViewById(R.id.fragment_session_bolt_pager);
        this.pagerTabStrip = (PagerSlidingTabStrip) this.root.findViewById(R.id.fragment_session_bolt_tabs);
        this.pagerAdapter = new BoltSessionPagerAdapter(this.getActivity(), this.getChildFragmentManager());
        // Keeps up to four pages on each side of the current one alive, so the tab pages are not
        // torn down while swiping across them.
        this.pager.setOffscreenPageLimit(4);
        this.pager.setAdapter(this.pagerAdapter);
        this.pagerTabStrip.a(this.pager);
        // Chooses the starting tab before the scroll listener below is installed. setCurrentPage
        // reports the initial map side to mapTabCallback by itself.
        this.setCurrentPage();
        // Maps the pager scroll to a map translation and a 0-to-1 position around the map tab.
        // Example with mapTabIndex 2: position 0 gives translation 1 and position 0. Position 1 at
        // offset 0.4 gives translation 0.6 and position 0.2. Position 2 at offset 0.4 gives
        // translation -0.4 and position 0.7. Position 3 gives -1 and 1.
        this.pagerTabStrip.a = new ViewPager.OnPageChangeListener() {
            // Starts at -1 so the first computed position always reaches the callback. Later calls
            // report only changes.
            float lastPosition = -1f;
            // Set when a page is selected mid-scroll, so onMapTabPageSelected fires once, only
            // after the scroll settles.
            boolean newPageSelected = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only a real drag offset dismisses the tutorial clings. Scroll callbacks at a
                // settled page, with offset 0, leave them alone.
                if (positionOffset != 0) {
                    BoltSessionFragment.this.onPageOffsetChanged(position, positionOffset);
                }
                int mapTabLeft = BoltSessionFragment.this.pagerAdapter.mapTabIndex;
                // A map tab index of -1 means the adapter has no map tab, so the map translation
                // and position are left untouched.
                if (mapTabLeft != -1) {
                    float currentPosition;
                    float mapTranslation;
                    if (position < mapTabLeft - 1) {
                        mapTranslation = 1;
                        currentPosition = 0;
                    } else if (position == mapTabLeft - 1) {
                        mapTranslation = 1 - positionOffset;
                        currentPosition = positionOffset / 2;
                    } else if (position == mapTabLeft) {
                        mapTranslation = -1 * positionOffset;
                        currentPosition = 0.5f + (positionOffset / 2);
                    } else {
                        mapTranslation = -1;
                        currentPosition = 1;
                    }
                    BoltSessionFragment.this.sessionControl.setMapTranslationX(mapTranslation);
                    if (currentPosition != lastPosition) {
                        lastPosition = currentPosition;
                        if (mapTabCallback != null) {
                            mapTabCallback.onMapTabPositionChanged(currentPosition);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                newPageSelected = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE && newPageSelected && mapTabCallback != null) {
                    newPageSelected = false;
                    mapTabCallback.onMapTabPageSelected(pager.getCurrentItem());
                }
            }
        };

        this.topView = this.root.findViewById(R.id.fragment_session_bolt_top);
        this.pagerClingContainer = (FrameLayout) this.root.findViewById(R.id.fragment_session_bolt_pager_cling_container);
        this.sessionSetupArrow = (ImageView) this.root.findViewById(R.id.fragment_session_bolt_arrow);

        this.statusBar = (ViewGroup) this.root.findViewById(R.id.fragment_session_bolt_status);
        this.gpsStatus = (TextView) this.root.findViewById(R.id.fragment_session_bolt_status_gps);
        this.gpsStatusText = this.getString(R.string.gps);

        this.cadenceStatus = (ImageView) this.root.findViewById(R.id.fragment_session_bolt_status_cadence);
        this.heartRateStatus = (ImageView) this.root.findViewById(R.id.fragment_session_bolt_status_hr);
        this.liveTrackingStatus = (ImageView) this.root.findViewById(R.id.fragment_session_bolt_status_live_tracking);
        this.wearableConnectedStatus = (ImageView) this.root.findViewById(R.id.fragment_session_bolt_status_wearable_connected);
        // Endless pulse of the heart rate icon's alpha: 0.3 to 0.5 and back to 0.3 each second,
        // restarting.
        this.heartRateStatusAnimator = ObjectAnimator.ofFloat(this.heartRateStatus, "alpha", 0.3f, 0.5f, 0.3f);
        this.heartRateStatusAnimator.setRepeatMode(ObjectAnimator.RESTART);
        this.heartRateStatusAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        this.heartRateStatusAnimator.setDuration(1000);
        this.heartRateStatusAnimator.setInterpolator(BoltSessionFragment.adInterpolator);
        // Without the cadence feature, the icon is removed from the layout and no animator is
        // made.
        if (!configuration.isCadenceFeatureAvailable()) {
            this.cadenceStatus.setVisibility(View.GONE);
        } else {
            this.cadenceStatus.setVisibility(View.VISIBLE);
            this.cadenceStatusAnimator = ObjectAnimator.ofFloat(this.cadenceStatus, "alpha", 0.3f, 0.5f, 0.3f);
            this.cadenceStatusAnimator.setRepeatMode(ObjectAnimator.RESTART);
            this.cadenceStatusAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            this.cadenceStatusAnimator.setDuration(1000);
            this.cadenceStatusAnimator.setInterpolator(BoltSessionFragment.adInterpolator);
        }

        this.dashboard = (ViewGroup) this.root.findViewById(R.id.fragment_session_bolt_dashboard);
        this.dashboardMap = (ViewGroup) this.root.findViewById(R.id.fragment_session_bolt_dashboard_map);
        this.smallValuesContainer = (ViewGroup) this.root.findViewById(R.id.fragment_session_bolt_dashboard_small);
        this.dashboardTile1 = (BoltDashboardTile) this.root.findViewById(R.id.fragment_session_bolt_tile_1);
        this.dashboardTile2 = (BoltDashboardTile) this.root.findViewById(R.id.fragment_session_bolt_tile_2);
        this.dashboardTile3 = (BoltDashboardTile) this.root.findViewById(R.id.fragment_session_bolt_tile_3);
        this.dashboardTile4 = (BoltDashboardTile) this.root.findViewById(R.id.fragment_session_bolt_tile_4);
        this.dashboardMapTile1 = (BoltDashboardTile) this.root.findViewById(R.id.fragment_session_bolt_tile_map_1);
        this.dashboardMapTile2 = (BoltDashboardTile) this.root.findViewById(R.id.fragment_session_bolt_tile_map_2);
        this.dashboardMapTile3 = (BoltDashboardTile) this.root.findViewById(R.id.fragment_session_bolt_tile_map_3);
        // Short clicks keep the key read here; onSportTypeChanged sets them again when the tile set
        // switches. Tile 1 gets no swap behaviour, and
        // the small tiles pass x offsets of 10, 0 and -10 for the swap animation.
        this.dashboardTile1.setOnClickListener(new TileClickListener(DashboardTileHelper.currentTileKeys[0]));
        this.dashboardTile2.setOnClickListener(new TileClickListener(DashboardTileHelper.currentTileKeys[1], true, 10));
        this.dashboardTile3.setOnClickListener(new TileClickListener(DashboardTileHelper.currentTileKeys[2], true, 0));
        this.dashboardTile4.setOnClickListener(new TileClickListener(DashboardTileHelper.currentTileKeys[3], true, -10));
        this.dashboardTile1.setOnLongClickListener(new TileLongClickListener(0));
        this.dashboardTile2.setOnLongClickListener(new TileLongClickListener(1));
        this.dashboardTile3.setOnLongClickListener(new TileLongClickListener(2));
        this.dashboardTile4.setOnLongClickListener(new TileLongClickListener(3));

        // Removing the outline provider on API 21 and later stops the status bar casting an
        // elevation shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBar.setOutlineProvider(null);
        }

        // Some layouts have no map-mode dashboard, so this view, and the tiles inside it, are
        // checked for null throughout.
        if (this.dashboardMap != null) {
            this.dashboardMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    BoltSessionFragment.this.collapseMap(false);
                }
            });
        }

        // Runs after layout, when topView has a real height. The top view is placed one height
        // above its slot and slid down. For indoor sport types the slide has no delay and no
        // duration. The behaviour rules are evaluated only after the slide ends.
        this.root.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this.root) {
            @Override
            public void onGlobalLayout() {
                super.onGlobalLayout();
                Runnable reportBehaviorRulesRunner = new Runnable() {
                    @Override
                    public void run() {
                        BoltSessionFragment.this.reportBehaviorRules();
                    }
                };

                boolean isIndoorDuringSessionSetup = SportTypes.isSecondaryType(DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get());
                long delayTopViewAnimationMs = isIndoorDuringSessionSetup ? 0 : 650;
                long durationTopViewAnimationMs = isIndoorDuringSessionSetup ? 0 : 400;

                topView.setTranslationY(-topView.getHeight());
                topView.setVisibility(View.VISIBLE);
                topView.animate().translationY(0).setDuration(durationTopViewAnimationMs).setInterpolator(AnimationInterpolators.getDefault()).setStartDelay(delayTopViewAnimationMs).withEndAction(reportBehaviorRulesRunner).start();

            }
        });

        // Needs sessionControl, which onAttach assigned, so this fragment cannot build its view
        // without a host implementing SessionControl.
        this.sessionControl.showMapFragment(this.getActivity());
        this.updateDashboard();
        // Applies the current sport type once. The call posts to the UI thread, so
        // onSportTypeChanged runs after onCreateView returns, when the pager adapter is in place.
        sportTypeObserver.onPropertyChanged(null, null);
        DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.subscribe(sportTypeObserver);
        return this.root;
    }

    /**
     * Evaluates the four introduction rules only when session autostart is off and no session is
     * running. The id passed here is the one each rule reads as its shown-count record. Its
     * thresholds decide the order: at least 1 for the setup bubble, 2 for the tile cling, 3 for
     * the music cling, and 5 for the setup swipe cling.
     */
    private void reportBehaviorRules() {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            final boolean enableAutostart = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autostartSession.get();
            if (!enableAutostart && !DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning()) {
                BehaviourReporter.evaluateRules(16777217L, this.getDradatroActivity(), new TileIntroductionRule(this.getActivity()),
                        new MusicTabIntroductionRule(this.getActivity()), new SessionSetupSwipeIntroductionRule(this.getActivity()), new SessionSetupActionIntroductionRule());
            }
        }
    }

    /**
     * Jumps to or scrolls to the map tab. If the adapter has no map tab, mapTabIndex is -1.
     */
    public void showMap(boolean scroll) {
        if (this.pager != null && pagerAdapter != null) {
            this.pager.setCurrentItem(pagerAdapter.mapTabIndex, scroll);
        }
    }

    /**
     * Shrinks the dashboard to make room for ads on non-tablet devices.
     */
    private void adjustDashboardSize() {
        final DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        // Applies only when the no-ads feature is locked and the device is not a tablet. The casts
        // assume tile 1 and the small-values container sit in a LinearLayout and the map dashboard
        // in a RelativeLayout. Map tiles 2 and 3 are assumed present whenever map tile 1 is.
        if(!configuration.isNoAdsFeatureUnlocked()){
            if (!DradatroUtils.isTablet(getActivity())) {
                final Resources resources = this.getResources();

                LinearLayout.LayoutParams dashboardTilesLayoutParams = (LinearLayout.LayoutParams) dashboardTile1.getLayoutParams();
                dashboardTilesLayoutParams.height = resources.getDimensionPixelSize(R.dimen.fragment_session_bolt_dashboard_big_height_with_ad);
                dashboardTile1.setLayoutParams(dashboardTilesLayoutParams);

                LinearLayout.LayoutParams tileValuesLayoutParams = (LinearLayout.LayoutParams) smallValuesContainer.getLayoutParams();
                tileValuesLayoutParams.height = resources.getDimensionPixelSize(R.dimen.fragment_session_bolt_dashboard_small_height_with_ad);
                smallValuesContainer.setLayoutParams(tileValuesLayoutParams);

                if (dashboardMap != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dashboardMap.getLayoutParams();
                    layoutParams.height = resources.getDimensionPixelSize(R.dimen.fragment_session_bolt_dashboard_small_height_with_ad);
                    dashboardMap.setLayoutParams(layoutParams);
                }

                this.dashboardTile1.setValueTextSize((float) resources.getDimensionPixelSize(R.dimen.text_size_main_tile_value_big_with_ad));
                this.dashboardTile2.setValueTextSize((float) resources.getDimensionPixelSize(R.dimen.text_size_main_tile_value_small_with_ad));
                this.dashboardTile3.setValueTextSize((float) resources.getDimensionPixelSize(R.dimen.text_size_main_tile_value_small_with_ad));
                this.dashboardTile4.setValueTextSize((float) resources.getDimensionPixelSize(R.dimen.text_size_main_tile_value_small_with_ad));

                if (dashboardMapTile1 != null) {
                    this.dashboardMapTile1.setValueTextSize((float) resources.getDimensionPixelSize(R.dimen.text_size_main_tile_value_small_with_ad));
                    this.dashboardMapTile2.setValueTextSize((float) resources.getDimensionPixelSize(R.dimen.text_size_main_tile_value_small_with_ad));
                    this.dashboardMapTile3.setValueTextSize((float) resources.getDimensionPixelSize(R.dimen.text_size_main_tile_value_small_with_ad));
                }
            }
        }
    }

    /**
     * Plays a 600 ms bounce on the setup arrow. From 0 to 200 ms it fades in and moves down by a
     * third of its height with overshoot. From 200 to 400 ms it squashes to 1.1 wide and 0.8 tall.
     * From 400 ms it moves back within 200 ms and fades out within 150 ms. Example: a 48 px arrow
     * moves 16 px, since the height is divided as an int.
     */
    private void startSessionSetupArrowAnimation(){
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(sessionSetupArrow, "alpha", 0.0f, 1.0f);
        fadeIn.setDuration(200);
        fadeIn.setStartDelay(0);

        ObjectAnimator slideUp = ObjectAnimator.ofFloat(sessionSetupArrow, "translationY", 0f, sessionSetupArrow.getHeight() / 3);
        slideUp.setDuration(200);
        slideUp.setStartDelay(0);
        slideUp.setInterpolator(new OvershootInterpolator());

        ObjectAnimator scaleXPressAnim = ObjectAnimator.ofFloat(sessionSetupArrow, "scaleX", 1.0f, 1.1f, 1.0f);
        scaleXPressAnim.setDuration(200);
        scaleXPressAnim.setStartDelay(200);
        scaleXPressAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator scaleYPressAnim = ObjectAnimator.ofFloat(sessionSetupArrow, "scaleY", 1.0f, 0.8f, 1.0f);
        scaleYPressAnim.setDuration(200);
        scaleYPressAnim.setStartDelay(200);
        scaleYPressAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator slideDown = ObjectAnimator.ofFloat(sessionSetupArrow, "translationY", sessionSetupArrow.getHeight() / 3, 0f);
        slideDown.setDuration(200);
        slideDown.setStartDelay(400);
        slideDown.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(sessionSetupArrow, "alpha", 1.0f, 0.0f);
        fadeOut.setDuration(150);
        fadeOut.setStartDelay(400);
        slideDown.setInterpolator(new DecelerateInterpolator());

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(fadeIn, slideUp, scaleXPressAnim, scaleYPressAnim, slideDown, fadeOut);
        // The whole set waits 1000 ms on its first play; replays use the shorter delay set in the
        // end listener.
        set.setStartDelay(1000);
        set.start();
        // The listener is attached right after start() on the same thread, so it still receives
        // the end of the first play.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                arrowAnimationCount++;
                // Replays while fewer than two plays have ended. Example: after the first end the
                // count is 1 and the set replays after 150 ms; after the second end the count is 2
                // and the listeners are removed.
                if ( arrowAnimationCount < 2 ){
                    set.setStartDelay(150);
                    set.start();
                }else{
                    set.removeAllListeners();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each time the fragment becomes visible, a "main" screen view is posted through the
        // NavigatorActivity's uiHandler. screenWasReported is set so that onStart does not report
        // the same showing again.
        if (isVisibleToUser) {
            ((NavigatorActivity) getActivity()).uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    TrackingReporterProvider.getTrackingReporter2().reportScreenView(BoltSessionFragment.this.getActivity(), "main");
                }
            });

            this.screenWasReported = true;
        }
        // When hidden, only the session setup cling is dismissed; its own hidden listener clears
        // the field.
        if (!isVisibleToUser) {
            if (sessionSetupCling != null){
                sessionSetupCling.hide();
            }
        }
    }

    /**
     * Covers a start while already visible, where no visibility-hint change is delivered to report
     * the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.getUserVisibleHint() && !this.screenWasReported) {
            TrackingReporterProvider.getTrackingReporter2().reportScreenView(this.getActivity(), "main");
            this.screenWasReported = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        this.screenWasReported = false;
    }

    /**
     * Subscribes to the live tracking setting and registers with EventBus using the sticky
     * variant, so the latest sticky event of each handled type is delivered on registration. A
     * GpsTraceChangedEvent is posted first only while a session runs.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().liveTrackingEnabled.subscribe(this.liveTrackingObserver);

        if (this.sessionModel.isSessionRunning()) {
            EventBus.getDefault().post(new GpsTraceChangedEvent());
        }
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Starts from the map tab. Workout types other than BasicWorkout and Indoor use the workout
     * tab, and a story-running session overrides both with the first tab. Example: mapTabIndex 2
     * and a story session selecting index 0 sends position 0 to mapTabCallback. An index equal to
     * the map tab sends nothing.
     */
    private void setCurrentPage(){
        int currentTabIndex = this.pagerAdapter.mapTabIndex;
        if (sessionModel.workoutType.get() != WorkoutType.Type.BasicWorkout && sessionModel.workoutType.get() != WorkoutType.Type.Indoor) {
            currentTabIndex = this.pagerAdapter.workoutTabIndex;
        }
        if (this.sessionModel.isStoryRunningSession()) {
            currentTabIndex = this.pagerAdapter.firstTabIndex;
        }
        if (mapTabCallback != null) {
            if (currentTabIndex < pagerAdapter.mapTabIndex) {
                mapTabCallback.onMapTabPositionChanged(0);
            } else if (currentTabIndex > pagerAdapter.mapTabIndex) {
                mapTabCallback.onMapTabPositionChanged(1);
            }
        }
        pager.setCurrentItem(currentTabIndex);
    }

    public void setMapTabCallback(MapTabCallback callback) {
        this.mapTabCallback = callback;
    }

    /**
     * Runs after super.onResume, so isResumed() is true and the synthetic
     * DashboardDataChangedEvent copies fresh values before the one-second tick starts. The pager
     * refresh is posted so it runs after this call returns, and only if the fragment is still
     * attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.onEventMainThread(new DashboardDataChangedEvent());
        this.dashboardUpdater.sendEmptyMessage(0);
        this.updateDashboard();

        this.updateGpsStatus();
        this.updateLiveTrackingStatus();

        this.updateWearableConnectionStatus();
        if (this.pager.getAdapter() != null) {
            final Handler refreshPagerHandler = new Handler();
            refreshPagerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (BoltSessionFragment.this.getActivity() != null) {
                        BoltSessionFragment.this.pagerAdapter.refresh();
                        BoltSessionFragment.this.pagerTabStrip.a();
                    }

                }
            });
        }

        // Retries a power song request that opened the settings screen. Passing false means a
        // still-missing file does not open that screen again.
        if (this.startSong) {
            this.onPowerSongActionClicked(false);
            this.startSong = false;
        }
    }

    /**
     * Colours the live tracking icon primary when the general setting is enabled and secondary
     * otherwise.
     */
    private void updateLiveTrackingStatus() {
        final boolean isLiveTrackingEnabled = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().liveTrackingEnabled.get();

        this.liveTrackingStatus.setColorFilter(
                isLiveTrackingEnabled ? this.getResources().getColor(R.color.primary) : this.getResources().getColor(R.color.text_color_secondary));
    }

    /**
     * Colours the wearable icon from WearableControl's current connection flag. It is called on
     * resume and on each OrbitConnectionStatusChangedEvent.
     */
    private void updateWearableConnectionStatus() {
        final WearableControl instance = WearableControl.getInstance(getActivity());
        final boolean isWearableConnected = instance.isWearableConnected();
        this.wearableConnectedStatus.setColorFilter(this.getResources().getColor(isWearableConnected ? R.color.primary : R.color.text_color_secondary));
    }

    /**
     * Stops the one-second dashboard tick started in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.dashboardUpdater.removeMessages(0);
    }

    /**
     * Undoes the EventBus registration and both subscriptions made in onCreateView and
     * onViewCreated, before the views go away.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().liveTrackingEnabled.unsubscribe(this.liveTrackingObserver);
        DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.unsubscribe(this.sportTypeObserver);

        super.onDestroyView();
    }

    /**
     * Registers the voice feedback observer and the GPS provider receiver, and resolves
     * sessionControl. The parent fragment is preferred over the activity. If neither implements
     * SessionControl, attaching fails with ClassCastException.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        this.registerObservers();

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        getActivity().registerReceiver(this.locationProviderReceiver, intentFilter);

        if (this.getParentFragment() instanceof SessionControl) {
            this.sessionControl = (SessionControl) this.getParentFragment();
        } else if (activity instanceof SessionControl) {
            this.sessionControl = (SessionControl) activity;
        } else {
            throw new ClassCastException("Activity or parent Fragment must implement SessionControlsHandler.");
        }
    }

    /**
     * Reverses onAttach. sessionControl is nulled, which the introduction rules check before
     * showing clings.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unregisterReceiver(this.locationProviderReceiver);
        this.unregisterObservers();
        this.sessionControl = null;
    }

    private void registerObservers() {
        VoiceFeedbackObservable.getInstance().subscribe(this.voiceFeedbackObserver);
    }

    private void unregisterObservers() {
        VoiceFeedbackObservable.getInstance().unsubscribe(this.voiceFeedbackObserver);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Handles only the photo request 1337 sent by onGeotagActionClicked, and only while a
        // session runs. Without a last geotag location, an empty GpsCoordinate is used. Duration
        // and distance are narrowed to int before geotagging the photo file in the app's files
        // directory.
        if (this.sessionModel != null && this.sessionModel.isSessionRunning()) {
            if (requestCode == 1337 && resultCode == Activity.RESULT_OK) {
                GpsCoordinate userCoordinate;
                final Location lastLocationForGeoTag = this.sessionModel.lastLocationForGeoTag;
                if (lastLocationForGeoTag != null) {
                    userCoordinate = new GpsCoordinate((float) lastLocationForGeoTag.getLongitude(), (float) lastLocationForGeoTag.getLatitude(), Short.MIN_VALUE);
                } else {
                    userCoordinate = new GpsCoordinate();
                }

                GeoTagPhotoUtils.geoTagPhoto(getActivity(), this.sessionModel.internalSessionId.get().intValue(), userCoordinate, (int) this.sessionModel.duration.get().longValue(),
                        this.sessionModel.distance.get().intValue(), Uri.fromFile(new File(this.getActivity().getFilesDir(), "session_last_geotag.jpg")));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_session, menu);

    }

    /**
     * Icon choice: with power song unlocked, a stop icon while the power song plays and the power
     * song icon otherwise. When locked, a premium icon for premium users and a pro icon for
     * others. The geotag and power song items are visible only while a session runs.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem powerSongAction = menu.findItem(R.id.menu_session_powersong);
        if (powerSongAction != null) {
            final DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
            final boolean isSongPlaying = VoiceFeedbackObservable.getInstance().getPlaybackState() == VoiceFeedbackObservable.PlaybackState.POWERSONG;
            final int resourceForDrawable = configuration.isPowersongFeatureUnlocked() ? (isSongPlaying ? R.drawable.ic_action_stop : R.drawable.ic_action_powersong)
                    : (ProFeatureManager.isPremiumUser() ? R.drawable.ic_music_powersong_premium : R.drawable.ic_action_powersong_pro);
            powerSongAction.setIcon(resourceForDrawable);

            if (this.sessionModel != null && this.sessionModel.isSessionRunning()) {
                menu.findItem(R.id.menu_session_geotag).setVisible(true);
                menu.findItem(R.id.menu_session_powersong).setVisible(true);
            } else {
                menu.findItem(R.id.menu_session_geotag).setVisible(false);
                menu.findItem(R.id.menu_session_powersong).setVisible(false);
            }
        }
    }

    /**
     * Returns the superclass result even for the two handled items.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_session_powersong:
                this.onPowerSongActionClicked(true);
                break;
            case R.id.menu_session_geotag:
                this.onGeotagActionClicked();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When the feature is locked, the upsell screen opens only while the session is paused or not
     * running, and the method returns either way. When unlocked, the track from the settings is
     * fired as a PowerSongEvent if its file exists. Otherwise, if allowed, the settings screen
     * opens and startSong makes onResume try again.
     */
    private void onPowerSongActionClicked(final boolean openSettingsActivity) {
        final DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        if (!configuration.isPowersongFeatureUnlocked()) {
            if (DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionPaused() || !DradatroViewModel.getInstance()
                    .getCurrentSessionViewModel().isSessionRunning()) {
                this.startActivity(ProFeatureManager.getInstance().getUpsellIntentProvider().getUpsellIntent(this.getActivity(), "session", "powersong", ProFeature.powersong));
            }
            return;
        }

        final String sTrackFile = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().powerSongPathAndFile.get();
        final PowerSongEvent powerSongEvent = new PowerSongEvent(sTrackFile);

        if (!DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning()) {
            BehaviourReporter.recordBehaviour(285212672L, getActivity());
        }

        if (powerSongEvent.fileExists()) {
            EventManager.getInstance().fire(powerSongEvent);
            DradatroViewModel.getInstance().getCurrentSessionViewModel().setPowersongUsed(true);
        } else {
            if (openSettingsActivity) {
                this.startSong = true;
                this.startActivity(new Intent(getActivity(), SettingsPowerSongActivity.class));
            }
        }
    }

    /**
     * Clears the previous photo output, records the behaviour, and starts the system camera for
     * result 1337 from the activity. Any exception from these steps ends the action without
     * effect.
     */
    private void onGeotagActionClicked() {
        final Activity activity = this.getActivity();
        try {
            GeoTagPhotoUtils.clearPhotoOutputFile(activity);
            BehaviourReporter.recordBehaviour(234881024L, activity);
            final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            GeoTagPhotoUtils.putOutputUri(intent);
            activity.startActivityForResult(intent, 1337);
        } catch (final Exception exception) {
            // we can't do anything here
        }
    }

    /**
     * Refused while the music tab cling is showing. Example: a 400 px top view slides to -400 over
     * 300 ms, and the map dashboard slides back to 0 after a 300 ms delay. Then the pager is
     * hidden and the map tiles are filled. The host receives the map dashboard height, or 0 if
     * there is none.
     */
    private void expandMap() {
        if(musicTabCling != null){
            return;
        }
        int hiddenDashboardOffsetPixels = this.topView.getHeight();
        int visibleDashboardOffsetPixels = this.dashboardMap == null ? 0 : this.dashboardMap.getHeight();
        translateMapView(this.topView, -hiddenDashboardOffsetPixels);
        if (this.dashboardMap != null) {
            translateMapView(this.dashboardMap, 0, 300);
        }
        this.pager.setVisibility(View.GONE);
        this.isMapExpanded = true;
        this.updateDashboard();

        this.sessionControl.expandMap(0, visibleDashboardOffsetPixels, 0, -1);
    }

    /**
     * Returns at once when detached. On tablets in landscape, and on large tablets in portrait,
     * only the host is told, and isMapExpanded is left as it was. Otherwise the non-animated path
     * slides the top view back and hides the map dashboard above its own height. The animated
     * path, used by onMapLoaded, places the map dashboard hidden without moving the top view.
     */
    private void collapseMap(boolean animated) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (DradatroUtils.isTablet(activity) && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.sessionControl.collapseMap(animated, this.dashboard.getWidth(), 0, 0, 0);
        } else if (DradatroUtils.isLargeTablet(activity) && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.sessionControl.collapseMap(animated, 0, this.topView.getHeight(), 0, -1);
        } else {
            final int visibleDashboardOffsetPixels = this.topView.getHeight();
            final int hiddenDashboardOffsetPixels = this.dashboardMap == null ? 0 : this.dashboardMap.getHeight();
            if (!animated) {
                this.translateMapView(this.topView, 0, 300);
                if (this.dashboardMap != null) {
                    this.translateMapView(this.dashboardMap, -hiddenDashboardOffsetPixels);
                }
                this.pager.setVisibility(View.VISIBLE);
            } else if (this.dashboardMap != null) {
                this.dashboardMap.setTranslationY(-hiddenDashboardOffsetPixels);
                this.dashboardMap.setVisibility(View.VISIBLE);
            }

            this.isMapExpanded = false;
            this.updateDashboard();
            this.sessionControl.collapseMap(animated, 0, visibleDashboardOffsetPixels, 0, 0);
        }
    }

    /**
     * Convenience overload with no start delay.
     */
    private void translateMapView(View viewToTranslate, int translationYInPixel) {
        translateMapView(viewToTranslate, translationYInPixel, 0);
    }

    /**
     * A ViewPropertyAnimator starts by itself on the next frame, so no start() call is needed.
     * Every map translation takes 300 ms.
     */
    private void translateMapView(View viewToTranslate, int translationYInPixel, long mapCollapseAnimationOffsetMillis) {
        viewToTranslate.animate().translationY(translationYInPixel).setDuration(300).setStartDelay(mapCollapseAnimationOffsetMillis).setInterpolator(BoltSessionFragment.adInterpolator);
    }

    /**
     * Checks slots 0 to 3 in order and returns the first tile whose stored tile is heart rate, or
     * null if none. It is looked up on each call, so swaps and reconfiguration are reflected.
     */
    private BoltDashboardTile getHeartRateTile() {
        if (DashboardTileHelper.getStoredTile(DashboardTileHelper.currentTileKeys[0]) == TileHelper.Tile.heartRate) {
            return dashboardTile1;
        } else if (DashboardTileHelper.getStoredTile(DashboardTileHelper.currentTileKeys[1]) == TileHelper.Tile.heartRate) {
            return dashboardTile2;
        } else if (DashboardTileHelper.getStoredTile(DashboardTileHelper.currentTileKeys[2]) == TileHelper.Tile.heartRate) {
            return dashboardTile3;
        } else if (DashboardTileHelper.getStoredTile(DashboardTileHelper.currentTileKeys[3]) == TileHelper.Tile.heartRate) {
            return dashboardTile4;
        }

        return null;
    }

    /**
     * Anchors the indoor bubble on the big tile. The same bubble id is read back in
     * IndoorDashboardIntroductionBubbleRule to show it once.
     */
    public void showIndoorBubble() {
        if (getActivity() != null) {
            BehaviourReporter.evaluateRules(520093697L, this.getDradatroActivity(),
                    new IndoorDashboardIntroductionBubbleRule(getActivity().getWindow(), this.dashboardTile1, this.getActivity(), 134217782L));
        }
    }

    @Override
    public void onPageSelected() {

    }

    /**
     * Any real pager drag dismisses and forgets all three tutorial clings.
     */
    @Override
    public void onPageOffsetChanged(final int position, final float positionOffset) {
        if (sessionSetupCling != null) {
            sessionSetupCling.hide();
            sessionSetupCling = null;
        }
        if (dashboardTileCling != null) {
            dashboardTileCling.hide();
            dashboardTileCling = null;
        }
        if (musicTabCling != null) {
            musicTabCling.hide();
            musicTabCling = null;
        }
    }

    /**
     * tileNumber indexes currentTileKeys, so values outside 0 to 3 throw
     * ArrayIndexOutOfBoundsException. The result is the stored tile's toString.
     */
    public String getDashboardValueDiscription(final int tileNumber) {
        return DashboardTileHelper.getStoredTile(DashboardTileHelper.currentTileKeys[tileNumber]).toString();
    }

    /**
     * Collapses the map with animation. The arrow is pivoted at its bottom centre, so the squash
     * in the bounce stays anchored at its base. On tablets in landscape the host also shows its
     * map actions.
     */
    public void onMapLoaded() {
        this.collapseMap(true);
        if (this.sessionSetupArrow != null) {
            this.sessionSetupArrow.setAlpha(0f);
            this.sessionSetupArrow.setPivotX(this.sessionSetupArrow.getWidth() / 2);
            this.sessionSetupArrow.setPivotY(this.sessionSetupArrow.getHeight());
            this.startSessionSetupArrowAnimation();
        }

        if (DradatroUtils.isTabletLandscape(getActivity())) {
            sessionControl.showMapActions();
        }
    }

    /**
     * Highlights the given view among the four dashboard tiles and dims the rest. A view that is
     * none of them leaves all four dimmed.
     */
    private void hightlightTile(View view) {
        hightlightTileInternally(view, dashboardTile1, dashboardTile2, dashboardTile3, dashboardTile4);
    }

    /**
     * Returns all four tiles to full alpha and scale over 150 ms and restores their normal
     * background and highlight state.
     */
    private void resetHighlightTile() {
        this.dashboardTile1.animate().setInterpolator(BoltSessionFragment.adInterpolator).alpha(1).scaleX(1).scaleY(1).setDuration(150);
        this.dashboardTile2.animate().setInterpolator(BoltSessionFragment.adInterpolator).alpha(1).scaleX(1).scaleY(1).setDuration(150);
        this.dashboardTile3.animate().setInterpolator(BoltSessionFragment.adInterpolator).alpha(1).scaleX(1).scaleY(1).setDuration(150);
        this.dashboardTile4.animate().setInterpolator(BoltSessionFragment.adInterpolator).alpha(1).scaleX(1).scaleY(1).setDuration(150);

        dashboardTile1.setBackgroundResource(R.drawable.selectable_item_primary);
        dashboardTile2.setBackgroundResource(R.drawable.selectable_item_primary);
        dashboardTile3.setBackgroundResource(R.drawable.selectable_item_primary);
        dashboardTile4.setBackgroundResource(R.drawable.selectable_item_primary);

        dashboardTile1.removeHighlight();
        dashboardTile2.removeHighlight();
        dashboardTile3.removeHighlight();
        dashboardTile4.removeHighlight();

    }

    /**
     * The matching tile gets full size and a light colour background. Every other tile animates to
     * 0.4 alpha and 0.9 scale with a selectable drawable. The casts assume every passed view is a
     * BoltDashboardTile.
     */
    private void hightlightTileInternally(View view, View... tiles) {
        for (View tile:tiles) {
            if (view.equals(tile)) {
                tile.animate().setInterpolator(BoltSessionFragment.adInterpolator).alpha(1).scaleX(1).scaleY(1).setDuration(150);
                tile.setBackgroundResource(R.color.selectable_item_light);
                ((BoltDashboardTile) tile).highlight();
            } else {
                tile.animate().setInterpolator(BoltSessionFragment.adInterpolator).alpha(0.4f).scaleX(0.9f).scaleY(0.9f).setDuration(150);
                tile.setBackgroundResource(R.drawable.selectable_item_light);
                ((BoltDashboardTile) tile).removeHighlight();
            }
        }

    }

    /**
     * Swaps the tapped small tile's stored value with the big tile's. Both tiles fade and shrink
     * over 150 ms after 50 ms. The tapped tile moves up 10 px and sideways by animOffsetX, and the
     * big tile moves the opposite way. Example: tile 2 with offset 10 moves right 10 while tile 1
     * moves left 10. Taps during the animation are dropped.
     */
    private void swapTiles(final String tileKey, final View targetView, int animOffsetX) {
        if (!isDashboardAnimationRunning) {
            isDashboardAnimationRunning = true;
            final AnimatorSet dashboardAnimationOut = new AnimatorSet();
            dashboardAnimationOut.playTogether(ObjectAnimator.ofFloat(targetView, "alpha", 1.0f, 0.0f), ObjectAnimator.ofFloat(targetView, "scaleX", 1.0f, 0.9f),
                    ObjectAnimator.ofFloat(targetView, "scaleY", 1.0f, 0.9f), ObjectAnimator.ofFloat(targetView, "translationY", 0.0f, -10.0f),
                    ObjectAnimator.ofFloat(targetView, "translationX", 0.0f, animOffsetX), ObjectAnimator.ofFloat(this.dashboardTile1, "alpha", 1.0f, 0.0f),
                    ObjectAnimator.ofFloat(this.dashboardTile1, "scaleX", 1.0f, 0.9f), ObjectAnimator.ofFloat(this.dashboardTile1, "scaleY", 1.0f, 0.9f),
                    ObjectAnimator.ofFloat(this.dashboardTile1, "translationY", 0.0f, 10.0f), ObjectAnimator.ofFloat(this.dashboardTile1, "translationX", 0.0f, -animOffsetX));
            dashboardAnimationOut.setInterpolator(BoltSessionFragment.adInterpolator);
            dashboardAnimationOut.setStartDelay(50);
            dashboardAnimationOut.setDuration(150);
            final AnimatorSet dashboardAnimationIn = new AnimatorSet();
            dashboardAnimationIn.playTogether(ObjectAnimator.ofFloat(targetView, "alpha", 0.0f, 1.0f), ObjectAnimator.ofFloat(targetView, "scaleX", 0.9f, 1.0f),
                    ObjectAnimator.ofFloat(targetView, "scaleY", 0.9f, 1.0f), ObjectAnimator.ofFloat(targetView, "translationY", -10.0f, 0.0f),
                    ObjectAnimator.ofFloat(targetView, "translationX", animOffsetX, 0.0f), ObjectAnimator.ofFloat(this.dashboardTile1, "alpha", 0.0f, 1.0f),
                    ObjectAnimator.ofFloat(this.dashboardTile1, "scaleX", 0.9f, 1.0f), ObjectAnimator.ofFloat(this.dashboardTile1, "scaleY", 0.9f, 1.0f),
                    ObjectAnimator.ofFloat(this.dashboardTile1, "translationY", 10.0f, 0.0f), ObjectAnimator.ofFloat(this.dashboardTile1, "translationX", -animOffsetX, 0.0f));
            dashboardAnimationIn.setInterpolator(BoltSessionFragment.adInterpolator);
            dashboardAnimationIn.setDuration(150);
            // The stored tiles are swapped and redrawn while both tiles are invisible, and only
            // then is the fade-in started. Removing the listeners prevents a second swap if the
            // set is reused.
            dashboardAnimationOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    dashboardAnimationOut.removeAllListeners();
                    DashboardTileHelper.swapStoredTiles(tileKey, DashboardTileHelper.currentTileKeys[0]);
                    BoltSessionFragment.this.updateDashboard();
                    dashboardAnimationIn.start();
                }
            });
            dashboardAnimationIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    dashboardAnimationIn.removeAllListeners();
                    BoltSessionFragment.this.isDashboardAnimationRunning = false;
                }
            });
            dashboardAnimationOut.start();
        }
    }

    /**
     * Stores the picked tile under the slot chosen by the last tile press in configuration mode,
     * then redraws titles and values.
     */
    @Override
    public void onTileSelected(final TileHelper.Tile tile) {
        DashboardTileHelper.storeTile(this.selectedTileKey, tile.name());
        this.updateDashboard();
    }

    /**
     * Finishing the picker reuses the back path, which hides the picker, clears the selected key
     * and resets the highlights.
     */
    @Override
    public void onTileSelectionFinished() {
        this.onBackPressed();
    }

    /**
     * Ignored unless the fragment is resumed. onResume fires it once itself so the snapshot is
     * fresh on return. Average and maximum heart rate are read as plain model fields; the other
     * values are read from observables and narrowed to the setter types.
     */
    public void onEventMainThread(final DashboardDataChangedEvent event) {
        if (this.isResumed()) {
            this.currentSessionData.setDuration(this.sessionModel.duration.get().longValue());
            this.currentSessionData.setDistance(this.sessionModel.distance.get().floatValue());
            this.currentSessionData.setElevation(this.sessionModel.elevation.get().floatValue());
            this.currentSessionData.setElevationGain(this.sessionModel.elevationGain.get().floatValue());
            this.currentSessionData.setElevationLoss(this.sessionModel.elevationLoss.get().floatValue());
            this.currentSessionData.setCalories(this.sessionModel.calories.get().intValue());
            this.currentSessionData.setSpeed(this.sessionModel.speed.get().floatValue());
            this.currentSessionData.setAvgSpeed(this.sessionModel.avgSpeed.get().floatValue());
            this.currentSessionData.setPace(this.sessionModel.pace.get().floatValue());
            this.currentSessionData.setAvgPace(this.sessionModel.avgPace.get().floatValue());
            this.currentSessionData.setHeartrate(this.sessionModel.heartRate.get().intValue());
            this.currentSessionData.setAvgHeartrate(this.sessionModel.avgHeartRate);
            this.currentSessionData.setMaxHeartrate(this.sessionModel.maxHeartRate);
            this.currentSessionData.setTemperature(this.sessionModel.temperature.get().floatValue());
            this.currentSessionData.setMaxSpeed(this.sessionModel.maxSpeed.get().floatValue());
            this.currentSessionData.setDehydration(this.sessionModel.getDehydration());
            this.currentSessionData.setGradient(this.sessionModel.currentGradient.get().intValue());
            this.currentSessionData.setRateOfClimb(this.sessionModel.currentRateOfClimb.get());
            this.currentSessionData.setCadence(this.sessionModel.cadence.get().intValue());
            this.currentSessionData.setAvgCadence(this.sessionModel.avgCadence.get().intValue());
            this.updateDashboardValues();
        }
    }

    /**
     * A changed session setup can change the tabs, so the adapter is refreshed and the starting
     * tab chosen again.
     */
    public void onEventMainThread(final SessionSetupChangedEvent event) {
        this.pagerAdapter.refresh();

        if (pagerTabStrip != null) {
            this.pagerTabStrip.a();
        }

        this.setCurrentPage();
    }

    /**
     * A fresh Running status, not a resume, and every Stopped status rebuild the tabs and pick the
     * starting tab again. For any status, the menu is invalidated and the live tracking icon
     * refreshed, but only once the adapter exists.
     */
    public void onEventMainThread(final SessionStatusChangedEvent event) {
        if (this.pagerAdapter != null) {
            switch (event.getStatus()) {
                case Running:
                    if (!event.wasResumed()) {
                        if (this.pager.getAdapter() != null) {
                            this.pagerAdapter.refresh();
                            this.pagerTabStrip.a();
                        }
                        this.setCurrentPage();
                    }
                    break;
                case Stopped:
                    if (this.pager.getAdapter() != null) {
                        this.pagerAdapter.refresh();
                        this.pagerTabStrip.a();
                    }
                    this.setCurrentPage();
                    break;
                default:
                    break;
            }
            getActivity().supportInvalidateOptionsMenu();
            updateLiveTrackingStatus();
        }
    }

    public void onEventMainThread(final GpsQualityEvent event) {
        // EXCELLENT and GOOD map to Green, MODERATE and POOR to Orange, and any other quality to
        // Red. The result is written into the shared session model, so other readers of gpsStatus
        // see the change.
        switch (event.getQuality()) {
            case EXCELLENT:
            case GOOD:
                this.sessionModel.gpsStatus = CurrentSessionViewModel.GpsStatus.Green;
                break;
            case MODERATE:
            case POOR:
                this.sessionModel.gpsStatus = CurrentSessionViewModel.GpsStatus.Orange;
                break;
            default:
                this.sessionModel.gpsStatus = CurrentSessionViewModel.GpsStatus.Red;
                break;
        }
        updateGpsStatus();
    }

    /**
     * Only distance sport types are coloured by GPS status; other types show grey. Black remains
     * only when the status matches none of the three cases.
     */
    private void updateGpsStatus() {
        int color = Color.BLACK;
        boolean shouldUseGps = SportTypes.isDistanceType(DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get());
        if (shouldUseGps) {
            switch (this.sessionModel.gpsStatus) {
                case Green:
                    color = this.getResources().getColor(R.color.gps_green);
                    break;
                case Orange:
                    color = this.getResources().getColor(R.color.gps_orange);
                    break;
                case Red:
                    color = this.getResources().getColor(R.color.gps_red);
                    break;
            }
        }
        else {
            color = Color.GRAY;
        }
        this.gpsStatus.setTextColor(color);
    }

    /**
     * Shows the parent's low-battery dialog when the reported battery level is from 1 to 9.
     * Example: 5 shows it, while 0 and 10 do not. It is shown only once, since the session model
     * flag is set afterwards, and not while another dialog or the countdown is showing. The parent
     * must be a SessionControlFragment.
     */
    private void checkHeartRateBatteryStatus() {
        final int heartRateBatteryStatus = DradatroViewModel.getInstance().getCurrentSessionViewModel().getHeartRateBatteryStatus();
        final Activity activity = this.getActivity();
        if ( heartRateBatteryStatus > 0 && heartRateBatteryStatus < 10 && !DradatroViewModel.getInstance().getCurrentSessionViewModel().heartRateBatteryDialogShown && activity != null && !activity.isFinishing() && !((SessionControlFragment) getParentFragment()).isDialogshown() && !((SessionControlFragment) getParentFragment()).isInCountdown()) {
            ((SessionControlFragment) this.getParentFragment()).showHeartRateBatteryLowDialog();
            DradatroViewModel.getInstance().getCurrentSessionViewModel().heartRateBatteryDialogShown = true;
        }
    }

    public void onEventMainThread(final HeartRateConnectionEvent event) {
        // The heart rate introduction rule is evaluated once, only while the fragment is visible
        // and its activity is the task root in the foreground. The parent pager must also be on
        // item 1.
        if (!this.heartRateTracked && this.isVisible() && this.getActivity() != null && this.getActivity().isTaskRoot() && this.getDradatroActivity().isInForeground()
                && ((SessionControlFragment) this.getParentFragment()).getCurrentItem() == 1) {
            this.heartRateTracked = true;
            BehaviourReporter.evaluateRules(369098753L, this.getDradatroActivity(), new HeartRateIntroductionRule());
        }

        this.checkHeartRateBatteryStatus();

        // Connecting blinks a grey icon, Connected shows it red without blinking, and Disconnected
        // shows it grey without blinking.
        switch (event.getState()) {
            case Connecting:
                this.heartRateStatus.setColorFilter(getResources().getColor(R.color.text_color_secondary));
                this.startHeartRateStatusBlink();
                break;
            case Connected:
                this.heartRateStatus.setColorFilter(getResources().getColor(R.color.red));
                this.stopHeartRateStatusBlink();
                break;
            case Disconnected:
                this.heartRateStatus.setColorFilter(getResources().getColor(R.color.text_color_secondary));
                this.stopHeartRateStatusBlink();
                break;
        }
    }

    /**
     * Same pattern as heart rate, but a connected cadence sensor shows green and no tile blinks.
     */
    public void onEventMainThread(final CadenceConnectionEvent event) {
        switch (event.getState()) {
            case Connecting:
                this.cadenceStatus.setColorFilter(getResources().getColor(R.color.text_color_secondary));
                this.startCadenceStatusBlink();
                break;
            case Connected:
                this.cadenceStatus.setColorFilter(getResources().getColor(R.color.gps_green));
                this.stopCadenceStatusBlink();
                break;
            case Disconnected:
                this.cadenceStatus.setColorFilter(getResources().getColor(R.color.text_color_secondary));
                this.stopCadenceStatusBlink();
                break;
        }
    }

    public void onEventMainThread(final LocationChangedEvent event) {
        // In expert mode each fix prefixes the accuracy to the GPS label. Otherwise the plain
        // label is set again only when it differs, so each fix does not reset the text.
        if (DradatroViewModel.getInstance().getSettingsViewModel().getExpertMode().isEnabled()) {
            this.gpsStatus.setText(event.accuracy + "  " + this.gpsStatusText);
        } else if (!this.gpsStatus.getText().equals(this.gpsStatusText)) {
            this.gpsStatus.setText(this.gpsStatusText);
        }
    }

    /**
     * Cancelling a running pulse before start() makes it restart from the beginning. The heart
     * rate tile, if any, blinks as well.
     */
    private void startHeartRateStatusBlink() {
        if (this.heartRateStatusAnimator != null) {
            if (this.heartRateStatusAnimator.isRunning()) {
                this.heartRateStatusAnimator.cancel();
            }
            this.heartRateStatusAnimator.start();
        }

        if (this.getHeartRateTile() != null) {
            this.getHeartRateTile().startBlinking();
        }
    }

    /**
     * end() jumps the pulse to its final alpha of 0.3, so alpha is then forced to 1. Both happen
     * only when the pulse was running.
     */
    private void stopHeartRateStatusBlink() {
        if (this.heartRateStatusAnimator != null) {
            if (this.heartRateStatusAnimator.isRunning()) {
                this.heartRateStatusAnimator.end();
                this.heartRateStatus.setAlpha(1);
            }
        }

        if (this.getHeartRateTile() != null) {
            this.getHeartRateTile().stopBlinking();
        }
    }

    private void startCadenceStatusBlink() {
        if (this.cadenceStatusAnimator != null) {
            if (this.cadenceStatusAnimator.isRunning()) {
                this.cadenceStatusAnimator.cancel();
            }
            this.cadenceStatusAnimator.start();
        }
    }

    private void stopCadenceStatusBlink() {
        if (this.cadenceStatusAnimator != null) {
            if (this.cadenceStatusAnimator.isRunning()) {
                this.cadenceStatusAnimator.end();
                this.cadenceStatus.setAlpha(1);
            }
        }
    }

    /**
     * In map mode only three slots show: map tile 1 takes key 1, map tile 2 takes the big tile's
     * key 0, and map tile 3 takes key 3, so key 2 is hidden. Titles use the user's metric setting
     * and are followed by a value redraw.
     */
    private void updateDashboard() {
        final boolean isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
        if (!this.isMapExpanded) {
            this.dashboardTile1.setTitle(DashboardTileHelper.getStoredTileTitle(DashboardTileHelper.currentTileKeys[0], this.getActivity(), isMetric));
            this.dashboardTile2.setTitle(DashboardTileHelper.getStoredTileTitle(DashboardTileHelper.currentTileKeys[1], this.getActivity(), isMetric));
            this.dashboardTile3.setTitle(DashboardTileHelper.getStoredTileTitle(DashboardTileHelper.currentTileKeys[2], this.getActivity(), isMetric));
            this.dashboardTile4.setTitle(DashboardTileHelper.getStoredTileTitle(DashboardTileHelper.currentTileKeys[3], this.getActivity(), isMetric));
        } else {
            this.dashboardMapTile1.setTitle(DashboardTileHelper.getStoredTileTitle(DashboardTileHelper.currentTileKeys[1], this.getActivity(), isMetric));
            this.dashboardMapTile2.setTitle(DashboardTileHelper.getStoredTileTitle(DashboardTileHelper.currentTileKeys[0], this.getActivity(), isMetric));
            this.dashboardMapTile3.setTitle(DashboardTileHelper.getStoredTileTitle(DashboardTileHelper.currentTileKeys[3], this.getActivity(), isMetric));
        }
        this.updateDashboardValues();
    }

    /**
     * The big tile is formatted with the last argument false and the small tiles with true. In map
     * mode every tile uses true. Colours come from the same key and snapshot.
     */
    private void updateDashboardValues() {
        if (this.currentSessionData != null) {
            if (!this.isMapExpanded) {
                //big tile
                this.dashboardTile1.setValue(DashboardTileHelper.formatTileValue(this.getActivity(), DashboardTileHelper.currentTileKeys[0], this.currentSessionData, false));
                this.dashboardTile1.setValueColor(DashboardTileHelper.getTileColor(DashboardTileHelper.currentTileKeys[0], this.currentSessionData, this.getActivity()));

                //small tiles
                this.dashboardTile2.setValue(DashboardTileHelper.formatTileValue(this.getActivity(), DashboardTileHelper.currentTileKeys[1], this.currentSessionData, true));
                this.dashboardTile2.setValueColor(DashboardTileHelper.getTileColor(DashboardTileHelper.currentTileKeys[1], this.currentSessionData, this.getActivity()));
                this.dashboardTile3.setValue(DashboardTileHelper.formatTileValue(this.getActivity(), DashboardTileHelper.currentTileKeys[2], this.currentSessionData, true));
                this.dashboardTile3.setValueColor(DashboardTileHelper.getTileColor(DashboardTileHelper.currentTileKeys[2], this.currentSessionData, this.getActivity()));
                this.dashboardTile4.setValue(DashboardTileHelper.formatTileValue(this.getActivity(), DashboardTileHelper.currentTileKeys[3], this.currentSessionData, true));
                this.dashboardTile4.setValueColor(DashboardTileHelper.getTileColor(DashboardTileHelper.currentTileKeys[3], this.currentSessionData, this.getActivity()));
            } else {
                //small tiles
                this.dashboardMapTile1.setValue(DashboardTileHelper.formatTileValue(this.getActivity(), DashboardTileHelper.currentTileKeys[1], this.currentSessionData, true));
                this.dashboardMapTile1.setValueColor(DashboardTileHelper.getTileColor(DashboardTileHelper.currentTileKeys[1], this.currentSessionData, this.getActivity()));
                this.dashboardMapTile2.setValue(DashboardTileHelper.formatTileValue(this.getActivity(), DashboardTileHelper.currentTileKeys[0], this.currentSessionData, true));
                this.dashboardMapTile2.setValueColor(DashboardTileHelper.getTileColor(DashboardTileHelper.currentTileKeys[0], this.currentSessionData, this.getActivity()));
                this.dashboardMapTile3.setValue(DashboardTileHelper.formatTileValue(this.getActivity(), DashboardTileHelper.currentTileKeys[3], this.currentSessionData, true));
                this.dashboardMapTile3.setValueColor(DashboardTileHelper.getTileColor(DashboardTileHelper.currentTileKeys[3], this.currentSessionData, this.getActivity()));
            }
        }
    }

    /**
     * Back closes configuration mode first, then an expanded map. It returns false, leaving the
     * press to the host, only when neither applies.
     */
    @Override
    public boolean onBackPressed() {
        if (isInDashboardConfigurationMode) {
            hideDashboardConfigurationFragment();
            selectedTileKey = null;
            resetHighlightTile();
        } else if (this.isMapExpanded) {
            this.collapseMap(false);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The fragment is removed, not hidden, and the field nulled, so the next long press builds a
     * new instance. The host is told configuration mode ended.
     */
    private void hideDashboardConfigurationFragment() {
        isInDashboardConfigurationMode = false;
        final FragmentTransaction dashboardConfigureTransaction = getChildFragmentManager().beginTransaction();
        dashboardConfigureTransaction.setCustomAnimations(
                R.anim.drawer_fragment_fade_in, R.anim.drawer_fragment_fade_out,
                0, 0);
        dashboardConfigureTransaction.remove(dashboardConfigurationFragment);
        dashboardConfigureTransaction.commit();
        this.sessionControl.setDashboardConfigurationModeActive(false);
        dashboardConfigurationFragment = null;
    }

    /**
     * A tap on the transparent overlay expands the map.
     */
    @Override
    public void onTransparentFragmentClicked() {
        expandMap();
    }

    public void updatePager() {
        this.pagerAdapter.refresh();
        this.pagerTabStrip.a();
    }

    public void onEventMainThread(final OrbitConnectionStatusChangedEvent event) {
        this.updateWearableConnectionStatus();
    }

    /**
     * Keeps the slot key it was built with; onSportTypeChanged rebuilds these listeners when the
     * key set changes. In configuration mode a tap picks the slot for editing. Outside it, small
     * tiles swap with the big tile, and the big tile does nothing.
     */
    private class TileClickListener implements View.OnClickListener {
        private final boolean isSmallTile;
        private final int animOffsetX;
        private final String tileKey;

        public TileClickListener(final String tileKey) {
            this(tileKey, false, 0);
        }

        public TileClickListener(final String tileKey, final boolean isSmallTile, int animOffsetX) {
            this.tileKey = tileKey;
            this.isSmallTile = isSmallTile;
            this.animOffsetX = animOffsetX;

        }

        @Override
        public void onClick(final View view) {
            if (isInDashboardConfigurationMode && dashboardConfigurationFragment != null) {
                selectedTileKey = this.tileKey;
                dashboardConfigurationFragment.setSelectedTile(DashboardTileHelper.getStoredTile(selectedTileKey));
                hightlightTile(view);
            } else {
                if (this.isSmallTile) {
                    BoltSessionFragment.this.swapTiles(this.tileKey, view, animOffsetX);
                }
            }
        }
    }

    /**
     * Enters configuration mode on a long press of slot index. It returns false while already in
     * that mode, so the press is not consumed there. The picker fragment is added on first use and
     * shown after that. The recorded behaviour id is one TileIntroductionRule checks, so a long
     * press before the tile cling prevents that cling.
     */
    private class TileLongClickListener implements View.OnLongClickListener {
        private final int index;

        public TileLongClickListener(final int index) {
            this.index = index;
        }

        @Override
        public boolean onLongClick(View view) {
            if (!isInDashboardConfigurationMode) {
                if (!DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning()){
                    BehaviourReporter.recordBehaviour(83886085L, getDradatroActivity());
                }

                if(dashboardTileCling != null){
                    dashboardTileCling.hide();
                }
                isInDashboardConfigurationMode = true;
                final FragmentTransaction dashboardConfigureTransaction = getChildFragmentManager().beginTransaction();
                dashboardConfigureTransaction.setCustomAnimations(
                        R.anim.drawer_fragment_fade_in, R.anim.drawer_fragment_fade_out,
                        0, 0);
                if (dashboardConfigurationFragment == null) {
                    dashboardConfigurationFragment = BoltDashboardConfigurationFragment.newInstance();
                    dashboardConfigureTransaction.add(R.id.fragment_session_bolt_dashboard_configuration_container, dashboardConfigurationFragment, FRAGMENT_TAG_DASHBOARD_CONFIGURATION);
                } else {
                    dashboardConfigureTransaction.show(dashboardConfigurationFragment);
                }
                // The key is looked up from the index at press time, unlike the short-click
                // listeners, which keep the key they were given when last set.
                selectedTileKey = DashboardTileHelper.currentTileKeys[index];
                dashboardConfigurationFragment.setSelectedTile(DashboardTileHelper.getStoredTile(selectedTileKey));
                hightlightTile(view);
                dashboardConfigureTransaction.commit();
                sessionControl.setDashboardConfigurationModeActive(true);
                return true;
            }
            return false;
        }
    }

    /**
     * onMapTabPositionChanged receives 0 left of the map tab, 0.5 on it and 1 right of it, with
     * values in between while swiping. onMapTabPageSelected receives the settled page index.
     */
    public interface MapTabCallback {
        void onMapTabPositionChanged(float position);
        void onMapTabPageSelected(int pageIndex);
    }

    /**
     * Long-press cling on tile 3. It is wanted when no session runs, the intro id has been
     * recorded at least twice, and neither the long-press id nor this cling's own id has been
     * recorded. Hiding the cling records its id when no session runs, which keeps it from showing
     * again.
     */
    public class TileIntroductionRule extends BaseIntroductionRule {

        public TileIntroductionRule(final Context context) {
            super(context);
        }

        @Override
        public boolean evaluateInternally(final LongSparseArray<BehaviourRecord> ruleRecords) {
            final BehaviourRecord showIntro = ruleRecords.get(16777217L);
            final BehaviourRecord autostartSession = ruleRecords.get(83886085L);
            final BehaviourRecord manual = ruleRecords.get(134217736L);

            return !BoltSessionFragment.this.sessionModel.isSessionRunning() && showIntro.getCount() >= 2 && autostartSession.getCount() == 0 && manual.getCount() == 0;
        }

        @Override
        public Long[] getRequestedIds() {
            return new Long[] { 16777217L, 83886085L, 134217736L };
        }

        @Override
        public void destroy() {

        }

        @Override
        public void onSatisfied(final TaskQueue.TaskCallback ruleStatusListener) {
            final Activity activity = BoltSessionFragment.this.getActivity();

            if (activity != null && !activity.isFinishing() && BoltSessionFragment.this.sessionControl != null) {
                // sessionControl is locked while the cling shows and unlocked in the hidden
                // listener. The queue is told the rule finished only if the activity is still
                // alive.
                dashboardTileCling = TutorialCling.create(activity, TutorialCling.ClingType.LongPress, dashboardTile3, dashboard,
                        getString(R.string.make_it_your_own), getString(R.string.tap_and_hold_to_see_what_you_want_to_see));

                dashboardTileCling.setClingHiddenListener(new TutorialCling.ClingHiddenListener() {
                    @Override
                    public void onClingHidden() {
                        final Activity activity = getActivity();
                        dashboardTileCling = null;
                        if (activity != null && !activity.isFinishing() && sessionControl != null) {
                            sessionControl.unlock();
                            if (!DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning()) {
                                BehaviourReporter.recordBehaviour(134217736L, getDradatroActivity());
                            }
                            ruleStatusListener.onFinished(true);
                        }
                    }
                });

                BoltSessionFragment.this.sessionControl.lock();
                dashboardTileCling.show();
            }
        }

        /**
         * A back press while the cling shows hides it and is consumed.
         */
        @Override
        public boolean onBackPressed() {
            if (dashboardTileCling != null) {
                dashboardTileCling.hide();
                return true;
            }
            return false;
        }
    }

    /**
     * Swipe cling over the pager. It needs at least three intro records and none of the two other
     * ids, and its own id is written when it hides. While it shows, sessionControl is locked and
     * expandMap is refused.
     */
    public class MusicTabIntroductionRule extends BaseIntroductionRule {

        public MusicTabIntroductionRule(final Context context) {
            super(context);
        }

        @Override
        public boolean evaluateInternally(final LongSparseArray<BehaviourRecord> ruleRecords) {
            final BehaviourRecord showIntro = ruleRecords.get(16777217L);
            final BehaviourRecord manual = ruleRecords.get(100663302L);
            final BehaviourRecord autostart = ruleRecords.get(134217737L);
            return !BoltSessionFragment.this.sessionModel.isSessionRunning() && showIntro.getCount() >= 3 && manual.getCount() == 0 && autostart.getCount() == 0;
        }

        @Override
        public Long[] getRequestedIds() {
            return new Long[]{16777217L, 100663302L, 134217737L};
        }

        @Override
        public void destroy() {

        }

        @Override
        public void onSatisfied(final TaskQueue.TaskCallback ruleStatusListener) {
            final Activity activity = BoltSessionFragment.this.getActivity();

            if (activity != null && !activity.isFinishing() && BoltSessionFragment.this.sessionControl != null) {
                musicTabCling = TutorialCling.create(activity, TutorialCling.ClingType.SwipeHorizontalLeftToRight, pagerClingContainer, pagerClingContainer,
                        getString(R.string.boost_motivation_with_music), getString(R.string.swipe_to_music));

                musicTabCling.setClingHiddenListener(new TutorialCling.ClingHiddenListener() {
                    @Override
                    public void onClingHidden() {
                        Activity activity = BoltSessionFragment.this.getActivity();
                        musicTabCling = null;
                        if (activity != null && !activity.isFinishing() && sessionControl != null) {
                            BoltSessionFragment.this.sessionControl.unlock();
                            if (!DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning()){
                                BehaviourReporter.recordBehaviour(134217737L, getDradatroActivity());
                            }
                            ruleStatusListener.onFinished(true);

                        }
                    }
                });

                BoltSessionFragment.this.sessionControl.lock();
                musicTabCling.show();
            }
        }

        @Override
        public boolean onBackPressed() {
            if (musicTabCling != null) {
                musicTabCling.hide();
                return true;
            }
            return false;
        }
    }

    /**
     * Vertical swipe cling over the dashboard. It needs at least five intro records and none of
     * the other two ids. Unlike the other clings, it does not lock sessionControl, and its hidden
     * listener finishes the rule without checking the activity.
     */
    public class SessionSetupSwipeIntroductionRule extends BaseIntroductionRule {

        public SessionSetupSwipeIntroductionRule(final Context context) {
            super(context);
        }

        @Override
        public boolean evaluateInternally(final LongSparseArray<BehaviourRecord> ruleRecords) {
            final BehaviourRecord showIntro = ruleRecords.get(16777217L);
            final BehaviourRecord getDataFinished = ruleRecords.get(100663322L);
            final BehaviourRecord firstSessionSetupSwipeCling = ruleRecords.get(134217774L);
            return !BoltSessionFragment.this.sessionModel.isSessionRunning() && showIntro.getCount() >= 5 && getDataFinished.getCount() == 0 &&
                    firstSessionSetupSwipeCling.getCount() == 0;
        }

        @Override
        public Long[] getRequestedIds() {
            return new Long[]{16777217L, 100663322L, 134217774L};
        }

        @Override
        public void destroy() {

        }

        @Override
        public void onSatisfied(final TaskQueue.TaskCallback ruleStatusListener) {
            final Activity activity = BoltSessionFragment.this.getActivity();

            if (activity != null && !activity.isFinishing() && BoltSessionFragment.this.sessionControl != null) {
                sessionSetupCling = TutorialCling.create(activity, TutorialCling.ClingType.SwipeVerticalTopToBottom, dashboard, dashboard,
                        getString(R.string.cling_session_setup_title), getString(R.string.cling_session_setup_description));

                sessionSetupCling.setClingHiddenListener(new TutorialCling.ClingHiddenListener() {
                    @Override
                    public void onClingHidden() {
                        if (!DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning()){
                            BehaviourReporter.recordBehaviour(134217774L, getDradatroActivity());
                        }
                        ruleStatusListener.onFinished(true);
                        sessionSetupCling = null;
                    }
                });
                sessionSetupCling.show();
            }
        }

        @Override
        public boolean onBackPressed() {
            if (sessionSetupCling != null) {
                sessionSetupCling.hide();
                return true;
            }
            return false;
        }
    }

    /**
     * One-time bubble on the setup menu item. It is wanted when no session runs, it was never
     * shown, the other id was never recorded, and the intro id has at least one record. The
     * constructor reads getActivity(), so the fragment must be attached when the rule is built.
     */
    public class SessionSetupActionIntroductionRule extends BubbleRule {

        public SessionSetupActionIntroductionRule() {
            super(BoltSessionFragment.this.getActivity().getWindow(), null, BoltSessionFragment.this.getActivity(), 134217775L);
        }

        @Override public boolean evaluateInternally(final LongSparseArray<BehaviourRecord> ruleRecords) {
            final BehaviourRecord bubbleShownRec = ruleRecords.get(134217775L);
            final BehaviourRecord bubbleSetupCompletedRec = ruleRecords.get(486539264L);
            final BehaviourRecord firstSessionSetupSwipeCling = ruleRecords.get(16777217L);
            return !BoltSessionFragment.this.sessionModel.isSessionRunning() && bubbleShownRec.getCount() < 1 && bubbleSetupCompletedRec.getCount() == 0 &&
                    firstSessionSetupSwipeCling.getCount() >= 1;
        }

        @Override public Bubble createBubble(final Bubble.Builder builder) {
            return builder.setTitle(R.string.go_go_go).setMessage(R.string.tap_to_select_activity).build();
        }

        @Override public Long[] getRequestedIds() {
            return new Long[]{ 134217775L, 486539264L, 16777217L };
        }

        /**
         * The target is looked up in the activity each time it is needed, since it is a menu item
         * view that is not passed to the constructor.
         */
        @Override public View getTarget() {
            View menuItem = BoltSessionFragment.this.getActivity().findViewById(R.id.menu_session_control_setup);
            return menuItem;
        }
    }

    /**
     * Bubble on the big tile, wanted only for secondary (indoor) sport types and only while its id
     * has no record.
     */
    private class IndoorDashboardIntroductionBubbleRule extends BubbleRule {
        public IndoorDashboardIntroductionBubbleRule(final Window dialogWindow, final View target, final Context context, final Long bubbleId) {
            super(dialogWindow, target, context, bubbleId);
        }

        @Override public Bubble createBubble(final Bubble.Builder builder) {
            return builder.setTitle(R.string.indoor).setMessage(R.string.indoor_bubble).build();
        }

        @Override protected boolean evaluateInternally(final LongSparseArray<BehaviourRecord> ruleRecords) {
            final BehaviourRecord bubbleIndoorIntroduction = ruleRecords.get(134217782L);
            final long bubbleCount = bubbleIndoorIntroduction.getCount();

            return SportTypes.isSecondaryType(DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get()) && bubbleCount < 1;
        }

        @Override public Long[] getRequestedIds() {
            return new Long[]{
                    134217782L
            };
        }
    }

    /**
     * Bubble anchored on tile 4, wanted while its id has no record and no session runs. It is
     * evaluated from the first qualifying heart rate connection.
     */
    public class HeartRateIntroductionRule extends BubbleRule {
        public HeartRateIntroductionRule() {
            super(BoltSessionFragment.this.getActivity().getWindow(), BoltSessionFragment.this.dashboardTile4, BoltSessionFragment.this.getActivity(),
                    134217773L);
        }

        @Override
        public boolean evaluateInternally(final LongSparseArray<BehaviourRecord> ruleRecords) {
            final long count = ruleRecords.get(134217773L).getCount();

            return count < 1 && !BoltSessionFragment.this.sessionModel.isSessionRunning();
        }

        @Override
        public Bubble createBubble(final Bubble.Builder builder) {

            // Finds the first slot whose stored tile is heart rate, or -1 if none. createBubble
            // then makes sure slot 3 (tile 4, the bubble's target) shows it. Example: heart rate
            // in slot 1 swaps the stored tiles of keys 3 and 1.
            int i = 0;
            while (true) {
                if (i >= DashboardTileHelper.currentTileKeys.length) {
                    i = -1;
                    break;
                }
                String key = DashboardTileHelper.currentTileKeys[i];
                TileHelper.Tile storedTile = DashboardTileHelper.getStoredTile(key);
                if (storedTile == TileHelper.Tile.heartRate) {
                    break;
                }
                i++;
            }

            if (i == -1) {
                // in the unlikely event that no heart rate tile is preselected take the last one
                DashboardTileHelper.storeTile(DashboardTileHelper.currentTileKeys[3], TileHelper.Tile.heartRate.name());
            }
            else if (i != 3) {
                DashboardTileHelper.swapStoredTiles(DashboardTileHelper.currentTileKeys[3], DashboardTileHelper.currentTileKeys[i]);
            }

            // The redraw is posted on the target view, so the tiles show the moved heart rate
            // value after this method returns.
            target.post(new Runnable() {
                @Override
                public void run() {
                    updateDashboard();
                }
            });


            // On tablets no bubble is built, and null is returned.
            if (!AppUtils.isTablet(context)) {
                return builder.setTitle(R.string.here_is_your_hr).setMessage(R.string.tap_and_hold_to_change_tile).build();
            }

            return null;
        }

        @Override
        public Long[] getRequestedIds() {
            return new Long[]{
                    369098753L,
                    134217773L
            };
        }

        @Override
        public boolean evaluate(final LongSparseArray<BehaviourRecord> ruleRecords) {
            // Screenshot mode turns this rule off before its records are checked.
            if (ApplicationStatus.getInstance().getProjectConfiguration().isScreenshotMode()) {
                return false;
            }
            return evaluateInternally(ruleRecords);
        }
    }
}
