/*
 * Lists Google Fit sessions with a checkbox per row that marks each session for import; the
 * checkbox writes straight into its GoogleFitData item. Rows show the date, duration and sport
 * icon, with a relative date for sessions ending after midnight two days ago and weekday plus
 * short date otherwise. selectAll marks every item. createImportIntent gathers the marked items
 * into one Intent for FitnessApiReadSessionService spanning the earliest start to the latest end.
 * After attachToListView, an empty footer is sized once to the list height minus 120 dp.
 */
package com.dradatro.android.adapter.bolt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.common.util.ActivityTypes;
import com.dradatro.android.data.GoogleFitData;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.FitnessApiReadSessionService;
import com.dradatro.android.util.WorkoutResourceMapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class GoogleFitImportAdapter extends ArrayAdapter<GoogleFitData> {

    private final Calendar now;
    private final DateFormat dateFormat;
    private final SimpleDateFormat dayFormat;
    private final long cutoffMillis;
    private final Context context;

    /**
     * Caches the row's child views; getView binds only the date, duration, sport icon and
     * checkbox.
     */
    final class ViewHolder {
        final TextView dateText;
        final TextView valueText;
        final TextView unitText;
        final TextView durationText;
        final ImageView weatherIcon;
        final ImageView sportTypeIcon;
        final CheckBox importCheckBox;
        final ImageView routeIcon;
        final ImageView workoutTypeIcon;
        final ImageView geotagIcon;
        final View contentView;
        final View undoView;
        final LinearLayout undoButton;
        final FrameLayout contentContainer;

        public ViewHolder(View view) {
            dateText = (TextView) view.findViewById(R.id.datetime);
            valueText = (TextView) view.findViewById(R.id.value);
            unitText = (TextView) view.findViewById(R.id.value_unit);
            durationText = (TextView) view.findViewById(R.id.duration);
            weatherIcon = (ImageView) view.findViewById(R.id.weather);
            sportTypeIcon = (ImageView) view.findViewById(R.id.img_sport_type);
            routeIcon = (ImageView) view.findViewById(R.id.img_route);
            workoutTypeIcon = (ImageView) view.findViewById(R.id.img_workout_type);

            contentView = view.findViewById(R.id.content);
            undoView = view.findViewById(R.id.undo);
            undoButton = (LinearLayout) view.findViewById(R.id.btn_undo);

            contentContainer = (FrameLayout) view.findViewById(R.id.list_item_content);
            geotagIcon = (ImageView) view.findViewById(R.id.img_geotag);

            importCheckBox = (CheckBox) view.findViewById(R.id.cb_import);
        }
    }

    private ListView listView;
    private final Runnable footerHeightUpdater = new Runnable() {
        @Override
        public void run() {
            // Uses listView and footerView, which attachToListView sets, so it must run only after
            // that call. Example: a 1200 px list at density 2 gives a 960 px footer.
            final ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
            float density = listView.getResources().getDisplayMetrics().density;
            layoutParams.height = (int)(listView.getHeight() - (120 * density));
            footerView.setLayoutParams(layoutParams);
        }
    };
    private View footerView;

    public GoogleFitImportAdapter(Context context, int layout, List<GoogleFitData> data) {
        super(context, R.layout.list_item_google_import, data);
        this.context = context;
        this.now = Calendar.getInstance();

        // Example: built on a Friday at 09:10, the cutoff is Wednesday at midnight local time.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -2);
        // Clearing HOUR_OF_DAY, HOUR and AM_PM together leaves no hour field set, so the hour
        // resolves to 0 rather than being kept from one of the others.
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.HOUR);
        calendar.clear(Calendar.AM_PM);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        this.cutoffMillis = calendar.getTimeInMillis();

        this.dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        this.dayFormat = new SimpleDateFormat("EEE");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            rowView = inflater.inflate(R.layout.list_item_google_import, null);
            final ViewHolder holder = new ViewHolder(rowView);
            // The listener reads its item from the checkbox tag, so a recycled row always updates
            // the item it currently shows.
            holder.importCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((GoogleFitData)holder.importCheckBox.getTag()).setImport(isChecked);
                }
            });
            rowView.setTag(holder);
            // The tag must be set before setChecked below. setChecked fires the listener, which
            // writes the state into the tagged item, so a stale tag would push the new row's state
            // into the previous item.
            holder.importCheckBox.setTag(getItem(position));
        } else {
            ((ViewHolder)rowView.getTag()).importCheckBox.setTag(getItem(position));
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        final GoogleFitData session = getItem(position);
        // Set from the item on each bind; through the listener, this writes the same value back to
        // the item.
        holder.importCheckBox.setChecked(session.shouldImport());

        final int sportType = ActivityTypes.getActivityTypeId(session.getActivity());

        final long runTime = session.getDuration();

        final long startTime = session.getStartTimeMillis();

        // The test uses the session's end time, capped at now so that an end later than the
        // current time shows as now.
        if ((startTime + runTime) > cutoffMillis) { // show relative timestamp
            holder.dateText.setText(WorkoutResourceMapper.formatRelativeTime(context,
                    Math.min(startTime + runTime, System.currentTimeMillis())));
        } else {
            Date date;
            now.setTimeInMillis(startTime);
            date = now.getTime();

            final String formattedDayOfWeek = dayFormat.format(date);
            final String formattedDate = dateFormat.format(date);

            holder.dateText.setText(
                    formattedDayOfWeek + ", " + formattedDate
            );
        }
        holder.durationText.setText(WorkoutResourceMapper.formatDuration(runTime));
        holder.sportTypeIcon.setImageResource(WorkoutResourceMapper.getSportTypeIconResId(sportType, context));

        return rowView;
    }

    /**
     * Marks the items in the data, then notifies so the visible checkboxes are redrawn.
     */
    public void selectAll() {
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setImport(true);
        }
        notifyDataSetChanged();
    }

    public Intent createImportIntent() {
        Intent intent = null;

        // Start begins at Long.MAX_VALUE and end at 0, so the first marked session sets both.
        // Example: marked sessions 1000–2000 and 1500–3000 give start 1000 and end 3000.
        long startTime = Long.MAX_VALUE;
        long endTime = 0;
        ArrayList<CharSequence> sessionIdentifiers = new ArrayList<CharSequence>();
        for (int i = 0; i < getCount(); i++) {
            GoogleFitData data = getItem(i);
            if (data.shouldImport()) {
                sessionIdentifiers.add(data.getGoogleFitSessionIdentifier());

                if (startTime > data.getStartTimeMillis()) {
                    startTime = data.getStartTimeMillis();
                }
                if (endTime < data.getEndTimeMillis()) {
                    endTime = data.getEndTimeMillis();
                }
            }
        }

        // With nothing marked, no Intent is built and null is returned, so callers must check
        // before starting the service.
        if (sessionIdentifiers.size() != 0) {
            intent = new Intent(context, FitnessApiReadSessionService.class);
            intent.putExtra("fitness_api_extra_end_time", endTime);
            intent.putExtra("fitness_api_extra_start_time", startTime);
            intent.putExtra("fitness_api_extra_save_data", true);
            intent.putCharSequenceArrayListExtra("fitness_api_extra_session_ids", sessionIdentifiers);
        }
        return intent;
    }

    /**
     * Call this to attach the adapter to a listview so that it can interact with it
     */
    public void attachToListView(ListView listView) {
        this.listView = listView;

        this.footerView = new View(listView.getContext());
        this.footerView.setLayoutParams(new AbsListView.LayoutParams(0,0));
        listView.addFooterView(this.footerView);

        // The footer height is computed only here; later data changes do not resize it.
        listView.post(footerHeightUpdater);
    }
}
