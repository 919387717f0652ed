/*
 * Walks the setup flow on the session screen. It swipes the pager to its first page, opens the
 * sport type list from the setup root and picks sport type 3. It then goes through the workout
 * types and goal types to the list of distance goals and picks the first. Each step clicks a view
 * and idles, then finds the now resumed fragment in the control fragment's child manager. At the
 * end the shared CurrentSessionViewModel must hold the chosen sport type and goal, and the root
 * must be shown again. Along the way the workout and goal type screens are checked for visible
 * texts that are empty.
 */
package com.dradatro.android.session;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.findResumed;
import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.AppTestHost.openDrawerItem;
import static com.dradatro.android.AppTestHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.adapter.bolt.SportTypeAdapter;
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
import org.robolectric.RobolectricTestRunner;

/**
 * The setup job: on the session screen the user swipes to the setup, picks a sport type from the
 * list and one of the distance goals (through the labelled workout and goal types), and the
 * session is set up with them.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionSetupTest {

    /** Every shown text of the screen has a label. */
    private static void assertLabelled(View view) {
        // Only shown TextViews must have text; hidden ones may be empty. The loop below recurses
        // into every child of a ViewGroup.
        if (view instanceof TextView && view.isShown()) {
            assertTrue(((TextView) view).getText().length() > 0);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertLabelled(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Returns the first adapter position whose row is a SportTypeItem of this sport type, or -1.
     * Rows of any other kind are skipped by the instanceof check.
     */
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
        user().id.set(42L);
        bindTrackingService();
        NavigatorActivity navigator = openDrawerItem(101);
        // Each idle lets the fragment transactions and views of the previous step settle before
        // the next lookup.
        idleFor(1500);
        SessionControlFragment control = findResumed(navigator.getSupportFragmentManager(), SessionControlFragment.class);
        ((ViewPager) control.getView().findViewById(R.id.fragment_session_control_pager)).setCurrentItem(0, false);
        idleFor(1500);

        SessionSetupRootFragment root = findResumed(control.getChildFragmentManager(), SessionSetupRootFragment.class);
        assertNotNull(root);
        root.getView().findViewById(R.id.fragment_session_setup_root_sport_type).performClick();
        idleFor(1500);
        SportTypeListFragment sportTypes = findResumed(control.getChildFragmentManager(), SportTypeListFragment.class);
        ListView list = (ListView) sportTypes.getView().findViewById(R.id.fragment_sport_type_list_list);
        int position = positionOf(list, 3);
        // Passing getChildAt(position) assumes the row is among the visible children from the top,
        // with the list unscrolled.
        list.performItemClick(list.getChildAt(position), position, position);
        idleFor(1500);
        CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        assertEquals(3, session.sportType.get().intValue());

        // Looked up again after the list closes, so the click goes to whichever root is resumed
        // now.
        root = findResumed(control.getChildFragmentManager(), SessionSetupRootFragment.class);
        root.getView().findViewById(R.id.fragment_session_setup_root_workout_type).performClick();
        idleFor(1500);
        View workouts = findResumed(control.getChildFragmentManager(), SessionSetupWorkoutFragment.class).getView();
        // Visible texts of the workout type screen must not be empty.
        assertLabelled(workouts);
        workouts.findViewById(R.id.fragment_session_setup_workout_ll_workout_with_goal).performClick();
        idleFor(1500);
        View goalTypes = findResumed(control.getChildFragmentManager(), SessionSetupWorkoutWithGoalFragment.class).getView();
        assertLabelled(goalTypes);
        goalTypes.findViewById(R.id.fragment_session_setup_workout_with_goal_distance).performClick();
        idleFor(1500);
        ListView goals = (ListView) findResumed(control.getChildFragmentManager(), SessionSetupWorkoutWithGoalListFragment.class).getView()
                .findViewById(R.id.fragment_session_setup_workout_with_goal_list);
        // the distance goals that come with the app
        assertTrue(goals.getAdapter().getCount() > 0);
        // Read before the click so its target can be compared with what the session receives.
        WorkoutType picked = (WorkoutType) goals.getAdapter().getItem(0);
        goals.performItemClick(goals.getChildAt(0), 0, 0);
        idleFor(1500);

        assertEquals(WorkoutType.Type.WorkoutWithGoal, session.workoutType.get());
        assertEquals(WorkoutType.SubType.distance, session.workoutSubType.get());
        // The view model's target must equal the picked goal's within 0.1.
        assertEquals(picked.getSubTypeData1(), session.workoutSubTypeData1.get(), 0.1);
        // back at the setup's root
        assertNotNull(findResumed(control.getChildFragmentManager(), SessionSetupRootFragment.class));
    }
}
