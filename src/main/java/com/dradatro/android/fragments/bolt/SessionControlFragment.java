/*
 * Runs the session screen: a vertical two-page pager with session setup at page 0 and the live
 * session at page 1, a map child fragment behind it, a countdown child fragment and a bottom
 * control view with start, pause and stop. A start tap runs a chain of checks (GPS provider and
 * signal dialogs, the live tracking offer, then Facebook session and permission checks), most
 * branches of which end in startSession. startSession starts the service and then either shows the
 * countdown or fires StartSessionEvent at once. Most of the UI follows from updateState, which
 * recomputes pager locking, control visibility, menu and toolbar from the shared current-session
 * view model plus local flags. Event bus handlers are registered in onViewCreated and unregistered
 * in onDestroyView.
 */
package com.dradatro.android.fragments.bolt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.ad.rules.MessageWhiteboardRule;
import com.dradatro.android.ad.rules.SessionRecoveryRule;
import com.dradatro.android.ad.rules.VoiceFeedbackDownloadRule;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.common.ui.AnimationInterpolators;
import com.dradatro.android.common.ui.activities.base.ActivityHost;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.ui.drawer.DrawerActivity;
import com.dradatro.android.common.ui.fragments.PageChangeListener;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.ui.view.VerticalViewPager;
import com.dradatro.android.common.util.AbilitiesManager;
import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.common.util.MessageWhiteBoard;
import com.dradatro.android.common.util.ToolbarHelper;
import com.dradatro.android.common.util.analytics.ApptimizeUtil;
import com.dradatro.android.common.util.analytics.UsageStats;
import com.dradatro.android.common.util.behaviour.BehaviourAction;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.GradientData;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.data.bolt.GpsQualityEvent;
import com.dradatro.android.events.bolt.DashboardDataChangedEvent;
import com.dradatro.android.events.bolt.GpsTraceChangedEvent;
import com.dradatro.android.events.bolt.LocationChangedEvent;
import com.dradatro.android.events.bolt.OpenSessionSetupEvent;
import com.dradatro.android.events.bolt.ScreenshotModeEvent;
import com.dradatro.android.events.bolt.SessionSetupAnimationEvent;
import com.dradatro.android.events.bolt.SessionSetupChangedEvent;
import com.dradatro.android.events.bolt.SessionStatusChangedEvent;
import com.dradatro.android.events.sensor.CadenceConnectionEvent;
import com.dradatro.android.events.sensor.HeartRateConnectionEvent;
import com.dradatro.android.events.system.PauseSessionEvent;
import com.dradatro.android.events.system.ResumeSessionEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.fragments.PlayServicesFragment;
import com.dradatro.android.fragments.sessionsetup.SessionSetupContainerFragment;
import com.dradatro.android.fragments.sessionsetup.SessionSetupRootFragment;
import com.dradatro.android.goals.SessionSaveTask;
import com.dradatro.android.gold.manager.GoldState;
import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.dradatro.android.lifefitness.LifeFitnessUtil;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.location.DummyLocationManager;
import com.dradatro.android.service.ServiceHelper;
import com.dradatro.android.ui.sessioncontrol.SessionControlView;
import com.dradatro.android.util.ActivityBackgroundHandler;
import com.dradatro.android.util.AdTargetingView;
import com.dradatro.android.util.AppConstants;
import com.dradatro.android.util.GlobalLayoutListener;
import com.dradatro.android.util.GradientCalculator;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.SplitCalculator;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.util.analytics.AnalyticsTracker;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.RouteViewModel;
import com.dradatro.android.viewmodel.DradatroGeneralSettings;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import de.greenrobot.event.EventBus;

import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.util.Collection;
import java.util.List;

/**
 * Implements the pager, map, back-press, countdown, session-fragment map tab and control view
 * callback interfaces, so every child part reports back to this one object and its shared flags.
 */
