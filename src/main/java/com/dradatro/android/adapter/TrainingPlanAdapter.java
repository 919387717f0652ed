/*
 * Shows training plans as two-line rows: the plan name, then a subtitle that combines the week
 * count and the author. getView reads from the same list that was handed to the ArrayAdapter
 * superclass. Each row caches its two text views in a holder stored as the view's tag.
 */
package com.dradatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dradatro.android.data.TrainingPlan;
import com.dradatro.android.mountainbike.lite.R;

import java.util.List;

public final class TrainingPlanAdapter extends ArrayAdapter<TrainingPlan>
{

    private static final class TrainingPlanViewHolder
    {
        TextView titleView;
        TextView subtitleView;
    }

    private final LayoutInflater	inflater;
    private final List<TrainingPlan>			plans;


    public TrainingPlanAdapter(final Context context, final List<TrainingPlan> plans)
    {
        super(context, R.layout.list_item_training_plan, plans);

        this.plans = plans;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(final int position, final View view, final ViewGroup parent)
    {
        TrainingPlanViewHolder viewHolder;

        View v = view;

        if (v == null)
        {
            // Inflated against the parent without attaching to it, so the parent's layout
            // parameters apply while the list adds the row itself.
            v = this.inflater.inflate(R.layout.list_item_training_plan_shop, parent, false);

            viewHolder = new TrainingPlanViewHolder();


            viewHolder.titleView = (TextView) v.findViewById(R.id.list_item_training_plan_line1);
            viewHolder.subtitleView = (TextView) v.findViewById(R.id.list_item_training_plan_line2);

            v.setTag(viewHolder);
        }
        else
        {
            viewHolder = (TrainingPlanViewHolder) v.getTag();
        }


        final TrainingPlan plan = this.plans.get(position);

        viewHolder.titleView.setText(plan.name);
        // For a plan with SumTrainingWeeks 8, the text is 8, a space, the weeks string, the
        // separator, the author label, a colon and plan.author.
        viewHolder.subtitleView.setText(String.format("%d %s  |  %s: %s", plan.SumTrainingWeeks,
                getContext().getString(R.string.weeks), getContext().getString(R.string.author), plan.author));

        return v;
    }

}
