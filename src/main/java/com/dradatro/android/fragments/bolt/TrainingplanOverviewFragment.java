/*
 * Builds one list in two parts: the user's own training plans by name, then the distinct
 * categories of the plans on offer. A position below the plan count is a plan and is reported with
 * its id and name. Any later position becomes a category index, found by subtracting the plan
 * count. That index matches the numbering TrainingPlanShopOverviewFragment resolves through
 * loadCategories. Creating the fragment also starts a sync of the categorized plans; the list
 * itself reads what is stored when the view is created and is not refreshed here.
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
import com.dradatro.android.service.SyncService;
import com.dradatro.android.service.TrainingPlanSyncServices;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's training plans, then the categories of the plans on offer.
 */
public class TrainingplanOverviewFragment extends CallbackFragment<TrainingplanOverviewFragment.Callbacks> {
    private static final String ARG_APP_TYPE = "appType";

    /**
     * The host implements these to receive taps on a plan or a category.
     */
    public interface Callbacks extends BaseFragmentCallbacks {
        void onTrainingplanClicked(int id, String trainingplanName);

        void onTrainingplanCategoryClicked(int category);
    }

    public static TrainingplanOverviewFragment newInstance(int appType) {
        Bundle args = new Bundle();
        args.putInt(ARG_APP_TYPE, appType);
        TrainingplanOverviewFragment fragment = new TrainingplanOverviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The categories of the plans on offer, in the order the shop list numbers them.
     */
    static List<String> loadCategories(android.content.Context context) {
        // Scans every plan with referenceId 0, sorted by category, and keeps each non-null
        // category once, in first-seen order. For example, A, A, null, B gives [A, B].
        List<String> categories = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN, new String[]{"category"},
                "referenceId = 0", null, "category");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String category = cursor.getString(0);
                // The contains check is a linear scan of the list, which also keeps the sorted
                // order.
                if (category != null && !categories.contains(category)) {
                    categories.add(category);
                }
            }
            cursor.close();
        }
        return categories;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the plans on offer come from the server
        SyncService.startSync(getActivity(), TrainingPlanSyncServices.CategorizedTrainingPlanSyncService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_plan_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.fragment_training_plan_list_list);
        list.setEmptyView(view.findViewById(R.id.fragment_training_plan_list_empty));
        final List<TrainingPlan> plans = new ArrayList<TrainingPlan>();
        // Each entry's first element is taken as a plan id and reloaded in full. Plans that load
        // as null are skipped, so the plans list and the plan rows stay aligned.
        for (int[] plan : WorkoutRepository.getInstance(getActivity()).getTrainingPlans()) {
            TrainingPlan trainingPlan = WorkoutRepository.getInstance(getActivity()).getTrainingPlan(plan[0]);
            if (trainingPlan != null) {
                plans.add(trainingPlan);
            }
        }
        final List<String> categories = loadCategories(getActivity());
        List<String> rows = new ArrayList<String>();
        for (TrainingPlan plan : plans) {
            rows.add(plan.name);
        }
        // The categories must follow the plans, because the click handler relies on that order to
        // split positions.
        rows.addAll(categories);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tap is ignored when no host callbacks are attached.
                if (getCallbacks() == null) {
                    return;
                }
                if (position < plans.size()) {
                    getCallbacks().onTrainingplanClicked(plans.get(position).trainingPlanId, plans.get(position).name);
                } else {
                    // For example, with 2 plans, position 3 reports category 1, the second entry
                    // of loadCategories.
                    getCallbacks().onTrainingplanCategoryClicked(position - plans.size());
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
