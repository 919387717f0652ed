/*
 * Supplies list rows for a set of workouts, each showing the name, a summary text and a read-only
 * interval graph, and highlights the row whose workout id matches selectedId. Rows whose positions
 * are in selectedPositions show an undo view in place of their content. Pressing its button slides
 * the content back in and drops that position from the list. setWorkouts replaces the data and
 * refreshes the list, but setSelectedPositions only changes state, so the caller must trigger a
 * refresh for visible rows to follow it. getSelectedWorkouts resolves the marked positions against
 * the current workouts list, so those positions must still be in range after any setWorkouts call.
 */
package com.dradatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradatro.android.data.Workout;
import com.dradatro.android.layout.IntervalGraphView;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.DradatroUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * An adapter that provides views for the workouts that can be selected by the user. It also takes
 * care of the intervals graph and text rendering. There is also an undo action feature implemented.
 */
public final class IntervalWorkoutAdapter extends BaseAdapter
{

    /**
     * A view holder approach.
     */
    private final class IntervalViewHolder
    {

        // view references
        private TextView			nameView;
        private TextView			descriptionView;
        private IntervalGraphView	graphView;
        /**
         * getView shows either contentView or undoView for a row, never both visible at once.
         */
        private View				contentView;
        private View				undoView;
        private View				undoButtonView;


        private IntervalViewHolder(final View view)
        {
            this.nameView = (TextView) view.findViewById(R.id.list_item_workout_interval_name);
            this.descriptionView = (TextView) view.findViewById(R.id.list_item_workout_interval_description);
            this.graphView = (IntervalGraphView) view.findViewById(R.id.list_item_workout_interval_graph);

            this.contentView = view.findViewById(R.id.content);
            this.undoView = view.findViewById(R.id.undo);
            this.undoButtonView = view.findViewById(R.id.btn_undo);
        }

    }


    // the main list of all workouts
    final List<Workout>		workouts	= new ArrayList<Workout>();

    // list of selected positions
    private final List<Integer>	selectedPositions;

    private LayoutInflater		inflater;

    /**
     * Id of the workout shown as current; getView compares it with Workout.id to set the row's
     * selected state and name colour.
     */
    private final int			selectedId;


    public IntervalWorkoutAdapter(final Context context, final int selectedId)
    {
        this.selectedPositions = new ArrayList<Integer>();
        this.inflater = LayoutInflater.from(context);
        this.selectedId = selectedId;
    }

    @Override
    public final int getCount()
    {
        return this.workouts.size();
    }

    @Override
    public final Object getItem(final int i)
    {
        return this.workouts.get(i);
    }

    @Override
    public final long getItemId(final int i)
    {
        // Uses the workout's own id rather than its position, so ids follow the data when
        // setWorkouts reorders it.
        return this.workouts.get(i).id;
    }

    @Override
    public final View getView(final int position, final View view, final ViewGroup viewGroup)
    {

        View v = view;
        IntervalViewHolder holder;

        if (v == null)
        {
            // Inflated without a parent, so no parent is available to supply layout parameters for
            // the root of the row layout.
            v = this.inflater.inflate(R.layout.list_item_workout_interval, null);
        }

        // The tag is checked apart from the null test so that any view without a holder gets one;
        // each view builds its holder once and reuses it on later binds.
        if (v.getTag() == null)
        {
            holder = new IntervalViewHolder(v);
            v.setTag(holder);
        }
        else
        {
            holder = (IntervalViewHolder) v.getTag();
        }

        if (this.selectedPositions.contains(position))
        {
            holder.undoView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the content in the layout, so it still takes up its
            // space while hidden.
            holder.contentView.setVisibility(View.INVISIBLE);


            final IntervalViewHolder capturedHoulder = holder;

            // The listener is set again on every bind because a recycled view may now stand for
            // another position; the captured holder and the final position tie it to this row.
            holder.undoButtonView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v)
                {
                    final Context context = v.getContext();

                    final Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left);
                    animation.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));

                    capturedHoulder.undoView.setVisibility(View.GONE);
                    capturedHoulder.contentView.setVisibility(View.VISIBLE);

                    capturedHoulder.contentView.startAnimation(animation);

                    // Integer.valueOf selects remove(Object), which drops the value rather than
                    // the element at that index; for example, with selected [5, 2] and position 2
                    // the list becomes [5], whereas remove(int) would look for index 2 and throw.
                    IntervalWorkoutAdapter.this.selectedPositions.remove(Integer.valueOf(position));
                }

            });
        }
        else
        {
            // A recycled view may still be in the undo state from an earlier position, so both
            // views are reset here.
            holder.undoView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
        }

        final Workout workout = this.workouts.get(position);

        holder.nameView.setText(workout.name);
        holder.descriptionView.setText(DradatroUtils.getWorkoutSummary(v.getContext(), workout, 1).getText());

        // The graph is made display-only, so touches on a row don't change the workout's
        // intervals.
        holder.graphView.setEnabled(false);
        holder.graphView.setClickable(false);
        holder.graphView.setEditable(false);
        holder.graphView.setIntervals(workout.intervals);

        // The selected state and the name colour both depend on selectedId; for example,
        // selectedId 7 highlights only the workout with id 7.
        v.setSelected(workout.id == this.selectedId);

        holder.nameView.setTextColor(holder.contentView.getResources().getColor(
                (workout.id == this.selectedId) ? R.color.primary : R.color.text_color_primary));

        return v;
    }


    public final Workout getWorkout(final int position)
    {
        return this.workouts.get(position);
    }


    public final void setWorkouts(final List<Workout> workouts)
    {
        this.workouts.clear();
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // don't reach the adapter until setWorkouts is called again.
        this.workouts.addAll(workouts);

        notifyDataSetChanged();
    }

    /**
     * A list of selected workouts.
     *
     * @return the list of workouts
     */
    public final List<Workout> getSelectedWorkouts()
    {
        final List<Workout> list = new LinkedList<Workout>();

        for (final Integer position : this.selectedPositions)
        {
            // Workouts come out in the order their positions were added, and each position must be
            // a valid index into workouts, or the lookup throws.
            list.add(this.workouts.get(position));
        }

        return list;
    }


    public final List<Integer> getSelectedPositions()
    {
        // Returns the internal list itself, so changes the caller makes to it alter which rows
        // show the undo view.
        return this.selectedPositions;
    }


    public final void setSelectedPositions(final List<Integer> selectedPositions)
    {
        // Clearing first means a null or empty argument leaves no position marked; no refresh is
        // triggered here.
        this.selectedPositions.clear();

        if (selectedPositions != null && !selectedPositions.isEmpty())
        {
            this.selectedPositions.addAll(selectedPositions);
        }
    }

}