public class SessionControlFragment extends BaseFragment implements ViewPager.OnPageChangeListener, GoogleMap.OnMapLoadedCallback, BackPressedListener, PageChangeListener, BoltSessionFragment.MapTabCallback, CountdownFragment.CountdownListener, SessionControl, SessionControlView.Callback {
    private static final int BUTTON_ANIMATION_DURATION = 300;
    private static final String FRAGMENT_TAG_COUNTDOWN = "countdownFragment";
    private static final String FRAGMENT_TAG_MAP = "sessionMapFragment";
    /**
     * Bundle key for inCountdown; written in onSaveInstanceState and read back by
     * onRestoreInstanceState so a countdown survives recreation.
     */
    private static final String IS_IN_COUNTDOWN = "isInCountdown";
    /**
     * Request code for the location settings resolution started in startEnableLocationRequest;
     * onActivityResult branches on it.
     */
    public static final int REQUEST_CHECK_SETTINGS = 101;
    private static final String TAG = "SessionControlFragment";
    /**
     * Set by initAds. When neither this nor premiumAdVisible is true, the layout listener slides
     * the control view in from below instead of just showing it.
     */
    private boolean bannerAdVisible;
    @Bind({R.id.fragment_session_control_map_container})
    View mapContainer;
    /**
     * Optional bindings: the layout may lack these views, so each use checks for null.
     */
    @Nullable
    @Bind({R.id.fragment_session_control_map_overlay})
    View mapOverlay;
    @Nullable
    @Bind({R.id.fragment_session_control_map_overlay_location})
    View mapOverlayLocation;
    @Bind({R.id.fragment_session_control_pager})
    VerticalViewPager pager;
    private SessionOverViewPagerAdapter pagerAdapter;
    private boolean premiumAdVisible;
    private View premiumContainer;
    ViewGroup root;
    @Bind({R.id.fragment_session_control})
    SessionControlView sessionControlView;
    private boolean sessionSetupLoaded;
    private ActivityBackgroundHandler activityBackgroundHelper;
    private CountdownFragment countdownFragment;
    private BoltMapFragment mapFragment;
    /**
     * Gates onStartClicked. showCountdown clears it, hideCountdown sets it from its argument, and
     * updateState sets it again whenever no session is running.
     */
    private boolean startButtonEnabled = true;
    private boolean mapLoaded = false;
    /**
     * True from showCountdown until hideCountdown; it locks the pager, hides the controls and menu
     * item, and is saved across recreation.
     */
    private boolean inCountdown = false;
    private Handler lockHandler;
    /**
     * Pixel value of the 44 dp side margin, computed in onCreate and used by
     * onMapTabPositionChanged.
     */
    private float sessionLockNoControlsMargin;
    /**
     * Set by expandMap and cleared by collapseMap; while true, updateState locks the pager, hides
     * the controls and shows the back indicator.
     */
    private boolean mapExpanded = false;
    private int lockLocationTop = -1;
    /**
     * Set by onLockNoControlsClicked and cleared by the next onMapTabPageSelected; while set, tab
     * movement no longer switches the control view's lock state.
     */
    private boolean ignoreMapTabPosition;
    /**
     * Subscribed in onAttach and unsubscribed in onDetach, so a change of the rotate-180 setting
     * reapplies the orientation only while attached.
     */
    private final Observer rotationSettingObserver = new Observer() {
        @Override
        public void onPropertyChanged(IObservable<?> iObservable, Collection<Object> collection) {
            SessionControlFragment.this.lockOrientation();
        }
    };
    /**
     * Either the map fragment or, without Play services, a PlayServicesFragment; showMapFragment
     * adds whichever it holds.
     */
    private Fragment initializedMapFragment;
    private AdTargetingView adManager;
    private boolean isInDashboardConfigurationMode = false;
    /**
     * Remembers whether the controls were last shown or hidden, so updateState animates only on a
     * change and does not restart the animation on every call.
     */
    private boolean controlsVisible = true;
    /**
     * True when the fragment was recreated during a countdown; stops the first onResume from
     * removing the restored countdown fragment, and onResume clears it afterwards.
     */
    private boolean isRestoring;
    private boolean liveTrackingDialogShown;
    private boolean weakGpsDialogShown;
    private boolean noGpsDialogShown;
    private boolean heartRateBatteryLowDialogShown;
    private GoogleApiClient client;
    /**
     * The shared current-session model; all running, paused, sport type and GPS checks read it.
     */
    private CurrentSessionViewModel sessionModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
    /**
     * Set when startSession runs while no activity is attached; onAttach then calls startSession
     * again.
     */
    private boolean startSessionOnAttach = false;
    /**
     * Once the client connects, the location settings check starts; a suspended connection skips
     * that check and continues the start flow at the live tracking step.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            SessionControlFragment.this.startEnableLocationRequest();
        }

        @Override
        public void onConnectionSuspended(int i) {
            LogFacade.error(SessionControlFragment.TAG, "Location service request - onDisconnected");
            SessionControlFragment.this.checkLiveTrackingDialog();
        }
    };
    /**
     * A failed connection is logged and the start flow continues without the settings check.
     */
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            LogFacade.error(SessionControlFragment.TAG, new StringBuilder().append("Location service - onConnectionFailed: ").append(connectionResult == null ? "null" : connectionResult.toString()).toString());
            SessionControlFragment.this.checkLiveTrackingDialog();
        }
    };

    /**
     * True while any of the four flagged dialogs is open: each flag is set right after show and
     * cleared by its dismiss listener. The too-short-session and Facebook dialogs keep no flag and
     * do not count.
     */
    public boolean isDialogshown() {
        return this.liveTrackingDialogShown || this.weakGpsDialogShown || this.noGpsDialogShown || this.heartRateBatteryLowDialogShown;
    }

    /**
     * Turns on the options menu so the setup item is inflated, and converts the side margin once
     * per creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.activityBackgroundHelper = new ActivityBackgroundHandler(getActivity());
        // 44 dp converted to pixels. For example, at
        // density 3.0 this gives 132 px. It is the side margin kept when the control view is
        // pushed sideways by the map tab.
        this.sessionLockNoControlsMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0f, getResources().getDisplayMetrics());
    }

    /**
     * Undoes what onResume turns on: elevation, the activity background change and the running ad.
     */
    @Override
    public void onPause() {
        super.onPause();
        disableElevation();
        this.activityBackgroundHelper.restoreBackground();
        if (this.adManager != null) {
            this.adManager.pause();
        }
    }

    /**
     * Inflates and binds the layout, then restores the countdown flag before anything below reads
     * it. The premium banner opens the gold screen on tap, and its hide button hides it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.root = (ViewGroup) inflater.inflate(R.layout.fragment_session_control, container, false);
        ButterKnife.bind(this, this.root);
        onRestoreInstanceState(savedInstanceState);
        ViewGroup adContainer = (ViewGroup) this.root.findViewById(R.id.fragment_session_bolt_ad_container);
        this.premiumContainer = this.root.findViewById(R.id.fragment_session_bolt_premium_container);
        if (this.premiumContainer != null) {
            this.premiumContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoldNavigation.startGoldActivity(SessionControlFragment.this.getActivity(), "main", "mainscreen_banner", null);
                }
            });
            // Besides hiding the banner, this turns on the switch that initAds checks, so later
            // initAds calls also keep the premium banner hidden.
            this.root.findViewById(R.id.fragment_session_bolt_premium_hide).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionControlFragment.this.premiumContainer.setVisibility(View.GONE);
                    ApptimizeUtil.getInstance().setEnabled(true);
                }
            });
        }
        initAds(adContainer, this.premiumContainer);
        // The same condition as in onResume: behaviour is recorded only on the idle start screen,
        // with no running session and autostart off.
        if (!DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning() && !DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autostartSession.get().booleanValue()) {
            BehaviourReporter.recordBehaviour(16777264L, ((ActivityHost) getActivity()).getActivity());
        }
        // Posted so the whiteboard rule is added after this view is attached;
        // addMessageWhiteBoardRule checks isVisible and isResumed.
        this.root.post(new Runnable() {
            @Override
            public void run() {
                SessionControlFragment.this.addMessageWhiteBoardRule();
            }
        });
        if (getActivity() instanceof DrawerActivity) {
            ToolbarHelper.showDrawerIndicator((DrawerActivity) getActivity());
        }
        return this.root;
    }

    /**
     * Decides and applies both ad slots. The banner needs a container, the no-ads feature locked,
     * the resource flag and the remote flag, and only then gets an ad manager that loads at once.
     * The premium banner needs a non-gold user, no hideGoldUpselling ability, the hide switch off,
     * the gold feature available and the interval rule; visibility 0 and 8 are View.VISIBLE and
     * View.GONE.
     */
    private void initAds(ViewGroup adContainer, View premiumContainer) {
        boolean showPremium;
        int visibility = 0;
        DradatroConfiguration dradatroConfiguration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        if (adContainer == null) {
            this.bannerAdVisible = false;
        } else {
            this.bannerAdVisible = !dradatroConfiguration.isNoAdsFeatureUnlocked() && getResources().getBoolean(R.bool.show_ad_on_session_screen) && AppConstants.ApptimizeFlags.adBannerOnMainScreen.value().booleanValue();
            adContainer.setVisibility(this.bannerAdVisible ? 0 : 8);
            if (this.bannerAdVisible) {
                this.adManager = new AdTargetingView(adContainer, getActivity(), new AdTargetingView.AdSlot("/00000000/AD_UNIT_ID_PLACEHOLDER"));
                this.adManager.loadAd();
            }
        }
        // Without a premium container, premiumAdVisible stays false and nothing more is done.
        if (premiumContainer == null) {
            this.premiumAdVisible = false;
            return;
        }
        if (!GoldState.getInstance().isGoldUser() && !AbilitiesManager.getInstance().hasAbility("hideGoldUpselling") && !ApptimizeUtil.getInstance().isEnabled() && dradatroConfiguration.isGoldFeatureAvailable()) {
            showPremium = true;
        } else {
            showPremium = false;
        }
        this.premiumAdVisible = showPremium && shouldShowIntervalPremiumbanner();
        if (!this.premiumAdVisible) {
            visibility = 8;
        }
        premiumContainer.setVisibility(visibility);
    }

    /**
     * Decides the premium banner from the remote interval and app start count. Interval 0 with the
     * flag off gives false, interval 0 with the flag on gives true. A positive interval shows it
     * on every (interval + 1)th start: interval 2 shows it at counts 0, 3, 6, but not at 7. A
     * negative interval falls back to the flag.
     */
    private boolean shouldShowIntervalPremiumbanner() {
        int interval = AppConstants.ApptimizeFlags.premiumBannerOnMainScreenInterval.value().intValue();
        int appStartCount = ViewModel.getInstance().getSettingsViewModel().getAppSettings().appStartCount.get().intValue();
        boolean bannerEnabled = AppConstants.ApptimizeFlags.premiumBannerOnMainScreen.value().booleanValue();
        if (interval == 0 && !bannerEnabled) {
            return false;
        }
        if (interval > 0) {
            return appStartCount % (interval + 1) == 0;
        }
        return bannerEnabled;
    }

    /**
     * Builds the pager with the child fragment manager, opens it on the session page with swiping
     * locked, and sets the Pause and Stop labels the control view starts with.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Resources resources = getResources();
        this.pagerAdapter = new SessionOverViewPagerAdapter(getChildFragmentManager());
        // the setup page is loaded later, see onResume
        this.pager.setOffscreenPageLimit(0);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setCurrentItem(1);
        this.pager.lockSwipe();
        this.pager.addOnPageChangeListener(this);
        this.sessionControlView.setLeftButton(getString(R.string.pause), resources.getColor(R.color.session_lock_pause));
        this.sessionControlView.setRightButton(getString(R.string.stop), resources.getColor(R.color.session_lock_stop));
        this.sessionControlView.setListener(this);
        // Must run before updateRouteTrace, which does nothing until mapFragment is set.
        instantiateMapFragment(getActivity().getApplicationContext());
        updateRouteTrace();
        // On each layout pass the state is recomputed. Without any ad, the control view starts one
        // height below and slides up over 200 ms after 350 ms when a session runs, or 1600 ms
        // otherwise.
        this.root.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this.root) {
            @Override
            public void onGlobalLayout() {
                super.onGlobalLayout();
                SessionControlFragment.this.updateState();
                if (SessionControlFragment.this.sessionControlView != null) {
                    if (!SessionControlFragment.this.bannerAdVisible && !SessionControlFragment.this.premiumAdVisible) {
                        long startDelay = DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning() ? 350L : 1600L;
                        SessionControlFragment.this.sessionControlView.setTranslationY(SessionControlFragment.this.sessionControlView.getHeight());
                        SessionControlFragment.this.sessionControlView.animate().translationY(0.0f).setDuration(200L).setInterpolator(AnimationInterpolators.getInterpolator()).setStartDelay(startDelay).start();
                        SessionControlFragment.this.sessionControlView.setVisibility(View.VISIBLE);
                        return;
                    }
                    SessionControlFragment.this.sessionControlView.setVisibility(View.VISIBLE);
                }
            }
        });
        ((NavigatorActivity) getActivity()).backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Sticky registration delivers the latest sticky events at once. The
                // onEventMainThread handlers still run on the main thread even though this
                // registration runs on the activity's background handler.
                EventBus.getDefault().registerSticky(SessionControlFragment.this);
            }
        });
    }

    /**
     * Called from onMapLoaded: the overlay fades out over 500 ms after a 500 ms delay and is then
     * set GONE, if the fragment is still added and the overlay still bound.
     */
    private void fadeInMap() {
        if (this.mapOverlay != null) {
            this.mapOverlay.animate().alpha(0.0f).setDuration(500L).setInterpolator(AnimationInterpolators.getInterpolator()).setStartDelay(500L).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (SessionControlFragment.this.isAdded() && SessionControlFragment.this.mapOverlay != null) {
                        SessionControlFragment.this.mapOverlay.setVisibility(View.GONE);
                    }
                }
            }).start();
        }
    }

    /**
     * The event bus is unregistered before the views are unbound, so no handler runs against
     * fields that unbind has already set to null.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (this.adManager != null) {
            this.adManager.destroy();
        }
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Elevation is on only on the session page. A countdown fragment left over while no countdown
     * runs is removed, except on the first resume after a restore.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.pager.getCurrentItem() == 1) {
            enableElevation();
        } else {
            disableElevation();
        }
        this.activityBackgroundHelper.clearBackgroundDelayed(1500L);
        if (!this.inCountdown && this.countdownFragment != null && !this.isRestoring) {
            removeCountdownFragment();
        }
        onPageSelected(this.pager.getCurrentItem());
        updateState();
        this.isRestoring = false;
        if (this.adManager != null) {
            this.adManager.resume();
        }
        if (!DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning() && !DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autostartSession.get().booleanValue()) {
            BehaviourReporter.evaluateRules(201326640L, (ActivityHost) getActivity(), new SessionRecoveryRule(this), new VoiceFeedbackDownloadRule(this));
        }
        // The setup page is not built yet. After 1234 ms the offscreen limit is raised to 1, so
        // the pager also creates page 0; the flag keeps this from happening twice.
        if (!this.pagerAdapter.isLoadFinished) {
            this.root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SessionControlFragment.this.isAdded() && SessionControlFragment.this.pager != null && !SessionControlFragment.this.pagerAdapter.isLoadFinished) {
                        SessionControlFragment.this.pagerAdapter.isLoadFinished = true;
                        SessionControlFragment.this.pager.setOffscreenPageLimit(1);
                    }
                }
            }, 1234L);
        }
    }

    /**
     * Subscribes to the rotation setting and finishes a start that startSession put off because no
     * activity was attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().sessionRotate180.subscribe(this.rotationSettingObserver);
        if (this.startSessionOnAttach) {
            startSession();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().sessionRotate180.unsubscribe(this.rotationSettingObserver);
    }

    /**
     * Adds the map fragment once, found by its tag, with a commit that allows state loss, then
     * pushes the route trace into it. For the map fragment it queues a runnable that tells the
     * session fragment the map loaded, if the activity is still alive.
     */
    @Override
    public void showMapFragment(Context context) {
        if (this.initializedMapFragment != null) {
            if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_MAP) == null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_session_control_map_container, this.initializedMapFragment, FRAGMENT_TAG_MAP);
                transaction.commitAllowingStateLoss();
                updateRouteTrace();
            }
            if (this.initializedMapFragment instanceof BoltMapFragment) {
                ((BoltMapFragment) this.initializedMapFragment).postActionsbarRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (SessionControlFragment.this.getActivity() != null && !SessionControlFragment.this.getActivity().isFinishing()) {
                            SessionControlFragment.this.pagerAdapter.getSessionFragment().onMapLoaded();
                            SessionControlFragment.this.mapLoaded = true;
                        }
                    }
                });
            }
        }
    }

    /**
     * The offset is a fraction of the container width: with width 1080 and offset 0.5 the map
     * moves 540 px.
     */
    @Override
    public void setMapTranslationX(float offset) {
        this.mapContainer.setTranslationX(this.mapContainer.getWidth() * offset);
    }

    /**
     * After recreation the child manager may already hold the tagged map fragment, which is
     * reused. Otherwise it creates a PlayServicesFragment when Play services are missing, or a new
     * map fragment; mapFragment stays null in the Play services case. The load callback is wired
     * only to a map fragment.
     */
    private void instantiateMapFragment(Context context) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            this.initializedMapFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_MAP);
            if (this.initializedMapFragment == null) {
                if (!DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().playServicesAvailable.get().booleanValue()) {
                    this.initializedMapFragment = PlayServicesFragment.newInstance();
                } else {
                    this.mapFragment = BoltMapFragment.newInstance(false);
                    this.initializedMapFragment = this.mapFragment;
                    this.mapFragment.setIsTabletLandscape(DradatroUtils.isTabletLandscape(context));
                }
            } else if (this.initializedMapFragment instanceof BoltMapFragment) {
                this.mapFragment = (BoltMapFragment) this.initializedMapFragment;
            }
            if (this.mapFragment != null) {
                this.mapFragment.setOnMapLoadedCallback(this);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_session_control, menu);
    }

    /**
     * On the session page the setup item shows the sport type icon with a 2 dp inset and the setup
     * title; on the setup page it shows a checkmark and Done. The drawable is mutated before
     * tinting so the shared resource drawable keeps its color.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (this.pager != null && isAdded()) {
            boolean onSessionPage = this.pager.getCurrentItem() == 1;
            int sportTypeIcon = !onSessionPage ? R.drawable.ic_checkmark : WorkoutResourceMapper.getSportTypeIcon(this.sessionModel.sportType.get().intValue(), getActivity());
            Drawable drawable = getResources().getDrawable(sportTypeIcon);
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.text_color_action_bar), PorterDuff.Mode.SRC_ATOP);
            int inset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, onSessionPage ? 2.0f : 0.0f, getResources().getDisplayMetrics());
            MenuItem item = menu.findItem(R.id.menu_session_control_setup);
            if (item != null) {
                item.setIcon(new InsetDrawable(drawable, inset));
                boolean isVisible = item.isVisible();
                Fragment currentFragment = ((SessionSetupContainerFragment) this.pagerAdapter.getItem(0)).getCurrentFragment();
                item.setTitle(!onSessionPage ? R.string.done : R.string.session_setup);
                // Stays visible only if already visible, with the map collapsed, no session
                // running, no countdown, and the setup container showing its root screen.
                item.setVisible(isVisible && !this.mapExpanded && !this.sessionModel.isSessionRunning() && !this.inCountdown && currentFragment instanceof SessionSetupRootFragment);
            }
        }
    }

    /**
     * Home acts as back. The setup item opens setup from the session page (recording the behaviour
     * and refreshing the setup root first), and on the setup page it acts as Done through
     * onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_session_control_setup:
                if (this.pager.getCurrentItem() == 1) {
                    BehaviourReporter.recordBehaviour(486539264L, getActivity());
                    this.pagerAdapter.getSessionSetupFragment().refreshRootFragment(true);
                    this.pager.setCurrentItem(0, true);
                    break;
                } else {
                    onBackPressed();
                    break;
                }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Resets setup to its root, then after one second scrolls to page 0. The Handler is created on
     * the main thread, and pager is checked because the view may be gone by then.
     */
    public void onEventMainThread(OpenSessionSetupEvent event) {
        this.pagerAdapter.getSessionSetupFragment().goToRoot();
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (SessionControlFragment.this.pager != null) {
                    SessionControlFragment.this.pager.setCurrentItem(0, true);
                }
            }
        }.sendEmptyMessageDelayed(0, 1000L);
    }

    /**
     * Resets setup and jumps to the session page without animation, leaving swiping unlocked;
     * updateState locks it again once a session is running.
     */
    public void resetScreen() {
        this.pagerAdapter.getSessionSetupFragment().goToRoot();
        this.pager.unlockSwipe();
        this.pager.setCurrentItem(1, false);
    }

    /**
     * Entry of the start chain. Console sessions only show a toast. For sport types that are not
     * secondary, a disabled GPS provider opens the no-GPS dialog and a status other than Green
     * opens the weak-GPS dialog. Each of those dialogs can continue the chain; otherwise the chain
     * goes on to the live tracking check.
     */
    @OnClick({R.id.fragment_session_control})
    public void onStartClicked() {
        if (this.startButtonEnabled) {
            if (this.sessionModel.isLifeFitnessSession()) {
                Toast.makeText(getActivity(), R.string.use_lifefitness_console_to_control_your_workout, Toast.LENGTH_SHORT).show();
                return;
            }
            this.pager.setCurrentItem(1, true);
            if (!SportTypes.isSecondaryType(this.sessionModel.sportType.get())) {
                if (!((LocationManager) getActivity().getSystemService("location")).isProviderEnabled("gps")) {
                    showNoGpsDialog();
                    return;
                } else if (this.sessionModel.gpsStatus != CurrentSessionViewModel.GpsStatus.Green) {
                    showWeakGpsDialog();
                    return;
                }
            }
            checkLiveTrackingDialog();
        }
    }

    /**
     * Cancel ends the start chain and Activate opens the location settings without starting. Only
     * Continue goes on to the live tracking step, so after enabling GPS the user taps start again.
     */
    private void showNoGpsDialog() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_textview, (ViewGroup) null);
        ((TextView) viewGroup.findViewById(R.id.dialog_textview_header)).setText(R.string.no_gps_title);
        ((TextView) viewGroup.findViewById(R.id.dialog_textview_content)).setText(R.string.no_gps_content);
        ((ImageView) viewGroup.findViewById(R.id.dialog_textview_icon)).setImageResource(R.drawable.ic_map_marker);
        viewGroup.findViewById(R.id.dialog_textview_icon).setVisibility(View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(viewGroup);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setNeutralButton(R.string.activate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionControlFragment.this.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            }
        });
        builder.setPositiveButton(R.string.continue_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionControlFragment.this.checkLiveTrackingDialog();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SessionControlFragment.this.noGpsDialogShown = false;
            }
        });
        dialog.show();
        this.noGpsDialogShown = true;
    }

    /**
     * Secondary sport types count as live tracking off and already seen. With live tracking on,
     * the seen flag is set and the Facebook checks follow. With it off, a user who has not seen
     * the offer gets the offer dialog if logged in, and everyone else starts at once.
     */
    private void checkLiveTrackingDialog() {
        boolean loggedIn = true;
        boolean liveTrackingEnabled = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().liveTrackingEnabled.get().booleanValue() && !SportTypes.isSecondaryType(this.sessionModel.sportType.get());
        boolean hasSeenLiveTracking = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().hasSeenLiveTracking.get().booleanValue() || SportTypes.isSecondaryType(this.sessionModel.sportType.get());
        if (liveTrackingEnabled) {
            if (!hasSeenLiveTracking) {
                ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().hasSeenLiveTracking.set(true);
            }
            checkFacebookLoginAndStartSession();
        } else if (!hasSeenLiveTracking) {
            User userSettings = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
            // The offer dialog is shown only to users who have not seen live tracking and are
            // logged in through Dradatro, Google or Facebook. Anyone else starts straight away.
            if (!userSettings.isDradatroLogin() && !userSettings.isGoogleLogin() && !userSettings.isFacebookLogin()) {
                loggedIn = false;
            }
            if (loggedIn) {
                showLiveTrackingDialog();
            } else {
                startSession();
            }
        } else {
            startSession();
        }
    }

    private void setLiveTrackingDialogSeen() {
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().hasSeenLiveTracking.set(true);
    }

    /**
     * With no attached activity the start is put off until onAttach. Otherwise it starts the
     * service, then shows the countdown or goes straight to onCountdownExpired. It blocks a second
     * start from the remote control, refreshes the menu and logs analytics.
     */
    private void startSession() {
        if (!DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autostartSession.get().booleanValue()) {
            BehaviourReporter.recordBehaviour(251658241L, getActivity());
        }
        NavigatorActivity navigatorActivity = getNavigatorActivity();
        if (navigatorActivity == null) {
            this.startSessionOnAttach = true;
            return;
        }
        this.startSessionOnAttach = false;
        ServiceHelper.startService(navigatorActivity, true);
        if (DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().countDownBeforeStart.get().booleanValue()) {
            showCountdown();
        } else {
            onCountdownExpired();
        }
        DradatroViewModel.getInstance().getRemoteControlViewModel().setStartAllowed(false);
        getActivity().invalidateOptionsMenu();
        trackSessionStart();
    }

    /**
     * Logs music use as yes only for a playlist (id other than -1) with no story run. For a story
     * run (id other than 0) it raises a per-key counter in the default preferences: a stored 2
     * becomes 3 and logs uses_story_run.3. It also logs route use, and the workout label from
     * formatWorkout unless the workout is basic.
     */
    private void trackSessionStart() {
        DradatroGeneralSettings generalSettings = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
        if (this.sessionModel.storyRunId.get().intValue() != 0) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "listens_music.no", "");
            int storyRunUsage = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("StoryRunUsage." + this.sessionModel.storyRunKey.get(), 0) + 1;
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("StoryRunUsage." + this.sessionModel.storyRunKey.get(), storyRunUsage).commit();
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "uses_story_run." + storyRunUsage, this.sessionModel.storyRunKey.get() + "." + this.sessionModel.storyRunLanguage.get());
        } else if (generalSettings.playlistId.get().longValue() != -1) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "listens_music.yes", "");
        } else {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "listens_music.no", "");
        }
        boolean usesRoute = this.sessionModel.routeViewModel.get() != null;
        AnalyticsTracker.getInstance().trackEvent(getActivity(), "uses_route." + (usesRoute ? "yes" : "no"), "");
        WorkoutType.Type type = this.sessionModel.workoutType.get();
        if (type != WorkoutType.Type.BasicWorkout) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "uses_workout.yes", formatWorkout(type, this.sessionModel.workoutSubType.get()));
        } else {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "uses_workout.no", "");
        }
        UsageStats.getInstance().setEnabled(true);
    }

    /**
     * Gives readable labels; a goal workout is split by subtype into pace, ghost run and generic,
     * and any unlisted type falls back to its enum name.
     */
    private String formatWorkout(WorkoutType.Type workoutType, WorkoutType.SubType subType) {
        switch (workoutType) {
            case BasicWorkout:
                return "Basic Workout";
            case TrainingPlan:
                return "Training Plan";
            case Interval:
                return "Interval";
            case WorkoutWithGoal:
                return subType == WorkoutType.SubType.pace ? "Target Pace" : subType == WorkoutType.SubType.GhostRun ? "Challenge a Run" : "Workout with goal";
            case ManualEntry:
                return "Manual Entry";
            case Indoor:
                return "Indoor";
            default:
                return workoutType.name();
        }
    }

    /**
     * Sets inCountdown before updateState so that call locks the pager and hides the controls. A
     * countdown fragment kept from before is shown again instead of being added twice.
     */
    private void showCountdown() {
        this.inCountdown = true;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        if (this.countdownFragment == null) {
            this.countdownFragment = CountdownFragment.newInstance();
            transaction.add(R.id.fragment_session_control_root, this.countdownFragment, FRAGMENT_TAG_COUNTDOWN);
        } else {
            transaction.show(this.countdownFragment);
        }
        transaction.commitAllowingStateLoss();
        this.startButtonEnabled = false;
        updateState();
    }

    /**
     * The argument states whether starting is allowed afterwards. false means the countdown ended
     * and the session runs, so sessionRunning becomes true. true means it was cancelled, so
     * sessionRunning becomes false.
     */
    private void hideCountdown(boolean startButtonEnabled) {
        boolean running = false;
        if (this.inCountdown) {
            removeCountdownFragment();
            this.countdownFragment = null;
        }
        this.inCountdown = false;
        CurrentSessionViewModel currentSessionViewModel = this.sessionModel;
        if (!startButtonEnabled) {
            running = true;
        }
        currentSessionViewModel.sessionRunning.set(running);
        this.startButtonEnabled = startButtonEnabled;
        updateState();
    }

    /**
     * Needs countdownFragment to be non-null; both callers check that first. The fade animations
     * are applied only from Honeycomb on.
     */
    private void removeCountdownFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }
        transaction.remove(this.countdownFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Also reached straight from startSession when the countdown is off. The live flag is copied
     * from the setting at start time and sent, with the sport type, in StartSessionEvent.
     */
    @Override
    public void onCountdownExpired() {
        hideCountdown(false);
        this.sessionModel.isLiveSession.set(DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().liveTrackingEnabled.get());
        EventManager.getInstance().fire(new StartSessionEvent(this.sessionModel.isLiveSession.get().booleanValue(), this.sessionModel.sportType.get().intValue()));
    }

    /**
     * Central refresh, called after nearly every state change. It derives pager lock, control
     * visibility, start or locked state, forced session page and toolbar from the session model
     * and the flags inCountdown, mapExpanded and isInDashboardConfigurationMode. It does nothing
     * while no activity is attached.
     */
    @Override
    public void updateState() {
        if (this.sessionModel != null) {
            boolean isSessionRunning = this.sessionModel.isSessionRunning();
            boolean isSessionPaused = this.sessionModel.isSessionPaused();
            setDefaultStatusRemoteControl();
            NavigatorActivity navigatorActivity = (NavigatorActivity) getActivity();
            if (navigatorActivity != null) {
                navigatorActivity.supportInvalidateOptionsMenu();
                // A back stack deeper than one in the setup container means a screen below the
                // setup root is open.
                boolean setupSubPageOpen = this.pager.getCurrentItem() == 0 && this.pagerAdapter.getSessionSetupFragment().getChildFragmentManager().getBackStackEntryCount() > 1;
                boolean showStartButton = !isSessionRunning;
                boolean lockPager = isSessionRunning || setupSubPageOpen || this.inCountdown || this.mapExpanded || this.isInDashboardConfigurationMode;
                boolean showControls = !setupSubPageOpen && !this.mapExpanded && !this.inCountdown && !this.isInDashboardConfigurationMode;
                setPagerLocked(lockPager);
                // During a countdown the controls vanish at once instead of sliding down, so they
                // are not seen behind the countdown.
                if (!showControls && this.controlsVisible) {
                    if (!this.inCountdown) {
                        this.sessionControlView.animate().alpha(0.0f).translationY(this.sessionControlView.getHeight()).setStartDelay(0L);
                    } else {
                        this.sessionControlView.setAlpha(0.0f);
                    }
                    this.controlsVisible = false;
                } else if (showControls && !this.controlsVisible) {
                    this.controlsVisible = true;
                    this.sessionControlView.animate().alpha(1.0f).translationY(0.0f).setStartDelay(0L);
                }
                if (showStartButton) {
                    this.startButtonEnabled = true;
                    this.sessionControlView.setState(SessionControlView.STATE_START, true);
                } else if (this.sessionControlView.getState() == SessionControlView.STATE_START) {
                    this.sessionControlView.setState(SessionControlView.STATE_LOCKED, true);
                }
                // A running session always forces the session page; swiping is unlocked around the
                // jump and locked again.
                if (isSessionRunning) {
                    this.pager.unlockSwipe();
                    this.pager.setCurrentItem(1, false);
                    this.pager.lockSwipe();
                }
                // On the setup page the drawer is locked, and the setup title is set only at the
                // setup root; sub-screens keep their own title.
                if (this.pager.getCurrentItem() == 0) {
                    ToolbarHelper.lockDrawer(navigatorActivity);
                    if (!setupSubPageOpen) {
                        ToolbarHelper.setTitle(navigatorActivity, R.string.session_setup);
                        return;
                    }
                    return;
                }
                this.pagerAdapter.getSessionFragment().showIndoorBubble();
                if (getNavigatorActivity() == null || getNavigatorActivity().getCurrentItemId() == 101) {
                    if (DradatroUtils.isTablet(getActivity())) {
                        ToolbarHelper.setTitle(navigatorActivity, R.string.activity);
                    } else {
                        ToolbarHelper.showLogo(navigatorActivity);
                    }
                }
                // Order matters: countdown beats expanded map, which beats a running session. Only
                // a running session updates the left button to Resume or Pause from the paused
                // flag.
                if (this.inCountdown) {
                    ToolbarHelper.hideDrawerIndicator(navigatorActivity);
                    ToolbarHelper.lockDrawer(navigatorActivity);
                } else if (this.mapExpanded) {
                    ToolbarHelper.showBackIndicator(navigatorActivity);
                    ToolbarHelper.lockDrawer(navigatorActivity);
                } else if (isSessionRunning) {
                    ToolbarHelper.hideDrawerIndicator(navigatorActivity);
                    ToolbarHelper.lockDrawer(navigatorActivity);
                    if (isSessionPaused) {
                        this.sessionControlView.setLeftButton(getString(R.string.resume), getResources().getColor(R.color.session_lock_start));
                    } else {
                        this.sessionControlView.setLeftButton(getString(R.string.pause), getResources().getColor(R.color.session_lock_pause));
                    }
                } else {
                    ToolbarHelper.showDrawerIndicator(navigatorActivity);
                    ToolbarHelper.unlockDrawer(navigatorActivity);
                }
            }
        }
    }

    /**
     * Returns true without acting when there is no activity, it is finishing or the fragment is
     * detached. On the setup page, a back press that setup does not handle returns to the session
     * page. During a countdown it stops the service and cancels the countdown. On the session page
     * the result is whatever the session fragment returns.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled;
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return true;
        }
        if (this.pager.getCurrentItem() == 0) {
            if (!this.pagerAdapter.getSessionSetupFragment().onBackPressed()) {
                this.pager.setCurrentItem(1, true);
            }
        } else if (this.inCountdown) {
            ServiceHelper.stopService(getNavigatorActivity());
            hideCountdown(true);
        } else {
            handled = this.pagerAdapter.getSessionFragment().onBackPressed();
            return handled;
        }
        handled = true;
        return handled;
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * setupProgress is 0 on the session page and 1 on the setup page: position 0 with offset 0.3
     * gives 0.7. Below 0.01 the drawer icon is reset, above 0.99 a back arrow shows, and in
     * between the drawer toggle is moved to the progress. The progress is also posted as
     * SessionSetupAnimationEvent.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float setupProgress = position == 1 ? positionOffset : 1.0f - positionOffset;
        if (setupProgress < 0.01f) {
            getNavigatorActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
            getNavigatorActivity().getDrawerToggle().onDrawerSlide(getNavigatorActivity().getDrawerLayout(), 0.0f);
        } else if (setupProgress > 0.99f) {
            ToolbarHelper.showBackIndicator(getNavigatorActivity());
        } else {
            getNavigatorActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
            getNavigatorActivity().getDrawerToggle().onDrawerSlide(getNavigatorActivity().getDrawerLayout(), setupProgress);
        }
        EventBus.getDefault().post(new SessionSetupAnimationEvent(setupProgress));
        this.pagerAdapter.getSessionFragment().onPageOffsetChanged(position, positionOffset);
    }

    /**
     * State 0 is ViewPager's idle state, so the state is recomputed only once a scroll settles.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == 0) {
            updateState();
        }
    }

    /**
     * A running session keeps the pager locked whatever the argument says.
     */
    public void setPagerLocked(boolean locked) {
        if (!this.sessionModel.isSessionRunning() && !locked) {
            this.pager.unlockSwipe();
        } else {
            this.pager.lockSwipe();
        }
    }

    public void onEventMainThread(SessionStatusChangedEvent event) {
        updateState();
    }

    /**
     * Only the two change codes tested here redraw the route trace.
     */
    public void onEventMainThread(SessionSetupChangedEvent event) {
        if (event.getWhatChanged() == 8 || event.getWhatChanged() == 1000) {
            updateRouteTrace();
        }
    }

    /**
     * Without a map fragment nothing happens; otherwise the trace is cleared or replaced to match
     * the model's current route.
     */
    private void updateRouteTrace() {
        if (this.mapFragment != null) {
            RouteViewModel routeViewModel = this.sessionModel.routeViewModel.get();
            if (routeViewModel == null) {
                this.mapFragment.clearRouteTrace();
            } else {
                this.mapFragment.setRouteTrace(routeViewModel.getLatLngTrace());
            }
        }
    }

    @Override
    public BoltMapFragment getMapFragment() {
        return this.mapFragment;
    }

    @Override
    public void setDashboardConfigurationModeActive(boolean isInDashboardConfigurationMode) {
        this.isInDashboardConfigurationMode = isInDashboardConfigurationMode;
        updateState();
    }

    /**
     * A bottom padding of -1 means the map's own bottom bar height. The controls fade out, and
     * updateState then locks the pager.
     */
    @Override
    public void expandMap(int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        this.mapExpanded = true;
        if (this.mapFragment != null) {
            if (bottomPadding == -1) {
                bottomPadding = this.mapFragment.getBottomBarHeight();
            }
            this.mapFragment.setMapPadding(leftPadding, topPadding, rightPadding, bottomPadding, false);
            this.mapFragment.showMapActions(300L);
        }
        this.sessionControlView.animate().alpha(0.0f).setStartDelay(0L);
        updateState();
    }

    /**
     * With addNoControlsButtons the padding is set as the initial padding with no animation;
     * otherwise it animates over 300 ms. The map actions hide at once.
     */
    @Override
    public void collapseMap(boolean addNoControlsButtons, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        this.mapExpanded = false;
        if (this.mapFragment != null) {
            if (bottomPadding == -1) {
                bottomPadding = this.mapFragment.getBottomBarHeight();
            }
            this.mapFragment.setIsTabletLandscape(DradatroUtils.isTabletLandscape(getActivity()));
            if (addNoControlsButtons) {
                this.mapFragment.setInitialMapPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            } else {
                this.mapFragment.setMapPadding(leftPadding, topPadding, rightPadding, bottomPadding, true, 300L);
            }
            this.mapFragment.hideMapActions(0L);
        }
        // While the overlay still covers the map, it takes the same padding and its location
        // marker pops in with an overshoot after 500 ms.
        if (this.mapOverlay != null && this.mapOverlayLocation != null && this.mapOverlay.getVisibility() == View.VISIBLE) {
            this.mapOverlay.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            this.mapOverlayLocation.setScaleX(0.0f);
            this.mapOverlayLocation.setScaleY(0.0f);
            this.mapOverlayLocation.setVisibility(View.VISIBLE);
            this.mapOverlayLocation.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300L).setStartDelay(500L).setInterpolator(new OvershootInterpolator()).start();
        }
        this.sessionControlView.animate().alpha(1.0f).setStartDelay(0L);
        updateState();
    }

    /**
     * Uses mapFragment without a null check, so it relies on a map fragment having been created.
     */
    @Override
    public void showMapActions() {
        this.mapFragment.showMapActions(0L);
    }

    @Override
    public void hideMapActions() {
        this.mapFragment.hideMapActions(0L);
    }

    /**
     * Console sessions only show a toast; otherwise the sessionPaused flag chooses between firing
     * a resume event and a pause event.
     */
    private void pauseResumeSession() {
        if (this.sessionModel.isLifeFitnessSession()) {
            Toast.makeText(getActivity(), R.string.use_lifefitness_console_to_control_your_workout, Toast.LENGTH_SHORT).show();
        } else if (this.sessionModel.sessionPaused.get().booleanValue()) {
            EventManager.getInstance().fire(new ResumeSessionEvent(true));
        } else {
            EventManager.getInstance().fire(new PauseSessionEvent(true));
        }
    }

    /**
     * Console sessions are blocked only while their console session is active. A session that is
     * live, has distance of at least 500 or duration of at least 60000 is stopped and saved at
     * once. Anything shorter opens the too-short dialog: distance 320 and duration 45000 without
     * live tracking leads there.
     */
    private void stopSession() {
        if (this.sessionModel.isLifeFitnessSession() && LifeFitnessUtil.sessionActive) {
            Toast.makeText(getActivity(), R.string.use_lifefitness_console_to_control_your_workout, Toast.LENGTH_SHORT).show();
            return;
        }
        BoltSessionFragment sessionFragment = this.pagerAdapter.getSessionFragment();
        sessionFragment.getDashboardValueDiscription(0);
        sessionFragment.getDashboardValueDiscription(1);
        sessionFragment.getDashboardValueDiscription(2);
        sessionFragment.getDashboardValueDiscription(3);
        if (this.mapFragment != null) {
            this.mapFragment.getMapType();
        }
        if (this.sessionModel.isLiveSession.get().booleanValue() || this.sessionModel.distance.get().floatValue() >= 500.0f || this.sessionModel.duration.get().longValue() >= 60000) {
            DradatroViewModel.getInstance().getRemoteControlViewModel().setPauseAllowed(false);
            this.sessionModel.performStopButtonAction(false);
            new SessionSaveTask(getActivity(), this.sessionModel).execute(new Void[0]);
            unlockOrientation();
            return;
        }
        // The remote control is told the phone needs attention while the dialog is open.
        // Cancelling the dialog sets it back to the paused state with stop and resume allowed.
        DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.PHONE_ATTENTION);
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_textview, (ViewGroup) null);
        ((TextView) viewGroup.findViewById(R.id.dialog_textview_header)).setText(R.string.session_was_too_short_header);
        ((TextView) viewGroup.findViewById(R.id.dialog_textview_content)).setText(R.string.session_was_too_short);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(viewGroup);
        // Discard stops the session, fires the completed event with its internal id, deletes that
        // session from the database and resets the remote control state.
        builder.setNegativeButton(R.string.session_was_too_short_discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionControlFragment.this.sessionModel.performStopButtonAction(true);
                EventManager.getInstance().fire(new SessionCompletedEvent(SessionControlFragment.this.sessionModel.internalSessionId.get().intValue()));
                SessionDatabase.getInstance(SessionControlFragment.this.getActivity()).deleteSession(SessionControlFragment.this.sessionModel.internalSessionId.get().intValue(), true);
                DradatroUtils.resetWeeklyNotification(SessionControlFragment.this.getActivity());
                SessionControlFragment.this.setDefaultStatusRemoteControl();
                SessionControlFragment.this.unlockOrientation();
            }
        });
        builder.setPositiveButton(R.string.session_was_too_short_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionControlFragment.this.sessionModel.performStopButtonAction(false);
                new SessionSaveTask(SessionControlFragment.this.getActivity(), SessionControlFragment.this.sessionModel).execute(new Void[0]);
                SessionControlFragment.this.unlockOrientation();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.MAIN_SESSION_PAUSED);
                DradatroViewModel.getInstance().getRemoteControlViewModel().setStopResumeAllowed(true, true);
            }
        });
        builder.create().show();
    }

    /**
     * Phones only. The rotate-180 setting asks for reverse portrait, and otherwise portrait.
     */
    private void lockOrientation() {
        // Only rotationSettingObserver calls this private method, so it runs each time the
        // rotate-180 setting changes.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !DradatroUtils.isTablet(activity)) {
            if (DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().sessionRotate180.get().booleanValue()) {
                activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else {
                activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Resets phones to plain portrait, dropping any reverse portrait request from lockOrientation.
     */
    private void unlockOrientation() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !DradatroUtils.isTablet(activity)) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void dispatchTouchEvent(MotionEvent ev) {
    }

    /**
     * Does nothing with autostart on. A running, unpaused session allows pause. A running, paused
     * one allows stop and resume. Neither running nor paused allows start unless a countdown is
     * under way. Paused but not running leaves the remote control untouched.
     */
    public void setDefaultStatusRemoteControl() {
        if (!DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autostartSession.get().booleanValue()) {
            CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
            RemoteControlViewModel remoteControlViewModel = DradatroViewModel.getInstance().getRemoteControlViewModel();
            if (currentSessionViewModel.isSessionPaused() || currentSessionViewModel.isSessionRunning()) {
                if (currentSessionViewModel.isSessionRunning() && !currentSessionViewModel.isSessionPaused()) {
                    remoteControlViewModel.setPauseAllowed(true);
                    remoteControlViewModel.setAppState(ScreenState.MAIN_SESSION_RUNNING);
                    return;
                } else if (currentSessionViewModel.isSessionRunning() && currentSessionViewModel.isSessionPaused()) {
                    remoteControlViewModel.setStopResumeAllowed(true, true);
                    remoteControlViewModel.setAppState(ScreenState.MAIN_SESSION_PAUSED);
                    return;
                } else {
                    return;
                }
            }
            remoteControlViewModel.setStartAllowed(!this.inCountdown);
            remoteControlViewModel.setAppState(ScreenState.MAIN);
        }
    }

    /**
     * Page 0 is the setup page and page 1 the session page, as in the adapter constants.
     */
    public boolean isInSessionSetup() {
        return this.pager.getCurrentItem() == 0;
    }

    public boolean isInCountdown() {
        return this.inCountdown;
    }

    /**
     * Null while detached; the cast needs the host activity to be a NavigatorActivity.
     */
    public NavigatorActivity getNavigatorActivity() {
        return (NavigatorActivity) getActivity();
    }

    /**
     * Not cancelable, so the user must choose. Cancel marks the offer seen and starts without live
     * tracking; Enable turns it on, marks it seen and goes on to the Facebook checks.
     */
    private void showLiveTrackingDialog() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_textview, (ViewGroup) null);
        ((TextView) viewGroup.findViewById(R.id.dialog_textview_content)).setText(R.string.enable_live_tracking_fb);
        ((TextView) viewGroup.findViewById(R.id.dialog_textview_header)).setText(R.string.get_motivation_with_livetracking);
        ((ImageView) viewGroup.findViewById(R.id.dialog_textview_icon)).setImageResource(R.drawable.ic_live_tracking);
        viewGroup.findViewById(R.id.dialog_textview_icon).setVisibility(View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(viewGroup);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionControlFragment.this.setLiveTrackingDialogSeen();
                SessionControlFragment.this.startSession();
            }
        });
        builder.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().liveTrackingEnabled.set(true);
                SessionControlFragment.this.setLiveTrackingDialogSeen();
                SessionControlFragment.this.checkFacebookLoginAndStartSession();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SessionControlFragment.this.liveTrackingDialogShown = false;
            }
        });
        dialog.show();
        this.liveTrackingDialogShown = true;
    }

    /**
     * Sharing off starts at once. Sharing on without a valid Facebook session asks to connect
     * first. Sharing on with a session checks the publish permission.
     */
    protected void checkFacebookLoginAndStartSession() {
        boolean shareOnSocialNetworks = DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings().allowShareOnSocialNetworks.get().booleanValue();
        getActivity();
        if (!FacebookAppProvider.getInstance().hasValidSession(getActivity()) && shareOnSocialNetworks) {
            showLiveTrackingWithFacebookDialog();
        } else if (shareOnSocialNetworks) {
            checkFacebookPermissionAndStartSession();
        } else {
            startSession();
        }
    }

    /**
     * Cancel turns sharing off and starts. Enable runs the Facebook login, and the session starts
     * whether the login succeeds (after the permission check) or fails.
     */
    private void showLiveTrackingWithFacebookDialog() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_textview, (ViewGroup) null);
        ((TextView) viewGroup.findViewById(R.id.dialog_textview_content)).setText(R.string.share_live_tracking_on_facebook);
        ((TextView) viewGroup.findViewById(R.id.dialog_textview_header)).setText(R.string.live_tracking);
        ((ImageView) viewGroup.findViewById(R.id.dialog_textview_icon)).setImageResource(R.drawable.ic_facebook);
        viewGroup.findViewById(R.id.dialog_textview_icon).setVisibility(View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(viewGroup);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings().allowShareOnSocialNetworks.set(false);
                SessionControlFragment.this.startSession();
            }
        });
        builder.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionControlFragment.this.getActivity();
                FacebookAppProvider.getInstance().authorize(SessionControlFragment.this.getActivity(), new FacebookLoginListener() {
                    @Override
                    public void onLoginSucceeded(String accessToken, long expiration) {
                        SessionControlFragment.this.checkFacebookPermissionAndStartSession();
                    }

                    @Override
                    public void onLoginFailed(boolean unknownError, Exception ex) {
                        SessionControlFragment.this.startSession();
                    }
                });
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * With the permission granted, the session starts at once. Otherwise it is requested, and
     * success turns on auto-sharing before starting while failure just starts. If the activity is
     * gone, no request is made and nothing starts.
     */
    protected void checkFacebookPermissionAndStartSession() {
        final DradatroSettingsViewModel settingsViewModel = DradatroViewModel.getInstance().getSettingsViewModel();
        getActivity();
        if (!FacebookAppProvider.getInstance().hasPermission("publish_actions")) {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                getActivity();
                FacebookAppProvider.getInstance().requestExtendedPermission(activity, "publish_actions", false, new FacebookLoginListener() {
                    @Override
                    public void onLoginSucceeded(String accessToken, long expiration) {
                        settingsViewModel.getGeneralSettings().autoShareFacebook.set(true);
                        SessionControlFragment.this.startSession();
                    }

                    @Override
                    public void onLoginFailed(boolean unknownError, Exception ex) {
                        SessionControlFragment.this.startSession();
                    }
                });
                return;
            }
            return;
        }
        startSession();
    }

    /**
     * Cancel ends the start chain; Continue goes on to the live tracking step. It is shown through
     * DialogUtils instead of calling show directly.
     */
    private void showWeakGpsDialog() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_textview, (ViewGroup) null);
        ((TextView) viewGroup.findViewById(R.id.dialog_textview_header)).setText(R.string.weak_gps_title);
        ((TextView) viewGroup.findViewById(R.id.dialog_textview_content)).setText(R.string.weak_gps_content);
        ((ImageView) viewGroup.findViewById(R.id.dialog_textview_icon)).setImageResource(R.drawable.ic_map_marker);
        viewGroup.findViewById(R.id.dialog_textview_icon).setVisibility(View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(viewGroup);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setPositiveButton(R.string.continue_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionControlFragment.this.checkLiveTrackingDialog();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SessionControlFragment.this.weakGpsDialogShown = false;
            }
        });
        DialogUtils.showDialog(getActivity(), dialog);
        this.weakGpsDialogShown = true;
    }

    /**
     * Has only an OK button that closes it; its flag counts toward isDialogshown while it is open.
     */
    public void showHeartRateBatteryLowDialog() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_textview, (ViewGroup) null);
        ((TextView) viewGroup.findViewById(R.id.dialog_textview_header)).setText(R.string.replace_heart_rate_monitor_battery);
        ((TextView) viewGroup.findViewById(R.id.dialog_textview_content)).setText(R.string.your_battery_is_running_low);
        ((ImageView) viewGroup.findViewById(R.id.dialog_textview_icon)).setImageResource(R.drawable.ic_ble_sanning_heart);
        viewGroup.findViewById(R.id.dialog_textview_icon).setVisibility(View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(viewGroup);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SessionControlFragment.this.heartRateBatteryLowDialogShown = false;
            }
        });
        DialogUtils.showDialog(getActivity(), dialog);
        this.heartRateBatteryLowDialogShown = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_IN_COUNTDOWN, this.inCountdown);
    }

    /**
     * Called from onCreateView with the saved state. When a countdown was running, it finds the
     * countdown fragment the child manager restored and sets isRestoring so onResume keeps it.
     */
    private void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.inCountdown = savedInstanceState.getBoolean(IS_IN_COUNTDOWN, false);
            if (this.inCountdown) {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_COUNTDOWN);
                if (fragment != null && (fragment instanceof CountdownFragment)) {
                    this.countdownFragment = (CountdownFragment) fragment;
                }
                this.isRestoring = true;
            }
        }
    }

    /**
     * For the settings request, a cancel continues the start chain without GPS, and OK goes on to
     * the GPS-quality dialogs. The session fragment gets every result. Other request codes go to
     * both the session and setup fragments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:
                        checkLiveTrackingDialog();
                        this.pagerAdapter.getSessionFragment().onActivityResult(requestCode, resultCode, data);
                        return;
                    case Activity.RESULT_OK:
                        showGPSEnabledDialogs();
                        this.pagerAdapter.getSessionFragment().onActivityResult(requestCode, resultCode, data);
                        return;
                    default:
                        this.pagerAdapter.getSessionFragment().onActivityResult(requestCode, resultCode, data);
                        return;
                }
            default:
                this.pagerAdapter.getSessionFragment().onActivityResult(requestCode, resultCode, data);
                // e.g. the training plan purchase sheet started by a screen of the setup
                this.pagerAdapter.getSessionSetupFragment().onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    /**
     * Fills the shared model with a demo session. The status, GPS quality and sensor events are
     * posted as sticky so views that register later still get them. A location trace is then
     * loaded from a fixed CSV path.
     */
    public void onEventMainThread(ScreenshotModeEvent screenshotModeEvent) {
        DradatroViewModel.getInstance().getCurrentSessionViewModel().setScreenShot();
        EventBus.getDefault().postSticky(new DashboardDataChangedEvent());
        EventBus.getDefault().postSticky(new SessionStatusChangedEvent(SessionStatusChangedEvent.SessionStatus.Running));
        EventBus.getDefault().postSticky(new GpsQualityEvent(Sensor.SensorQuality.SourceQuality.EXCELLENT));
        if (((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isHeartRateFeatureUnlocked()) {
            EventBus.getDefault().postSticky(new HeartRateConnectionEvent(HeartRateConnectionEvent.ConnectionState.Connected));
        }
        if (((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isCadenceFeatureUnlocked()) {
            EventBus.getDefault().postSticky(new CadenceConnectionEvent(CadenceConnectionEvent.ConnectionState.Connected));
        }
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().liveTrackingEnabled.set(true);
        DummyLocationManager.getGpsTrace("/sdcard/trackerapp/locations/screenshotLocation.csv", new DummyLocationManager.Callback() {
            @Override
            public void onLoaded(List<Location> list) {
                // A null or empty list leaves the model unchanged. Otherwise the trace replaces
                // the model's points, and the last point is posted as the current location.
                if (list != null && !list.isEmpty()) {
                    CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
                    List<LatLng> gpsTraceLatLng = currentSessionViewModel.gpsTraceLatLng;
                    gpsTraceLatLng.clear();
                    for (Location location : list) {
                        gpsTraceLatLng.add(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                    EventBus.getDefault().postSticky(new GpsTraceChangedEvent());
                    Location lastElement = DradatroUtils.getLastElement(list);
                    EventBus.getDefault().postSticky(new LocationChangedEvent(new LatLng(lastElement.getLatitude(), lastElement.getLongitude()), lastElement.getAccuracy()));
                    importData(currentSessionViewModel, list);
                }
            }

            // Feeds the loaded trace into the split and gradient calculations
            private void importData(CurrentSessionViewModel model, List<Location> locations) {
                // All samples share this base time, so timestamps come from it plus the time
                // run up to each step.
                long currentTimeMillis = System.currentTimeMillis();
                // The first location only becomes previous; each later one adds its distance, time
                // and height change to running totals.
                Location previous = null;
                int distance = 0;
                float elevationGain = 0.0f;
                float elevationLoss = 0.0f;
                GradientData gradientData = model.getGradientData();
                SplitTableViewModel splitTableViewModel = model.getSplitTableViewModel();
                float unitFactor = 1.0f;
                if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
                    // Non-metric users get 1.609344, the kilometres per mile, so both split
                    // distances scale: 100 becomes about 160.93.
                    unitFactor = 1.609344f;
                }
                SplitCalculator splitCalculator = new SplitCalculator(splitTableViewModel, 100.0f * unitFactor, unitFactor * 500.0f, 5);
                int lastIndex = locations.size() - 1;
                int index = 0;
                int runTime = 0;
                for (Location current : locations) {
                    if (previous != null) {
                        // The distance and height steps are cut to whole numbers before adding. A
                        // 12.7 m step adds 12, and a climb from 101.2 to 103.8 adds 2 to the gain.
                        distance += (int) LocationDistanceUtil.distanceBetween(previous, current);
                        int timeDelta = (int) (current.getTime() - previous.getTime());
                        runTime += timeDelta;
                        int altitudeDelta = (int) (current.getAltitude() - previous.getAltitude());
                        if (altitudeDelta < 0) {
                            elevationLoss += (float) Math.abs(altitudeDelta);
                        } else {
                            elevationGain += (float) Math.abs(altitudeDelta);
                        }
                        SessionGpsData sessionGpsData = new SessionGpsData(current, runTime, distance, runTime + currentTimeMillis, elevationGain, elevationLoss, -1L);
                        AltitudeData altitudeData = new AltitudeData(sessionGpsData.getLocationTimestamp(), sessionGpsData.getLocationTimestamp(), sessionGpsData.getAltitude(), sessionGpsData.getAltitude());
                        altitudeData.setElevationGain(sessionGpsData.getElevationGain());
                        altitudeData.setElevationLoss(sessionGpsData.getElevationLoss());
                        altitudeData.setDistance(sessionGpsData.getDistance());
                        altitudeData.setDuration(sessionGpsData.getRunTime());
                        splitCalculator.addAltitudeSample(altitudeData);
                        // index equals lastIndex only for the final location, which tells the
                        // split calculator to close the last split.
                        GradientCalculator.calculateGradientZones(splitCalculator.createSplits(sessionGpsData, 0, index == lastIndex), gradientData);
                    }
                    index++;
                    previous = current;
                }
            }
        });
    }

    /**
     * Locks pager swiping and the drawer together; without an attached activity nothing changes.
     */
    @Override
    public void lock() {
        NavigatorActivity navigatorActivity = (NavigatorActivity) getActivity();
        if (navigatorActivity != null) {
            this.pager.lockSwipe();
            ToolbarHelper.lockDrawer(navigatorActivity);
        }
    }

    @Override
    public void unlock() {
        NavigatorActivity navigatorActivity = (NavigatorActivity) getActivity();
        if (navigatorActivity != null) {
            this.pager.unlockSwipe();
            ToolbarHelper.unlockDrawer(navigatorActivity);
        }
    }

    public int getCurrentItem() {
        return this.pager.getCurrentItem();
    }

    /**
     * Skipped with autostart on. The listener resets the remote control state once messages are
     * shown, and queues a whiteboard rule when a message arrives while this fragment is visible
     * and resumed. Messages already waiting are queued here under the same condition.
     */
    private void addMessageWhiteBoardRule() {
        if (!DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autostartSession.get().booleanValue()) {
            MessageWhiteBoard messageWhiteBoard = MessageWhiteBoard.getInstance();
            messageWhiteBoard.setListener(new MessageWhiteBoard.MessageWhiteBoardListener() {
                @Override
                public void onMessagesShown() {
                    SessionControlFragment.this.setDefaultStatusRemoteControl();
                }

                @Override
                public void onMessageAdded() {
                    if (SessionControlFragment.this.isVisible() && SessionControlFragment.this.isResumed()) {
                        SessionControlFragment.this.getNavigatorActivity().getTracker().enqueue(new BehaviourAction(new MessageWhiteboardRule(SessionControlFragment.this)));
                    }
                }
            });
            if (messageWhiteBoard.hasMessages() && isVisible() && isResumed()) {
                getNavigatorActivity().getTracker().enqueue(new BehaviourAction(new MessageWhiteboardRule(this)));
            }
        }
    }

    @Override
    public void onPageSelected() {
    }

    /**
     * Applies the offset to the map directly as a translation, unlike setMapTranslationX, which
     * multiplies by the width.
     */
    @Override
    public void onPageOffsetChanged(int position, float positionOffset) {
        if (position == 1) {
            this.mapContainer.setTranslationX(positionOffset);
        }
    }

    /**
     * After the pause or resume event is fired, the behaviour is recorded only when the model does
     * not report paused.
     */
    @Override
    public void onLeftButtonClicked() {
        pauseResumeSession();
        updateState();
        if (!this.sessionModel.isSessionPaused()) {
            BehaviourReporter.recordBehaviour(385875968L, getActivity());
        }
        DradatroViewModel.getInstance().getRemoteControlViewModel().setStopResumeAllowed(true, true);
        DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.MAIN_SESSION_PAUSED);
    }

    @Override
    public void onRightButtonClicked() {
        stopSession();
        updateState();
    }

    /**
     * Sets ignoreMapTabPosition before showing the map, so the tab moving there does not switch
     * the control state; the next onMapTabPageSelected unlocks the control view.
     */
    @Override
    public void onLockNoControlsClicked() {
        this.ignoreMapTabPosition = true;
        this.pagerAdapter.getSessionFragment().showMap(true);
    }

    /**
     * Phones only. In the start state the control view stays centred. Otherwise a tab position
     * above 0.75 or below 0.25 sets locked-no-controls, and moving back to the middle sets locked.
     * The view shifts by -2 × (half root width − margin) × (position − 0.5). With width 1080 and
     * margin 132, position 1 gives -408, position 0 gives 408 and 0.5 gives 0.
     */
    @Override
    public void onMapTabPositionChanged(float tabPosition) {
        if (!DradatroUtils.isTablet(getActivity())) {
            if (this.sessionControlView.getState() == SessionControlView.STATE_START) {
                this.sessionControlView.setTranslationX(0.0f);
                return;
            }
            if (!this.ignoreMapTabPosition) {
                if (tabPosition > 0.75f || tabPosition < 0.25f) {
                    this.sessionControlView.setState(SessionControlView.STATE_LOCKED_NO_CONTROLS, true);
                } else if (this.sessionControlView.getState() == SessionControlView.STATE_LOCKED_NO_CONTROLS) {
                    this.sessionControlView.setState(SessionControlView.STATE_LOCKED, true);
                }
            }
            this.sessionControlView.setTranslationX(-(2.0f * ((this.root.getWidth() / 2) - this.sessionLockNoControlsMargin) * (tabPosition - 0.5f)));
        }
    }

    /**
     * Ends the ignore phase started by onLockNoControlsClicked and unlocks the controls, unless
     * the view is in the start state.
     */
    @Override
    public void onMapTabPageSelected(int tabPosition) {
        if (this.ignoreMapTabPosition) {
            this.ignoreMapTabPosition = false;
            if (this.sessionControlView.getState() != SessionControlView.STATE_START) {
                this.sessionControlView.setState(SessionControlView.STATE_UNLOCKED, true);
            }
        }
    }

    @Override
    public void onMapLoaded() {
        fadeInMap();
    }

    /**
     * Destroys the old ad before initAds evaluates the slots again; without an ad container
     * nothing changes.
     */
    public void updateAds() {
        ViewGroup adContainer = (ViewGroup) this.root.findViewById(R.id.fragment_session_bolt_ad_container);
        if (adContainer != null) {
            if (this.adManager != null) {
                this.adManager.destroy();
            }
            initAds(adContainer, this.premiumContainer);
        }
    }

    /**
     * Builds a new client on each call; its callbacks drive the rest: onConnected runs
     * startEnableLocationRequest, and a failure or suspension goes on to the live tracking step.
     */
    public void connectGClientAndRequestLocation() {
        this.client = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API).addConnectionCallbacks(this.connectionCallbacks).addOnConnectionFailedListener(this.connectionFailedListener).build();
        this.client.connect();
    }

    /**
     * Asks for high-accuracy settings with 1000 ms and 500 ms intervals. Status 0 goes on to the
     * GPS-quality dialogs, status 6 launches the status's resolution, and 8502 goes on to the live
     * tracking step. Any other code, a failed launch or a missing activity ends the chain
     * silently.
     */
    private void startEnableLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(500L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        LocationServices.SettingsApi.checkLocationSettings(this.client, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case 0:
                        SessionControlFragment.this.showGPSEnabledDialogs();
                        return;
                    case 6:
                        try {
                            if (SessionControlFragment.this.getActivity() != null && !SessionControlFragment.this.getActivity().isFinishing()) {
                                // The system dialog uses REQUEST_CHECK_SETTINGS, so its result is handled
                                // in onActivityResult.
                                status.startResolutionForResult(SessionControlFragment.this.getActivity(), REQUEST_CHECK_SETTINGS);
                                return;
                            }
                            return;
                        } catch (IntentSender.SendIntentException e) {
                            return;
                        }
                    case 8502:
                        SessionControlFragment.this.checkLiveTrackingDialog();
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Secondary sport types and a Green GPS status skip the weak-GPS dialog and go on to the live
     * tracking step.
     */
    private void showGPSEnabledDialogs() {
        if (this.sessionModel.gpsStatus != CurrentSessionViewModel.GpsStatus.Green && !SportTypes.isSecondaryType(this.sessionModel.sportType.get())) {
            showWeakGpsDialog();
        } else {
            checkLiveTrackingDialog();
        }
    }

    /**
     * Serves setup at position 0 and the session at position 1. isLoadFinished is raised from
     * onResume once the delayed setup page load starts.
     */
    public class SessionOverViewPagerAdapter extends FragmentPagerAdapter {
        public static final int POSITION_SESSION = 1;
        public static final int POSITION_SESSION_SETUP = 0;
        protected boolean isLoadFinished;
        private FragmentManager fm;
        private BoltSessionFragment sessionFragment;
        private SessionSetupContainerFragment sessionSetupFragment;

        public SessionOverViewPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        /**
         * Any position other than 0 or 1 returns null; getCount keeps the pager to those two.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return getSessionSetupFragment();
            }
            if (position == 1) {
                return getSessionFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(position);
        }

        /**
         * Returns the container the pager added under its tag; before that page exists, each call
         * creates a new container.
         */
        public SessionSetupContainerFragment getSessionSetupFragment() {
            Fragment fragment = this.fm.findFragmentByTag(getFragmentTag(0));
            if (fragment == null || !(fragment instanceof SessionSetupContainerFragment)) {
                this.sessionSetupFragment = SessionSetupContainerFragment.newInstance();
                return this.sessionSetupFragment;
            }
            return (SessionSetupContainerFragment) fragment;
        }

        /**
         * Works like the setup lookup, and sets this fragment as map tab callback on every call,
         * so a session fragment restored by the manager is also wired back.
         */
        public BoltSessionFragment getSessionFragment() {
            Fragment fragment = this.fm.findFragmentByTag(getFragmentTag(1));
            if (fragment == null || !(fragment instanceof BoltSessionFragment)) {
                this.sessionFragment = new BoltSessionFragment();
                this.sessionFragment.setMapTabCallback(SessionControlFragment.this);
                return this.sessionFragment;
            }
            ((BoltSessionFragment) fragment).setMapTabCallback(SessionControlFragment.this);
            return (BoltSessionFragment) fragment;
        }

        /**
         * Builds tags in the pattern FragmentPagerAdapter uses for the pages it adds, with the
         * item position as the last part.
         */
        private String getFragmentTag(int position) {
            return "android:switcher:2131755868:" + position;
        }
    }
}
