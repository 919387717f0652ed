/*
 * Lists workout types as card rows with a title, an optional description and a highlighted title
 * for the entry whose db id matches the selected one. The subtype decides what these show: time
 * shows a formatted duration, distanceTime shows pace or speed depending on the app type, and
 * distance swaps title and description. The first and last rows get top and bottom card
 * backgrounds so the list reads as one card.
 */
package com.dradatro.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.WorkoutResourceMapper;

import java.util.List;

final public class WorkoutTypeAdapter extends ArrayAdapter<WorkoutType>
{
    final private WorkoutType.SubType subType;
    private final Context context;
    private final int selectedDbId;
    private final List<WorkoutType> workoutTypes;
    /**
     * The app type from this configuration decides whether distanceTime rows show pace (type 0) or
     * speed (types 1 and 2).
     */
    private final DradatroConfiguration configuration  = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();

    public WorkoutTypeAdapter(Context context, int selectedDbId, List<WorkoutType> workoutTypes, WorkoutType.SubType subType)
    {
        super(context, 0, workoutTypes);
        this.workoutTypes = workoutTypes;
        this.selectedDbId = selectedDbId;
        this.context = context;
        this.subType = subType;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_goal_workout, parent, false);
        }
        // A null entry leaves the inflated or recycled view unchanged.
        WorkoutType workoutType = workoutTypes.get(position);
        if (workoutType != null)
        {
            TextView title = (TextView) view.findViewById(R.id.list_item_goal_workout_txt_value);
            TextView description = (TextView) view.findViewById(R.id.list_item_goal_workout_txt_description);
            View ll = view.findViewById(R.id.list_item_goal_workout_ll);


            String titleString;
            if(subType == WorkoutType.SubType.time)
                titleString = WorkoutResourceMapper.formatDuration((long) workoutType.getSubTypeData1(), false);
            else
                titleString = workoutType.getStringForDialog(context);

            String descriptionString = null;
            if (subType == WorkoutType.SubType.distanceTime)
            {
                switch (configuration.getAppType())
                {
                    case 0:
                        // Pace is data2 divided by data1, times 1000, rounded: data1 5000 and
                        // data2 1500000 give 300 * 1000 = 300000 passed to formatPace.
                        descriptionString = getContext().getString(R.string.pace) + ": " + WorkoutResourceMapper.formatPace((long) Math.round((workoutType.getSubTypeData2() / workoutType.getSubTypeData1()) * 1000.0f));
                        break;

                    case 1:
                    case 2:
                        // Speed is data1 divided by data2/1000, times 3.6: data1 5000 and data2
                        // 1500000 give 5000 / 1500 * 3.6 = 12 passed to formatSpeed.
                        descriptionString = getContext().getString(R.string.speed) + ": " + WorkoutResourceMapper.formatSpeed((workoutType.getSubTypeData1() / (workoutType.getSubTypeData2() / 1000.0f)) * 3.6f, false) + " " + WorkoutResourceMapper.getSpeedUnit(context);
                        break;

                    // Other app types leave the description null, so it is hidden below.
                    default:
                        break;
                }

            }
            else
            {
                descriptionString = workoutType.getDescriptionFormatted(getContext());
            }

            // For distance rows with a non-empty description the two texts trade places, so the
            // description becomes the main text.
            if (subType == WorkoutType.SubType.distance && descriptionString != null && !descriptionString.equals(""))
            {
                String temp = titleString;
                titleString = descriptionString;
                descriptionString = temp;
            }

            // With no description the title is centred vertically; otherwise it sits at the
            // bottom, above the description line.
            if(TextUtils.isEmpty(descriptionString))
            {
                description.setVisibility(View.GONE);
                title.setGravity(Gravity.CENTER_VERTICAL);
            }
            else
            {
                description.setVisibility(View.VISIBLE);
                description.setText(descriptionString);
                title.setGravity(Gravity.BOTTOM);
            }

            title.setText(titleString);
            title.setTextColor(title.getResources().getColor(workoutType.getDbId() == selectedDbId ? R.color.primary : R.color.text_color_primary));

            // A list with a single row matches position 0 and gets the top background, not the
            // bottom one.
            if (position == 0)
            {
                ll.setBackgroundResource(R.drawable.background_card_bolt_top);
            }
            else if (position == workoutTypes.size() - 1)
            {
                ll.setBackgroundResource(R.drawable.background_card_bolt_bottom);
            }
            else
            {
                ll.setBackgroundResource(R.color.white);
            }

        }
        return view;
    }
}
