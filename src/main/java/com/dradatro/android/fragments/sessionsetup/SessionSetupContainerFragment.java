/*
 * Runs the session-setup flow inside a container fragment. The root setup screen and its
 * sub-screens call back into this class, which does one of three things: pushes another sub-screen
 * through setFragment, opens an upsell or settings activity, or writes the user's choice into the
 * root fragment or shared view-model singletons. Most selection callbacks then end in goToRoot,
 * which is deferred through goToRootPending while the fragment is not resumed and replayed in
 * onResume. Feature gates read the project configuration from ApplicationStatus on every click
 * rather than caching it. Every use of rootFragment casts it to SessionSetupRootFragment, matching
 * the root class newInstance passes to the base arguments.
 */
package com.dradatro.android.fragments.sessionsetup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.albumart.AlbumArt;
import com.dradatro.android.common.navigation.BaseContainerFragment;
import com.dradatro.android.common.ui.fragments.AlertDialogFragment;
import com.dradatro.android.common.ui.fragments.ExternalChoosePlaylistFragment;
import com.dradatro.android.common.ui.fragments.PageChangeListener;
import com.dradatro.android.common.util.PackageUtil;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.ToolbarHelper;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.bolt.OpenSessionScreenEvent;
import com.dradatro.android.fragments.StoryRunningOverviewFragment;
import com.dradatro.android.fragments.bolt.IntervalListFragment;
import com.dradatro.android.fragments.bolt.SessionControlFragment;
import com.dradatro.android.fragments.bolt.SportTypeListFragment;
import com.dradatro.android.fragments.bolt.TrainingPlanDayFragment;
import com.dradatro.android.fragments.bolt.TrainingPlanShopOverviewFragment;
import com.dradatro.android.fragments.bolt.TrainingPlanShopPurchaseFragment;
import com.dradatro.android.fragments.bolt.TrainingPlanUserOverviewFragment;
import com.dradatro.android.fragments.bolt.TrainingplanOverviewFragment;
import com.dradatro.android.fragments.settings.CadencePreferenceFragment;
import com.dradatro.android.fragments.settings.HeartRatePreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.PowerSongHelper;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.upsell.ProFeatureManager;
import com.dradatro.android.util.upsell.ProFeature;
import com.dradatro.android.viewmodel.RouteViewModel;
import com.dradatro.android.viewmodel.DradatroAppSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

/**
 * Implements the callbacks of every sub-screen it hosts, so each child reports its selection here
 * instead of navigating on its own.
 */
public final class SessionSetupContainerFragment extends BaseContainerFragment implements PageChangeListener, IntervalListFragment.Callbacks, SportTypeListFragment.Callbacks, TrainingPlanDayFragment.Callbacks, TrainingPlanShopPurchaseFragment.Callbacks, TrainingPlanUserOverviewFragment.Callbacks, TrainingplanOverviewFragment.Callbacks, SessionSetupGhostRunFragment.Callbacks, SessionSetupMusicFragment.MusicCallbacks, SessionSetupRootFragment.SessionSetupCallbacks, SessionSetupRoutesFragment.RoutesCallbacks, SessionSetupWorkoutFragment.WorkoutTypeCallbacks, SessionSetupWorkoutWithGoalFragment.WorkoutGoalCallbacks, SessionSetupWorkoutWithGoalListFragment.WorkoutSelectionListener {
    /**
     * True when goToRoot was requested while the fragment was not resumed; onResume replays the
     * navigation and clears it.
     */
    private boolean goToRootPending = false;

    public SessionSetupContainerFragment() {
    }

