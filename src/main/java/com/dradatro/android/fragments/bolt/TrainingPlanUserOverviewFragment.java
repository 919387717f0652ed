/*
 * Lists the training days of one of the user's plans. The plan is loaded by id from
 * WorkoutRepository. Day rows whose referenceId equals the plan's referenceId are then queried,
 * sorted by dayNumber. Each row's _id is kept in a list parallel to the labels, so a tap hands the
 * matching day id to the host through Callbacks.onTrainingDayClicked.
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
import com.dradatro.android.data.TrainingPlan;
import com.dradatro.android.mountainbike.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The days of one of the user's training plans, in order; a tap opens the day.
 */
public class TrainingPlanUserOverviewFragment extends CallbackFragment<TrainingPlanUserOverviewFragment.Callbacks> {
    private static final String ARG_TRAINING_PLAN_ID = "trainingPlanId";
    private static final String ARG_SOURCE = "source";

    /**
     * The host must implement this to receive day taps. Without it, taps do nothing.
     */
    public interface Callbacks extends BaseFragmentCallbacks {
        void onTrainingDayClicked(int dayId);
    }

    /**
     * @param source the screen it was opened from (for tracking)
     */
    public static TrainingPlanUserOverviewFragment newInstance(int trainingPlanId, String source) {
        Bundle args = new Bundle();
        args.putInt(ARG_TRAINING_PLAN_ID, trainingPlanId);
        args.putString(ARG_SOURCE, source);
        TrainingPlanUserOverviewFragment fragment = new TrainingPlanUserOverviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_plan_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.fragment_training_plan_list_list);
        list.setEmptyView(view.findViewById(R.id.fragment_training_plan_list_empty));
        // Holds the day ids in the same order as the rows, so a list position indexes both.
        final List<Integer> dayIds = new ArrayList<Integer>();
        List<String> rows = new ArrayList<String>();
        // A missing id argument reads as 0. An unknown id gives null, and the list stays empty.
        TrainingPlan plan = WorkoutRepository.getInstance(getActivity()).getTrainingPlan(getArguments().getInt(ARG_TRAINING_PLAN_ID));
        if (plan != null) {
            Cursor cursor = getActivity().getContentResolver().query(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_DAY, new String[]{"_id", "dayNumber"},
                    "referenceId = ?", new String[]{String.valueOf(plan.referenceId)}, "dayNumber");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    dayIds.add(cursor.getInt(0));
                    // Each label is the training_day string filled with the day number, e.g. a row
                    // with dayNumber 3 formats training_day with 3.
                    rows.add(getString(R.string.training_day, cursor.getInt(1)));
                }
                cursor.close();
            }
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The callbacks are null when no host is attached; the tap is then ignored.
                if (getCallbacks() != null) {
                    getCallbacks().onTrainingDayClicked(dayIds.get(position));
                }
            }
        });
        return view;
    }

    @Override
    protected int getTitleResId() {
        return R.string.training_plans;
    }
}
