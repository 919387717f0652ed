package com.dradatro.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.adapter.bolt.SportTypeAdapter;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.fragments.bolt.SessionControlFragment;
import com.dradatro.android.fragments.bolt.SportTypeListFragment;
import com.dradatro.android.fragments.sessionsetup.SessionSetupRootFragment;
import com.dradatro.android.fragments.sessionsetup.SessionSetupWorkoutFragment;
import com.dradatro.android.fragments.sessionsetup.SessionSetupWorkoutWithGoalFragment;
import com.dradatro.android.fragments.sessionsetup.SessionSetupWorkoutWithGoalListFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The setup job: on the session screen the user swipes to the setup, picks a sport type from the
 * list and one of the distance goals, and the session is set up with them.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionSetupTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        if (manager.getFragments() == null) {
            return null;
        }
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
            if (fragment != null && fragment.isAdded()) {
                T child = find(fragment.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    private static int positionOf(ListView list, int sportType) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof SportTypeAdapter.SportTypeItem && ((SportTypeAdapter.SportTypeItem) row).getSportType() == sportType) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void pickSportTypeAndDistanceGoal() {
        Application app = RuntimeEnvironment.getApplication();
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.set(42L);
        NavigatorActivity navigator = Robolectric.buildActivity(NavigatorActivity.class, NavigatorActivity.createIntent(app, 101)).setup().get();
        idle();
        SessionControlFragment control = find(navigator.getSupportFragmentManager(), SessionControlFragment.class);
        ((ViewPager) control.getView().findViewById(R.id.fragment_session_control_pager)).setCurrentItem(0, false);
        idle();

        SessionSetupRootFragment root = find(control.getChildFragmentManager(), SessionSetupRootFragment.class);
        assertNotNull(root);
        root.getView().findViewById(R.id.fragment_session_setup_root_sport_type).performClick();
        idle();
        SportTypeListFragment sportTypes = find(control.getChildFragmentManager(), SportTypeListFragment.class);
        ListView list = (ListView) sportTypes.getView().findViewById(R.id.fragment_sport_type_list_list);
        int position = positionOf(list, 3);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
        CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        assertEquals(3, session.sportType.get().intValue());

        root = find(control.getChildFragmentManager(), SessionSetupRootFragment.class);
        root.getView().findViewById(R.id.fragment_session_setup_root_workout_type).performClick();
        idle();
        find(control.getChildFragmentManager(), SessionSetupWorkoutFragment.class).getView()
                .findViewById(R.id.fragment_session_setup_workout_ll_workout_with_goal).performClick();
        idle();
        find(control.getChildFragmentManager(), SessionSetupWorkoutWithGoalFragment.class).getView()
                .findViewById(R.id.fragment_session_setup_workout_with_goal_distance).performClick();
        idle();
        ListView goals = (ListView) find(control.getChildFragmentManager(), SessionSetupWorkoutWithGoalListFragment.class).getView()
                .findViewById(R.id.fragment_session_setup_workout_with_goal_list);
        // the distance goals that come with the app
        assertTrue(goals.getAdapter().getCount() > 0);
        WorkoutType picked = (WorkoutType) goals.getAdapter().getItem(0);
        goals.performItemClick(goals.getChildAt(0), 0, 0);
        idle();

        assertEquals(WorkoutType.Type.WorkoutWithGoal, session.workoutType.get());
        assertEquals(WorkoutType.SubType.distance, session.workoutSubType.get());
        assertEquals(picked.getSubTypeData1(), session.workoutSubTypeData1.get(), 0.1);
        // back at the setup's root
        assertNotNull(find(control.getChildFragmentManager(), SessionSetupRootFragment.class));
    }
}