    public static SessionSetupContainerFragment newInstance() {
        // The base arguments carry the root fragment class, which is why rootFragment can later be
        // cast to SessionSetupRootFragment.
        Bundle fragmentArguments = BaseContainerFragment.getBaseFragmentArguments(SessionSetupRootFragment.class);
        SessionSetupContainerFragment fragment = new SessionSetupContainerFragment();
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    @Override
    public void onBackStackChanged() {
        // The parent is told only after the base class has handled the stack change, so its
        // updateState sees the new stack depth; nothing happens when the parent is not a
        // SessionControlFragment.
        super.onBackStackChanged();
        if (this.getParentFragment() instanceof SessionControlFragment) {
            ((SessionControlFragment)this.getParentFragment()).updateState();
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_session_setup;
    }

    @Override
    public void setTitle(int title) {
        // A zero title is ignored, and the toolbar is only touched while the parent
        // SessionControlFragment reports it is in session setup, so child screens cannot overwrite
        // the title while the parent shows something else.
        if (title != 0 && this.getParentFragment() instanceof SessionControlFragment && ((SessionControlFragment)this.getParentFragment()).isInSessionSetup()) {
            ToolbarHelper.setTitle((ActionBarActivity)this.getActivity(), title);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen view only when already visible at start; becoming visible later is
        // reported from setUserVisibleHint instead.
        if (this.getUserVisibleHint()) {
            TrackingReporterProvider.getTrackingReporter2().reportScreenView(this.getActivity(), "session_setup");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // By now super.onResume has run, so isResumed is true and goToRoot takes the direct
        // branch; the flag is cleared afterwards, without the call setting it again.
        if (this.goToRootPending) {
            this.goToRoot();
            this.goToRootPending = false;
        }

    }

    @Override
    public void goToRoot() {
        // Navigation is deferred until the fragment is resumed again.
        if (!this.isResumed()) {
            this.goToRootPending = true;
        } else {
            // Only reached while resumed, where the base class can change the fragment stack right
            // away.
            super.goToRoot();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            TrackingReporterProvider.getTrackingReporter2().reportScreenView(this.getActivity(), "session_setup");
        }

        // The root fragment's visibility follows the container's; the null check covers calls that
        // arrive before the root has been created.
        if (this.rootFragment != null) {
            ((SessionSetupRootFragment)this.rootFragment).setUserVisibleHint(isVisibleToUser);
        }

    }

    /**
     * The pattern shared by the selection callbacks: store the choice on the root fragment first,
     * then return to it, so the root shows the new value when it reappears.
     */
    @Override
    public void onSportTypeSelected(int sportType) {
        ((SessionSetupRootFragment)this.rootFragment).selectSportType(sportType);
        this.goToRoot();
    }

    @Override
    public void onBasicWorkoutClicked() {
        ((SessionSetupRootFragment)this.rootFragment).selectWorkout(WorkoutType.Type.BasicWorkout, null);
        this.goToRoot();
    }

    @Override
    public void onRouteSelected(RouteViewModel routeViewModel) {
        ((SessionSetupRootFragment)this.rootFragment).selectRoute(routeViewModel);
        this.goToRoot();
    }

    @Override
    public void onIntervalSelected(Workout interval) {
        ((SessionSetupRootFragment)this.rootFragment).selectWorkout(WorkoutType.Type.Interval, interval);
        this.goToRoot();
    }

    @Override
    public void onWorkoutWithGoalClicked() {
        this.setFragment(SessionSetupWorkoutWithGoalFragment.newInstance());
    }

    @Override
    public void onIntervalTrainingClicked() {
        // Interval workouts need the feature to be both available and unlocked; if either is
        // false, the upsell activity opens with source "session_setup" and the interval feature
        // key instead of the list.
        DradatroConfiguration config = (DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration();
        if (config.isIntervalFeatureAvailable() && config.isIntervalFeatureUnlocked()) {
            this.setFragment(IntervalListFragment.newInstance(false));
        } else {
            this.startActivity(ProFeatureManager.getInstance().getProFeatureHelper().createUpsellIntent(this.getActivity(), "session_setup", "interval_workouts", ProFeature.intervalTraining));
        }

    }

    @Override
    public void onTargetPaceClicked() {
        // Same gate as the other workout types: a locked workout feature opens the pace upsell,
        // otherwise the goal list opens filtered to the pace subtype.
        if (!((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isWorkoutFeatureUnlocked()) {
            this.startActivity(ProFeatureManager.getInstance().getProFeatureHelper().createUpsellIntent(this.getActivity(), "session_setup", "pace_workouts", ProFeature.targetPaceWorkout));
        } else {
            this.setFragment(SessionSetupWorkoutWithGoalListFragment.newInstance(WorkoutType.SubType.pace));
        }

    }

    @Override
    public void onTargetSpeedClicked() {
        // Mirrors onTargetPaceClicked but passes the speed subtype and the target-speed upsell
        // key.
        if (!((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isWorkoutFeatureUnlocked()) {
            this.startActivity(ProFeatureManager.getInstance().getProFeatureHelper().createUpsellIntent(this.getActivity(), "session_setup", "target_speed_workout", ProFeature.targetSpeedWorkout));
        } else {
            this.setFragment(SessionSetupWorkoutWithGoalListFragment.newInstance(WorkoutType.SubType.Speed));
        }

    }

    @Override
    public void onTrainingPlanClicked() {
        DradatroAppSettings appSetting = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings();
        com.dradatro.android.common.navigation.CallbackFragment<?> fragment;
        // Exactly one active plan opens that plan's overview directly; any other count, for
        // example 0 or 2, opens the general overview list instead.
        if (appSetting.activeTrainingPlanCount.get() == 1) {
            fragment = TrainingPlanUserOverviewFragment.newInstance(appSetting.activeTrainingPlan.get(), "Session Setup");
        } else {
            fragment = TrainingplanOverviewFragment.newInstance(7);
        }

        this.setFragment(fragment);
    }

    @Override
    public void onGhostRunClicked() {
        if (!((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isGhostRunFeatureUnlocked()) {
            Intent intent = ProFeatureManager.getInstance().getProFeatureHelper().createUpsellIntent(this.getActivity(), "session_setup", "ghostrun_workouts", ProFeature.ghostRun);
            this.startActivity(intent);
        } else {
            this.setFragment(SessionSetupGhostRunFragment.newInstance());
        }

    }

    @Override
    public void showSportTypeSetup() {
        this.setFragment(SportTypeListFragment.newInstance(2, true));
    }

    @Override
    public void showWorkoutSetup() {
        // The behaviour is recorded before the sub-screen is pushed, so it is logged even if
        // navigation later changes.
        BehaviourReporter.recordBehaviour(117440547L, this.getActivity());
        this.setFragment(SessionSetupWorkoutFragment.newInstance());
    }

    @Override
    public void showMusicSetup() {
        this.setFragment(SessionSetupMusicFragment.newInstance());
    }

    @Override
    public void showRoutesSetup() {
        // Unlocked routes open as a child screen; locked routes leave this container's stack
        // untouched and start the upsell activity.
        if (((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isRoutesFeatureUnlocked()) {
            this.setFragment(SessionSetupRoutesFragment.newInstance());
        } else {
            Intent intent = ProFeatureManager.getInstance().getProFeatureHelper().createUpsellIntent(this.getActivity(), "session_setup", "routes", ProFeature.routes);
            this.startActivity(intent);
        }

    }

    @Override
    public void showHeartRateSetup() {
        BehaviourReporter.recordBehaviour(117440548L, this.getActivity());
        // Heart-rate settings open in a separate SettingsActivity rather than as a child fragment,
        // so they never appear on this container's back stack.
        this.startActivity(SettingsActivity.createIntent(this.getActivity(), HeartRatePreferenceFragment.class));
    }

    @Override
    public void showCadenceSetup() {
        BehaviourReporter.recordBehaviour(117441064L, this.getActivity());
        this.startActivity(SettingsActivity.createIntent(this.getActivity(), CadencePreferenceFragment.class));
    }

    @Override
    public void onSelectTrainingplanClicked(Workout activity, double trainingPlanId, int weekNumber, int dayNumber) {
        // Unlike the other selections, this one writes the training-plan fields straight into the
        // current session view model, then calls notifyWorkoutChanged so the root re-reads them;
        // the plan id, week and day go into the three generic subtype data slots.
        DradatroViewModel.getInstance().getCurrentSessionViewModel().setTrainingPlanActivity(activity);
        DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.set(1);
        DradatroViewModel.getInstance().getCurrentSessionViewModel().workoutType.set(WorkoutType.Type.TrainingPlan);
        DradatroViewModel.getInstance().getCurrentSessionViewModel().workoutSubTypeData1.set(trainingPlanId);
        DradatroViewModel.getInstance().getCurrentSessionViewModel().workoutSubTypeData2.set(weekNumber);
        DradatroViewModel.getInstance().getCurrentSessionViewModel().workoutSubTypeData3.set(dayNumber);
        DradatroViewModel.getInstance().getCurrentSessionViewModel().workoutName.set(activity.name);
        ((SessionSetupRootFragment)this.rootFragment).notifyWorkoutChanged();
        this.goToRoot();
    }

    @Override
    public void onWorkoutGoalSubTypeClicked(WorkoutType.SubType subType) {
        // When the workout feature is locked, only the distanceTime and calories subtypes are
        // redirected to an upsell and return early; every other subtype, and every subtype once
        // unlocked, reaches the goal list below.
        if (!((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isWorkoutFeatureUnlocked()) {
            Intent intent;
            if (subType == WorkoutType.SubType.distanceTime) {
                intent = ProFeatureManager.getInstance().getProFeatureHelper().createUpsellIntent(this.getActivity(), "session_setup", "distance_duration_goals", ProFeature.distanceDurationGoals);
                this.startActivity(intent);
                return;
            }

            if (subType == WorkoutType.SubType.calories) {
                intent = ProFeatureManager.getInstance().getProFeatureHelper().createUpsellIntent(this.getActivity(), "session_setup", "calorie_workouts", ProFeature.calorieWorkouts);
                this.startActivity(intent);
                return;
            }
        }

        this.setFragment(SessionSetupWorkoutWithGoalListFragment.newInstance(subType));
    }

    @Override
    public void onWorkoutSelected(WorkoutType.Type workoutType, WorkoutType.SubType subType, String workoutName, double workoutSubTypeData1, int workoutSubTypeData2, int workoutSubTypeData3) {
        ((SessionSetupRootFragment)this.rootFragment).selectWorkoutSubType(workoutType, subType, workoutName, workoutSubTypeData1, workoutSubTypeData2, workoutSubTypeData3);
        this.goToRoot();
    }

    @Override
    public void onTrainingDayClicked(int dayId) {
        this.setFragment(TrainingPlanDayFragment.newInstance(dayId));
    }

    /**
     * Required by PageChangeListener; page changes need no action in this container.
     */
    @Override
    public void onPageSelected() {
    }

    @Override
    public void onPageOffsetChanged(int offset, float offsetPercentage) {
    }

    @Override
    public void onTrainingplanClicked(int id, String trainingplanName) {
        this.setFragment(TrainingPlanUserOverviewFragment.newInstance(id, "Session Setup"));
    }

    @Override
    public void onTrainingplanCategoryClicked(int category) {
        this.setFragment(TrainingPlanShopOverviewFragment.newInstance(category));
    }

    /**
     * Re-runs the active-plan check from onTrainingPlanClicked, so with one active plan the user
     * lands on that plan's overview.
     */
    @Override
    public void onPurchaseVerifiedAndSynced(int refId) {
        // the bought plan is now among the user's plans
        this.onTrainingPlanClicked();
    }

    /**
     * Does nothing until the root fragment exists; otherwise it marks the root's hint as shown.
     */
    public void refreshRootFragment(boolean userGoal) {
        if (this.rootFragment != null) {
            ((SessionSetupRootFragment)this.rootFragment).setHintShown(true);
        }

    }

    @Override
    public void openSession(long sessionId) {
        // The session id is narrowed to int before it is stored, so only ids within int range
        // survive unchanged; the root is then told the workout changed before navigation returns
        // to it.
        DradatroUtils.setGhostRunSession(this.getActivity(), (int)sessionId);
        ((SessionSetupRootFragment)this.rootFragment).notifyWorkoutChanged();
        this.goToRoot();
    }

    @Override
    public void openStoryRunSelection() {
        // Tablets get the single-column variant of the story-run overview, phones the default one.
        if (DradatroUtils.isTablet(this.getActivity())) {
            this.setFragment(StoryRunningOverviewFragment.newInstanceWithColumns(1));
        } else {
            this.setFragment(StoryRunningOverviewFragment.newInstance());
        }

    }

    @Override
    public void openPlaylistSelection() {
        ExternalChoosePlaylistFragment fragment;
        // The playlist chooser is only offered when the external music package is installed;
        // otherwise a dialog points the user to it.
        if (PackageUtil.isPackageInstalled(this.getActivity(), "com.dradatro.android.music")) {
            fragment = ExternalChoosePlaylistFragment.newInstance();
            fragment.setSelectionListener(new ExternalChoosePlaylistFragment.PlaylistSelectionListener() {
                @Override
                public void onPlaylistSelected(String playlistName, long id) {
                    // The chooser is popped first, then the playlist id, name and artwork URI
                    // (looked up from the same id) are stored in the general settings, and
                    // storyRunId is reset to 0 so a playlist and a story run are not both set.
                    SessionSetupContainerFragment.this.popBackStack();
                    DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().playlistId.set(id);
                    DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().playlistName.set(playlistName);
                    DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().playlistArtworkUri.set(AlbumArt.getAlbumArtUriForSong(SessionSetupContainerFragment.this.getActivity(), id));
                    DradatroViewModel.getInstance().getCurrentSessionViewModel().storyRunId.set(0);
                    EventBus.getDefault().post(new OpenSessionScreenEvent(true, 6));
                    // setPackage makes this service intent explicit, which Android requires for
                    // startService; the extras carry the action code and the chosen playlist id to
                    // the music app.
                    Intent i = new Intent("com.dradatro.musicplayer.control");
                    i.setPackage("com.dradatro.android.music");
                    i.putExtra("action", 20);
                    i.putExtra("playlist.id", id);
                    SessionSetupContainerFragment.this.getActivity().startService(i);
                }

                @Override
                public void onDefaultSelected() {
                    SessionSetupContainerFragment.this.popBackStack();
                    // Choosing the default clears all three playlist settings to null rather than
                    // leaving a stale name or artwork behind.
                    DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().playlistId.set(null);
                    DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().playlistName.set(null);
                    DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().playlistArtworkUri.set(null);
                }
            });
            this.setFragment(fragment);
        } else {
            // The positive button opens the music app's store page; the cancel listener does
            // nothing of its own, and the dialog is shown through the child fragment manager under
            // the tag "installDialog".
            AlertDialogFragment.newInstance(this.getString(R.string.dradatro_music), this.getString(R.string.free), this.getString(R.string.download), this.getString(R.string.cancel), this.getString(R.string.music_control_get_dradatro_music), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PowerSongHelper.openMusicPlayerInStore((Context) SessionSetupContainerFragment.this.getActivity());
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show(this.getChildFragmentManager(), "installDialog");
        }

    }
}
