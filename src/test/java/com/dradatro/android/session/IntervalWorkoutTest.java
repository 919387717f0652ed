/*
 * Robolectric test that goes from the session screen's setup pages to the interval list, writes a
 * workout of two intervals in IntervalDetailActivity, checks that the training plan provider holds
 * it, picks it and starts a session. The steps follow the screens in order: setup root, workout
 * type, interval list, editor, then back to the list. After the pick, the current session view
 * model holds the workout. A StartSessionEvent fired through EventManager then leads to a sticky
 * IntervalProgressChangedEvent on the EventBus, which the test reads before it stops the session.
 */
package com.dradatro.android.session;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.findResumed;
import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.AppTestHost.openDrawerItem;
import static com.dradatro.android.AppTestHost.user;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.dradatro.android.activities.IntervalDetailActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanFacade;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.bolt.IntervalProgressChangedEvent;
import com.dradatro.android.fragments.bolt.IntervalListFragment;
import com.dradatro.android.fragments.bolt.SessionControlFragment;
import com.dradatro.android.fragments.sessionsetup.SessionSetupRootFragment;
import com.dradatro.android.fragments.sessionsetup.SessionSetupWorkoutFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.events.system.StopSessionEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

/**
 * Intervals: in the setup the user writes an interval workout of two intervals (new workout in
 * the interval list, the interval editor), picks it, and the started session tracks its first
 * interval.
 */
@RunWith(RobolectricTestRunner.class)
public class IntervalWorkoutTest {

    @Test
    public void writeAnIntervalWorkoutPickItAndStartIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        user().id.set(42L);
        // interval workouts, as a redeemed promotion unlocks them
        PromotionHelper.getInstance(app).addPromoFeatures(Collections.singletonMap("workouts", -1L), -1L, null, null);
        // Bound before the drawer opens; its controller is kept so the service can be destroyed at
        // the end.
        ServiceController<DradatroService> service = bindTrackingService();
        NavigatorActivity navigator = openDrawerItem(101);
        idleFor(1000);
        SessionControlFragment control = findResumed(navigator.getSupportFragmentManager(), SessionControlFragment.class);
        ((ViewPager) control.getView().findViewById(R.id.fragment_session_control_pager)).setCurrentItem(0, false);
        idleFor(1000);
        // Every click on the way to the list is followed by idleFor(1000) before the next fragment
        // is looked up with findResumed.
        findResumed(control.getChildFragmentManager(), SessionSetupRootFragment.class).getView()
                .findViewById(R.id.fragment_session_setup_root_workout_type).performClick();
        idleFor(1000);
        findResumed(control.getChildFragmentManager(), SessionSetupWorkoutFragment.class).getView()
                .findViewById(R.id.fragment_session_setup_workout_ll_interval).performClick();
        idleFor(1000);
        IntervalListFragment list = findResumed(control.getChildFragmentManager(), IntervalListFragment.class);
        assertNotNull(list);

        // a new workout: the editor opens with one interval; add a second, name it, save
        list.getView().findViewById(R.id.fragment_interval_list_floating_action_button).performClick();
        // Robolectric records the activity started for a result instead of launching it, so the
        // test checks the intent's target and builds the editor itself from that intent.
        Intent edit = shadowOf(navigator).getNextStartedActivityForResult().intent;
        assertEquals(IntervalDetailActivity.class.getName(), edit.getComponent().getClassName());
        // setup() takes the editor through creation, start and resume, so its views can be
        // clicked.
        Activity editor = Robolectric.buildActivity(IntervalDetailActivity.class, edit).setup().get();
        idleFor(1000);
        // The editor opens with one interval and add makes it two; the progress event later
        // confirms the count.
        editor.findViewById(R.id.fragment_interval_detail_add).performClick();
        ((EditText) editor.findViewById(R.id.fragment_interval_detail_name)).setText("Hill repeats");
        editor.findViewById(R.id.fragment_interval_detail_save).performClick();
        // Saving must finish the editor with RESULT_OK, the result the list's screen receives.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Queries the provider by name: exactly one row means the save stored the workout once;
        // the cursor is closed right after.
        android.database.Cursor stored = app.getContentResolver().query(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_WORKOUT,
                null, "name = ?", new String[]{"Hill repeats"}, null);
        assertEquals(1, stored.getCount());
        stored.close();

        ListView workouts = (ListView) list.getView().findViewById(R.id.fragment_interval_list_list);
        // the provider's change notice, which the host's resolver does not hand on to the list's cursor
        list.getLoaderManager().getLoader(1).onContentChanged();
        // After the forced reload the list must fill, and it must hold exactly the one new
        // workout.
        waitFor(() -> workouts.getAdapter().getCount() != 0, 1000);
        assertEquals(1, workouts.getAdapter().getCount());
        // performItemClick on position 0 with a freshly made row view picks the workout as a tap
        // would.
        workouts.performItemClick(workouts.getAdapter().getView(0, null, workouts), 0, 0);
        idleFor(1000);
        CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        // The pick must set both the workout type to Interval and the workout itself.
        assertEquals(WorkoutType.Type.Interval, session.workoutType.get());
        assertEquals("Hill repeats", session.workout.get().name);

        // The start event carries false and the session's sport type as an int.
        EventManager.getInstance().fire(new StartSessionEvent(false, session.sportType.get().intValue()));
        // The progress event is sticky, so it can still be read after it was posted; 2 intervals,
        // current id 0 (the first interval) and not finished are expected.
        waitFor(() -> EventBus.getDefault().getStickyEvent(IntervalProgressChangedEvent.class) != null, 1000);
        IntervalProgressChangedEvent progress = EventBus.getDefault().getStickyEvent(IntervalProgressChangedEvent.class);
        assertNotNull(progress);
        assertEquals(2, progress.getIntervals().size());
        assertEquals(0, progress.getCurrentIntervalId());
        assertFalse(progress.isFinished());
        // The session is stopped and given time before the service is destroyed.
        EventManager.getInstance().fire(new StopSessionEvent(false));
        idleFor(1000);
        service.destroy();
    }
}
