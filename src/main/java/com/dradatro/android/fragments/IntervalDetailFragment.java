/*
 * Edits one interval workout held in memory. onCreate loads it by id, or builds a new workout with
 * one default interval. Each interval gets a pagerId equal to its list index, and each pager page
 * uses it to report edits back through notifyIntervalChanged. Adding and removing change the list,
 * renumber it and refresh the adapter, which rebuilds its pages. Saving writes the name, repeat
 * count and JSON intervals to the training plan provider, then finishes the activity with
 * RESULT_OK.
 */
package com.dradatro.android.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanFacade;
import com.dradatro.android.contentProvider.trainingPlan.WorkoutRepository;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutInterval;
import com.dradatro.android.mountainbike.lite.R;
import com.google.gson.Gson;

/**
 * Shows the intervals of an interval workout, one page each, and lets the user edit, add and
 * remove them and store the workout. Workouts that come with the app are shown read-only.
 */
public class IntervalDetailFragment extends BaseFragment implements IntervalSlidePageFragment.IntervalSlideListener {
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_WORKOUT_ID = "workoutId";
    private static final String ARG_EDITABLE = "editableWorkout";
    /** workout_type of interval workouts in the workout table */
    private static final int WORKOUT_TYPE_INTERVAL = 6;
    /** a new interval: one minute (value in ms) at steady intensity */
    private static final int DEFAULT_INTERVAL_DURATION = 60000;

    /**
     * Never null after onCreate: either loaded or freshly built.
     */
    private Workout workout;
    private boolean editable;
    private EditText nameEdit;
    private ViewPager pager;
    private IntervalPagerAdapter pagerAdapter;

    public static IntervalDetailFragment newInstance(int workoutId, boolean editableWorkout) {
        Bundle args = new Bundle();
        args.putInt(ARG_WORKOUT_ID, workoutId);
        args.putBoolean(ARG_EDITABLE, editableWorkout);
        IntervalDetailFragment fragment = new IntervalDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the default when no id was given, and it skips the lookup.
        int workoutId = getArguments().getInt(ARG_WORKOUT_ID, -1);
        if (workoutId != -1) {
            workout = WorkoutRepository.getInstance(getActivity()).getIntervalWorkout(workoutId);
        }
        // no workout given: a new one, which the user may always edit
        editable = getArguments().getBoolean(ARG_EDITABLE) || workout == null;
        if (workout == null) {
            workout = new Workout();
            // -1 marks an unsaved workout, so saveWorkout inserts it instead of updating a row.
            workout.id = -1;
            workout.intervals.add(createInterval());
        }
        // Must run before any page is built, because pages report their interval back by pagerId.
        numberIntervals();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interval_detail, container, false);
        nameEdit = (EditText) view.findViewById(R.id.fragment_interval_detail_name);
        nameEdit.setText(workout.name);
        nameEdit.setEnabled(editable);
        pager = (ViewPager) view.findViewById(R.id.fragment_interval_detail_pager);
        pagerAdapter = new IntervalPagerAdapter();
        pager.setAdapter(pagerAdapter);
        View addButton = view.findViewById(R.id.fragment_interval_detail_add);
        View saveButton = view.findViewById(R.id.fragment_interval_detail_save);
        // A read-only workout hides both buttons. Its name field is disabled above, so nothing can
        // change it.
        addButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inserts after the shown page. For example, on page 0 of 3 the new interval goes
                // to index 1, the list is renumbered 0 to 3, and the pager then moves to page 1.
                workout.intervals.add(pager.getCurrentItem() + 1, createInterval());
                numberIntervals();
                pagerAdapter.notifyDataSetChanged();
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWorkout();
                Activity activity = getActivity();
                // Runs after saveWorkout returns, whether or not the insert gave back a URI.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
        return view;
    }

    public Workout getWorkout() {
        return workout;
    }

    /**
     * Back leaves without storing; nothing to handle here.
     */
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onRemoveWorkout() {
        // a workout keeps at least one interval
        if (workout.intervals.size() > 1) {
            // Later intervals shift down one index, so they must be renumbered before the adapter
            // rebuilds its pages.
            workout.intervals.remove(pager.getCurrentItem());
            numberIntervals();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyIntervalChanged(WorkoutInterval interval) {
        // A pagerId outside the list is ignored. Otherwise the reported object replaces the entry
        // at that index.
        if (interval.pagerId >= 0 && interval.pagerId < workout.intervals.size()) {
            workout.intervals.set(interval.pagerId, interval);
        }
    }

    /**
     * Inserts a new workout or updates the shown one; the intervals are kept as JSON.
     */
    void saveWorkout() {
        String name = nameEdit.getText().toString().trim();
        // A blank or whitespace-only name falls back to the interval_training string.
        workout.name = TextUtils.isEmpty(name) ? getString(R.string.interval_training) : name;
        // sortOrder follows the current list order, so the stored order matches the pages.
        for (int i = 0; i < workout.intervals.size(); i++) {
            workout.intervals.get(i).sortOrder = i;
        }
        ContentValues values = new ContentValues();
        values.put("name", workout.name);
        values.put("workout_type", WORKOUT_TYPE_INTERVAL);
        values.put("repeat_count", workout.repeatCount);
        values.put("intervals", new Gson().toJson(workout.intervals));
        if (workout.id == -1) {
            // The new row id is read from the last path segment. A URI ending in 42 sets id 42, so
            // a second save updates that row instead of inserting again.
            Uri uri = getActivity().getContentResolver().insert(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_WORKOUT, values);
            if (uri != null) {
                workout.id = (int) Long.parseLong(uri.getLastPathSegment());
            }
        } else {
            // Updates the row whose _id equals the loaded or earlier-inserted id.
            getActivity().getContentResolver().update(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_WORKOUT, values, "_id = ?",
                    new String[]{String.valueOf(workout.id)});
        }
    }

    /**
     * Used both for the first interval of a new workout and for each added one: base 2, value
     * DEFAULT_INTERVAL_DURATION, intensity 1.
     */
    private static WorkoutInterval createInterval() {
        WorkoutInterval interval = new WorkoutInterval();
        interval.base = 2;
        interval.value = DEFAULT_INTERVAL_DURATION;
        interval.intensity = 1;
        return interval;
    }

    /**
     * The pages report their interval by this position.
     */
    private void numberIntervals() {
        for (int i = 0; i < workout.intervals.size(); i++) {
            workout.intervals.get(i).pagerId = i;
        }
    }

    /**
     * Uses the child fragment manager, so the pages belong to this fragment. getItem passes
     * editable and its negation to each page.
     */
    private class IntervalPagerAdapter extends FragmentStatePagerAdapter {
        IntervalPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return IntervalSlidePageFragment.newInstance(workout.intervals.get(position), editable, !editable);
        }

        @Override
        public int getCount() {
            return workout.intervals.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and recreate every page on
            // notifyDataSetChanged. After an insert or removal, each page then shows the interval
            // now at its index, not a cached one.
            return POSITION_NONE;
        }
    }
}
