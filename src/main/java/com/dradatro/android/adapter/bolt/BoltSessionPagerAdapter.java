/*
 * Decides which pages a session screen's view pager shows, and builds the fragment and tab icon
 * for each page. initTabs works out every page's position from the session state, workout type,
 * app type, device size and orientation, and sport type, then sets the page count to the highest
 * position plus one. getItem and getPageIconResId match a position against those fields in a fixed
 * order; positions that match no field, such as the map's, get a transparent or indoor fragment.
 * refresh reruns initTabs, and because getItemPosition reports every item as gone, all page
 * fragments are rebuilt. The nested placeholder fragment later swaps itself for the music
 * controls.
 */
package com.dradatro.android.adapter.bolt;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.ui.view.PagerSlidingTabStrip;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.fragments.bolt.IndoorPagerFragment;
import com.dradatro.android.fragments.bolt.MusicControlFragment;
import com.dradatro.android.fragments.bolt.MusicControlFragmentKitKat;
import com.dradatro.android.fragments.bolt.SessionPaceTableFragment;
import com.dradatro.android.fragments.bolt.SessionQuickTogglesFragment;
import com.dradatro.android.fragments.bolt.SessionWorkoutDistanceDurationFragment;
import com.dradatro.android.fragments.bolt.SessionWorkoutGhostRunFragment;
import com.dradatro.android.fragments.bolt.SessionWorkoutGoalFragment;
import com.dradatro.android.fragments.bolt.SessionWorkoutIntervalFragment;
import com.dradatro.android.fragments.bolt.SessionWorkoutTargetPaceFragment;
import com.dradatro.android.fragments.bolt.SessionWorkoutTargetSpeedFragment;
import com.dradatro.android.fragments.bolt.SessionWorkoutTrainingplanFragment;
import com.dradatro.android.fragments.bolt.StoryRunningControlFragment;
import com.dradatro.android.fragments.bolt.TransparentFragment;
import com.dradatro.android.fragments.bolt.WeatherPagerFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * An adapter for the view pager.<br>
 * This adapter will show the following pages (the public index fields hold the position of each page,
 * -1 if the page is hidden).
 * <ol>
 * <li>music control or story running control</li>
 * <li>map</li>
 * <li>pace table</li>
 * <li>workout</li>
 * <li>quick-toggles</li>
 * <li>weather</li>
 * </ol>
 */
public final class BoltSessionPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.TabIconProvider {
    private final String logTag = "BoltSessionPagerAdapter";
    /**
     * Page positions read by getItem and getPageIconResId, and rewritten on every initTabs call. A
     * hidden page has a negative value, which matches no position.
     */
    public int weatherTabIndex;
    public int mapTabIndex;
    public int workoutTabIndex;
    public int paceTableTabIndex;
    public int quickTogglesTabIndex;
    public int firstTabIndex;
    /**
     * The total number of pages.
     */
    private int pageCount;

    private final Context context;
    /**
     * Set in initTabs; when true, the first page is the story running control instead of the music
     * control.
     */
    private boolean isStoryRunningSession = false;
    /**
     * Only the first music placeholder this adapter creates gets the delayed swap. initTabs does
     * not reset this flag, so placeholders rebuilt after refresh swap at once.
     */
    private boolean showFirstMusicTab = true;
    /**
     * Fetched once at construction; initTabs and the workout page read the session state from it
     * each time they run.
     */
    private final CurrentSessionViewModel sessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
    /**
     * The last primary item that was a story running fragment; see setPrimaryItem.
     */
    private StoryRunningControlFragment currentStoryFragment;

    public BoltSessionPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;

