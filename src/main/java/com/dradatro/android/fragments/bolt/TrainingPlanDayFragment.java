/*
 * Lists the activities of one training plan day from the content provider and turns a tap into a
 * workout selection. onCreateView queries the day's activities, keeps each row's id and plan id in
 * a parallel list, and shows the names. On a tap, the workout is loaded from WorkoutRepository and
 * the day number is read with loadDayNumber. The week is then derived from the day number, and the
 * callbacks receive all four values.
 */
package com.dradatro.android.fragments.bolt;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dradatro.android.common.navigation.BaseFragmentCallbacks;
import com.dradatro.android.common.navigation.CallbackFragment;
import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanFacade;
import com.dradatro.android.contentProvider.trainingPlan.WorkoutRepository;
import com.dradatro.android.data.Workout;
import com.dradatro.android.mountainbike.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities of one training day; a tap selects the activity as the session's workout.
 */
public class TrainingPlanDayFragment extends CallbackFragment<TrainingPlanDayFragment.Callbacks> {
    private static final String ARG_DAY_ID = "dayId";
    private static final int DAYS_PER_WEEK = 7;

    public interface Callbacks extends BaseFragmentCallbacks {
        void onSelectTrainingplanClicked(Workout activity, double trainingPlanId, int weekNumber, int dayNumber);
    }

    public static TrainingPlanDayFragment newInstance(int dayId) {
        Bundle args = new Bundle();
        args.putInt(ARG_DAY_ID, dayId);
        TrainingPlanDayFragment fragment = new TrainingPlanDayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_plan_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.fragment_training_plan_list_list);
        // The empty view shows when the query returns no rows or no cursor.
        list.setEmptyView(view.findViewById(R.id.fragment_training_plan_list_empty));
        final int dayId = getArguments().getInt(ARG_DAY_ID);
        final List<long[]> activities = new ArrayList<long[]>();
        List<String> rows = new ArrayList<String>();
        // Sorted by _id, and run on the calling thread while the view is created.
        Cursor cursor = getActivity().getContentResolver().query(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_ACTIVITY, new String[]{"_id", "trainingPlanId", "name"},
                "trainingDayId = ?", new String[]{String.valueOf(dayId)}, "_id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // activities and rows grow together, so index i in one matches list position i in
                // the other.
                activities.add(new long[]{cursor.getLong(0), cursor.getLong(1)});
                rows.add(cursor.getString(2));
            }
            cursor.close();
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                long[] activity = activities.get(position);
                // The workout is loaded only when tapped. If the repository returns null, the tap
                // does nothing.
                Workout workout = WorkoutRepository.getInstance(getActivity()).getTrainingPlanWorkout(activity[0]);
                if (workout != null && getCallbacks() != null) {
                    int dayNumber = loadDayNumber(dayId);
                    // Days are numbered from 1 across weeks of seven: days 1 to 7 are week 1, day
                    // 8 is week 2 and day 15 is week 3. A day number of 0, which loadDayNumber
                    // returns when the day is not found, gives week 1.
                    int weekNumber = dayNumber > 0 ? (dayNumber - 1) / DAYS_PER_WEEK + 1 : 1;
                    // activity[1] holds the plan id as a long, which widens to the double
                    // parameter.
                    getCallbacks().onSelectTrainingplanClicked(workout, activity[1], weekNumber, dayNumber);
                }
            }
        });
        return view;
    }

    /**
     * Returns 0 when the provider gives no cursor or no row for the id. The day number is queried
     * again on every tap.
     */
    private int loadDayNumber(int dayId) {
        int dayNumber = 0;
        Cursor cursor = getActivity().getContentResolver().query(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_DAY, new String[]{"dayNumber"},
                "_id = ?", new String[]{String.valueOf(dayId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                dayNumber = cursor.getInt(0);
            }
            cursor.close();
        }
        return dayNumber;
    }

    @Override
    protected int getTitleResId() {
        return R.string.training_plans;
    }
}
