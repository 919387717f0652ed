/*
 * Lists the training plans on offer in one category, selected by its index into
 * TrainingplanOverviewFragment.loadCategories, which is the same numbering the overview list uses.
 * Plans are read from the provider with referenceId 0 and that category name, sorted by name.
 * Their ids go into a list parallel to the row texts, so a tapped position maps back to a plan.
 * The tapped plan is loaded in full and handed to the purchase fragment, which replaces this one
 * in the container.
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
import com.dradatro.android.mountainbike.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The training plans on offer in one category (numbered as in the overview), with their
 * descriptions; a tap opens the plan's purchase.
 */
public class TrainingPlanShopOverviewFragment extends CallbackFragment<BaseFragmentCallbacks> {
    private static final String ARG_CATEGORY = "category";

    /**
     * The category is passed as an index, not a name, and is resolved against the category list
     * each time the view is created.
     */
    public static TrainingPlanShopOverviewFragment newInstance(int category) {
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        TrainingPlanShopOverviewFragment fragment = new TrainingPlanShopOverviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_plan_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.fragment_training_plan_list_list);
        list.setEmptyView(view.findViewById(R.id.fragment_training_plan_list_empty));
        List<String> rows = new ArrayList<String>();
        // Parallel to rows: entry i of each comes from the same cursor row. It is final so the
        // click listener can index it.
        final List<Integer> planIds = new ArrayList<Integer>();
        List<String> categories = TrainingplanOverviewFragment.loadCategories(getActivity());
        int category = getArguments().getInt(ARG_CATEGORY);
        // An index outside the current category list, e.g. 3 when only 2 categories are stored,
        // leaves both lists empty, and the empty view shows.
        if (category >= 0 && category < categories.size()) {
            // referenceId 0 is the same filter loadCategories uses for the plans on offer. The
            // category name is bound as a selection argument rather than pasted into the query.
            Cursor cursor = getActivity().getContentResolver().query(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN, new String[]{"name", "description", "trainingPlanId"},
                    "referenceId = 0 AND category = ?", new String[]{categories.get(category)}, "name");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String description = cursor.getString(1);
                    // A row is the plan name alone, or the name and its description on a second
                    // line when the description is not null.
                    rows.add(description == null ? cursor.getString(0) : cursor.getString(0) + "\n" + description);
                    planIds.add(cursor.getInt(2));
                }
                cursor.close();
            }
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Reloads the full plan from the repository by its id; the list itself holds only
                // the display text.
                getContainerFragment().setFragment(TrainingPlanShopPurchaseFragment.newInstance(
                        WorkoutRepository.getInstance(getActivity()).getTrainingPlan(planIds.get(position))));
            }
        });
        return view;
    }

    @Override
    protected int getTitleResId() {
        return R.string.training_plans;
    }
}