        // Positions must be set before the pager first calls getCount or getItem.
        initTabs();
    }

    /**
     * Example: a running interval session in app type 1 on a phone gives first 0, map 1, pace
     * table 2, workout 3, quick toggles 4, weather 5 and six pages. On a large tablet the map is
     * hidden and the rest shift down to 1..4, giving five pages.
     */
    private void initTabs() {
        firstTabIndex = 0;
        mapTabIndex = 1;

        // This weather position does not last. Both branches below set it again, after the pages
        // that come before it.
        weatherTabIndex = tabIndexForAppType(2);

        // The next free position after the map. Each visible page takes it and advances it, so
        // later pages close up when one is hidden.
        int tabsRightOfMap = 2;

        // The pace table and quick toggles exist only while a session runs. The workout page
        // appears in both branches unless the workout is basic or indoor.
        if (sessionViewModel.isSessionRunning()) {
            paceTableTabIndex = tabsRightOfMap++;
            if (sessionViewModel.workoutType.get() == WorkoutType.Type.BasicWorkout || sessionViewModel.workoutType.get() == WorkoutType.Type.Indoor) {
                workoutTabIndex = -1;
            } else {
                workoutTabIndex = tabsRightOfMap++;
            }
            quickTogglesTabIndex = tabsRightOfMap++;
            weatherTabIndex = tabIndexForAppType(tabsRightOfMap);
        } else {
            // Example when not running with a goal workout: first 0, map 1, workout 2, and weather
            // 3 if the app type shows it, so four pages.
            paceTableTabIndex = -1;
            if (sessionViewModel.workoutType.get() == WorkoutType.Type.BasicWorkout || sessionViewModel.workoutType.get() == WorkoutType.Type.Indoor) {
                workoutTabIndex = -1;
            } else {
                workoutTabIndex = tabsRightOfMap++;
            }
            quickTogglesTabIndex = -1;
            weatherTabIndex = tabIndexForAppType(tabsRightOfMap);
        }

        // A story run that has already finished falls back to the music page.
        isStoryRunningSession = sessionViewModel.isStoryRunningSession() && !sessionViewModel.storyRunAlreadyFinished.get();

        //hide map fragment on tablets
        boolean isBigTablet = DradatroUtils.isLargeTablet(context);
        // A small tablet counts only in landscape; in portrait the map stays.
        boolean isSmallTablet = DradatroUtils.isSmallTablet(context) && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Hiding the map moves every later page down by one. An index already hidden goes from -1
        // to -2, which still matches no position and does not raise the page count.
        if (isBigTablet || isSmallTablet) {
            mapTabIndex = -1;
            paceTableTabIndex--;
            workoutTabIndex--;
            quickTogglesTabIndex--;
            weatherTabIndex--;
        }

        // hide pace table for excluded sport types
        if (paceTableTabIndex >= 0 && SportTypes.isExcluded(DradatroViewModel.getInstance()
                .getCurrentSessionViewModel().sportType.get())) {
            paceTableTabIndex = -1;
            workoutTabIndex--;
            quickTogglesTabIndex--;
            weatherTabIndex--;
        }
        // Example: not running, basic workout, app type outside 1 and 2, on a large tablet gives
        // max(0, -1, -2, -2, -2, -2) + 1 = 1 page.
        pageCount = Math.max(firstTabIndex, Math.max(mapTabIndex, Math.max(paceTableTabIndex, Math.max(workoutTabIndex, Math.max(quickTogglesTabIndex, weatherTabIndex))))) + 1;
    }

    /**
     * Refreshes the tabs which will be shown in this {@link PagerAdapter}. A {@link #notifyDataSetChanged()} is
     * called.
     */
    public final void refresh() {
        // Order matters: positions must be recomputed before the change notice makes the pager ask
        // for the count and items again.
        initTabs();
        notifyDataSetChanged();
    }

    /**
     * The number of pages that are available via this {@link PagerAdapter}.
     *
     * @return the number of pages managed by this {@link PagerAdapter}.
     */
    @Override
    public final int getCount() {
        return pageCount;
    }

    /**
     * Stops any running forward or rewind seek of the story running controls when the primary item changes.
     */
    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        // cast error ignored because every other fragment is not a StoryRunningControlFragment
        // so we can safely ignore the error
        super.setPrimaryItem(container, position, object);
        // When the new primary item is another kind of fragment, the cast fails and the field
        // keeps the last story fragment. Its seeks are therefore stopped as the user pages away
        // from it. A null item clears the field.
        try {
            this.currentStoryFragment = (StoryRunningControlFragment) object;
        } catch (Exception e) {
            // ignore
        }
        if (currentStoryFragment != null && currentStoryFragment.getForwardSeek() != null)
            currentStoryFragment.getForwardSeek().stopSeek();
        if (currentStoryFragment != null && currentStoryFragment.getRewindSeek() != null)
            currentStoryFragment.getRewindSeek().stopSeek();
    }

    /**
     * Creates the fragment for a certain position.
     */
    @Override
    public final Fragment getItem(int position) {
        Fragment fragment;
        WorkoutType.Type workoutType;
        WorkoutType.SubType subType;

        // The story check must come before the plain first-page check, because both test the same
        // position.
        if ((position == firstTabIndex) && isStoryRunningSession) {
            //show StoryRunning fragment
            fragment = StoryRunningControlFragment.newInstance();
        } else if (position == firstTabIndex) {
            //show Music fragment
            if (DradatroUtils.showMusicControlDirectly(context)) {
                // showMusicControlDirectly chooses between the real controls now and a placeholder
                // that swaps them in itself.
                fragment = createMusicControlFragment();
            } else {
                // show dummy fragment which opens the music control fragment (delayed for the first instance)
                fragment = MusicControlDummyFragment.newInstance(showFirstMusicTab);
                // The flag is used up here, so every later placeholder gets false and swaps
                // without delay.
                showFirstMusicTab = false;
            }
        } else if (position == paceTableTabIndex) {
            //show Pace-Table fragment
            fragment = SessionPaceTableFragment.newInstance();
        } else if (position == workoutTabIndex) {
            //show Workout fragment
            workoutType = sessionViewModel.workoutType.get();
            // Workout type and subtype are read when the page is created, so a change needs
            // refresh to rebuild this page.
            subType = sessionViewModel.workoutSubType.get();

            switch (workoutType) {
                case TrainingPlan:
                    fragment = SessionWorkoutTrainingplanFragment.newInstance();
                    break;
                case Interval:
                    fragment = SessionWorkoutIntervalFragment.newInstance();
                    break;
                case WorkoutWithGoal:
                    // Time, distance and calorie goals share one goal fragment; an unlisted goal
                    // subtype falls back to the interval fragment.
                    switch (subType) {
                        case pace:
                            fragment = SessionWorkoutTargetPaceFragment.newInstance();
                            break;

                        case Speed:
                            fragment = SessionWorkoutTargetSpeedFragment.newInstance();
                            break;

                        case time:
                        case distance:
                        case calories:
                            fragment = SessionWorkoutGoalFragment.newInstance();
                            break;

                        case distanceTime:
                            fragment = SessionWorkoutDistanceDurationFragment.newInstance();
                            break;

                        case GhostRun:
                            fragment = SessionWorkoutGhostRunFragment.newInstance();
                            break;
                        default:
                            fragment = SessionWorkoutIntervalFragment.newInstance();
                            break;
                    }
                    break;
                default:
                    fragment = null;
                    break;
            }
        } else if (position == quickTogglesTabIndex) {
            //show Quick-Toggles fragment
            fragment = SessionQuickTogglesFragment.newInstance();
        } else if (position == weatherTabIndex) {
            //show weather fragment
            fragment = WeatherPagerFragment.newInstance();
        } else if (SportTypes.isExcluded(DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get())) {
            // Reached for positions no index claims, which includes the map's position. Excluded
            // sport types get the indoor page there instead of the see-through one.
            fragment = IndoorPagerFragment.newInstance();
        } else {
            //show transparent fragment
            fragment = TransparentFragment.newInstance();
        }

        return fragment;
    }


    /**
     * Picks the music control for the platform: the older fragment below KitKat, the KitKat one
     * from then on. Used by both getItem and the placeholder fragment.
     */
    public final static BaseFragment createMusicControlFragment() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return MusicControlFragment.newInstance();
        } else {
            return MusicControlFragmentKitKat.newInstance();
        }
    }

    /**
     * Tabs are drawn from icons, so every page has an empty title.
     */
    @Override
    public final CharSequence getPageTitle(int position) {
        return "";
    }

    /**
     * Checks positions in the same order as getItem so that each tab's icon matches its page. The
     * map position, which getItem fills with the indoor page for excluded sport types, shows a
     * note icon in that case.
     */
    @Override
    public final int getPageIconResId(int position) {
        int res;

        if ((position == firstTabIndex) && isStoryRunningSession) { //show StoryRunning fragment
            res = R.drawable.ic_tab_storyrunning;
        } else if (position == firstTabIndex) {
            res = R.drawable.ic_tab_music;
        } else if (position == mapTabIndex) {
            if (SportTypes.isExcluded(DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get())) {
                res = R.drawable.ic_pencil_note;
            } else {
                res = R.drawable.ic_tab_map;
            }
        } else if (position == paceTableTabIndex) {
            res = R.drawable.ic_tab_pace_table;
        } else if (position == workoutTabIndex) {
            WorkoutType.Type workoutType = sessionViewModel.workoutType.get();

            switch (workoutType) {
                case TrainingPlan:
                    res = R.drawable.ic_tab_workout_training_plan;
                    break;

                case Interval:
                    res = R.drawable.ic_tab_workout_interval_training;
                    break;

                case WorkoutWithGoal:
                    // Ghost runs get their own icon; all other goal subtypes share the goal icon.
                    WorkoutType.SubType subType = sessionViewModel.workoutSubType.get();
                    if (subType == WorkoutType.SubType.GhostRun) {
                        res = R.drawable.ic_muscle;
                    } else {
                        res = R.drawable.ic_tab_workout_goal;
                    }
                    break;

                default:
                    res = R.drawable.ic_dradatro_icon;
                    break;
            }
        } else if (position == quickTogglesTabIndex) {
            res = R.drawable.ic_tab_tiles_large;
        } else if (position == weatherTabIndex) {
            res = R.drawable.ic_sun;
        } else {
            //transparent fragment
            res = R.drawable.ic_dradatro_icon;
        }

        return res;
    }

    /**
     * Colors for the tab strip's icons, looked up from resources on each call.
     */
    @Override
    public final int getUnselectedIconColor() {
        return context.getResources().getColor(R.color.dashboard_tile_label);
    }

    @Override
    public final int getSelectedIconColor() {
        return context.getResources().getColor(R.color.primary_light);
    }

    // the given index is only used for app types 2 and 1, otherwise the tab is hidden
    private static int tabIndexForAppType(int index) {
        // The app type is read from the project configuration on each call, so every initTabs run
        // sees the current value.
        DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();

        if (configuration.getAppType() == 2 ||
                configuration.getAppType() == 1) {
            return index;
        } else {
            return -1;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // replaces the notifyDataSetChanged() behaviour,
        // every fragment will be recreated when notifyDataSetChanged() is called
        return POSITION_NONE;
    }

    /**
     * Placeholder page for the music controls. It inflates a layout, then replaces the content of
     * its root container with the real music control fragment: after a delay of 1234 ms for the
     * first instance, at once otherwise.
     */
    public static final class MusicControlDummyFragment extends Fragment {

        /**
         * Kept so that the delayed swap can be posted on it.
         */
        private View rootView;
        /**
         * Created once per placeholder and reused on later attempts.
         */
        private BaseFragment musicFragment;
        private boolean firstInstance;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The flag comes from the arguments bundle set in newInstance, which the framework
            // keeps when it recreates the fragment.
            firstInstance = getArguments().getBoolean("first_instance");
        }

        /**
         * Stores the flag in the arguments rather than a field, so a recreated fragment still sees
         * it.
         */
        public static MusicControlDummyFragment newInstance(boolean firstInstance) {
            Bundle args = new Bundle();
            args.putBoolean("first_instance", firstInstance);
            MusicControlDummyFragment fragment = new MusicControlDummyFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // rootView is assigned before showMusicFragment runs because the delayed branch posts
            // on it.
            rootView = inflater.inflate(R.layout.fragment_music_control_dummy, container, false);
            showMusicFragment();
            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Tries again on each resume; the visibility check makes this do nothing while the
            // music controls already show.
            showMusicFragment();
        }

        private void showMusicFragment() {
            if (musicFragment == null) {
                musicFragment = BoltSessionPagerAdapter.createMusicControlFragment();
            }
            if (!musicFragment.isVisible()) {
                if (firstInstance) {
                    // The runnable checks the state again when it fires, because during the delay
                    // the controls may have appeared or the activity may be closing.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //check if music fragment is already visible
                            if (musicFragment.isVisible()) {
                                return;
                            }

                            //check if activity exists and is not finishing
                            if (MusicControlDummyFragment.this.getActivity() != null && !MusicControlDummyFragment.this.getActivity().isFinishing()) {
                                replaceWithMusicFragment();
                            }
                        }
                    }, 1234);
                } else {
                    replaceWithMusicFragment();
                }
            }
        }

        private void replaceWithMusicFragment() {
            // commitAllowingStateLoss lets the swap go through even if it runs after the activity
            // saved its state, which the delayed path can do. The swap is then not kept in the
            // saved state.
            getFragmentManager().beginTransaction().replace(R.id.fragment_music_control_dummy_root, musicFragment).commitAllowingStateLoss();
        }
    }
}
