/*
 * Binds cursor rows of past sessions to list rows. Each row shows a value (calories for excluded
 * sport types, distance otherwise), the date, duration, sport icon and average pace. Sessions
 * ending after midnight two days ago show a relative time; older ones show the weekday and a short
 * date. After attachToListView, an empty footer is sized to the list's height minus 120 dp and
 * resized each time the cursor content changes.
 */
package com.dradatro.android.adapter.bolt;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.WorkoutResourceMapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class GhostRunListAdapter extends ResourceCursorAdapter {

    /**
     * Scratch calendar reused in bindView to turn a start time into a Date.
     */
    private final Calendar now;
    private final DateFormat dateFormat;
    private final SimpleDateFormat dayFormat;
    private final LayoutInflater inflater;
    /**
     * Computed once in the constructor, so it stays fixed for the adapter's life even if the list
     * stays open past midnight.
     */
    private final long cutoffMillis;

    private ListView listView;
    private final Runnable footerHeightUpdater = new Runnable() {
        @Override
        public void run() {
            final ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
            float density = listView.getResources().getDisplayMetrics().density;
            // Runs posted after layout, so getHeight returns the real height. Example: a 1920 px
            // list at density 3 gives 1920 - 360 = 1560 px. It reads fields set in
            // attachToListView, so it must not run before that call.
            layoutParams.height = (int)(listView.getHeight() - (120 * density));
            footerView.setLayoutParams(layoutParams);
        }
    };
    private View footerView;

    public GhostRunListAdapter(Context context, int layout, Cursor c) {
        // With false, the cursor is not requeried automatically; content changes arrive through
        // onContentChanged.
        super(context, R.layout.list_item_ghost_run, c, false);
        this.inflater = LayoutInflater.from(context);
        this.now = Calendar.getInstance();

        Calendar calendar = Calendar.getInstance();
        // Example: built on a Wednesday at 15:30, the cutoff is Monday at 00:00:00.000 local time.
        calendar.add(Calendar.DAY_OF_YEAR, -2);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.HOUR);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        this.cutoffMillis = calendar.getTimeInMillis();

        this.dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        this.dayFormat = new SimpleDateFormat("EEE");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // A missing or closed cursor leaves the row as it was.
        if (cursor == null || cursor.isClosed()) {
            return;
        }

        final int id;
        final int sportType;
        final int calories;
        final long runTime;
        final long distance;
        final long startTime;

        // The holder is made on the first bind of each row view and reused when the view is
        // recycled.
        if (view.getTag() == null) {
            view.setTag(new ViewHolder(view));
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        // Columns are looked up by name on every bind.
        id = cursor.getInt(cursor.getColumnIndex("_id")); // db id
        sportType = cursor.getInt(cursor.getColumnIndex("sportType"));
        calories = cursor.getInt(cursor.getColumnIndex("calories"));
        distance = cursor.getLong(cursor.getColumnIndex("distance"));
        runTime = cursor.getLong(cursor.getColumnIndex("runtime"));

        if (SportTypes.isExcluded(sportType)) {
            holder.valueText.setText(WorkoutResourceMapper.formatCalories(calories, true, context));
            holder.unitText.setText(R.string.calories);
        } else {
            holder.valueText.setText(WorkoutResourceMapper.formatDistance(distance, 2, context));
            holder.unitText.setText(R.string.distance);
        }

        startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
        // The test uses the session's end time, start plus runtime. The time shown is capped at
        // now, so an end later than the current time shows as now.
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
        holder.sportTypeImage.setImageResource(WorkoutResourceMapper.getSportTypeIconResId(sportType, context));

        if (distance > 0) {
            // Example: runtime 1,800,000 over distance 5000 gives 1,800,000 / 5 = 360,000 per 1000
            // distance units. Zero distance skips the division and clears the text, so a recycled
            // row keeps no old pace.
            final float pace = runTime / (distance / 1000f);
            holder.avgPaceText.setText(context.getString(R.string.avg_pace) + " "
                    + WorkoutResourceMapper.formatPace(pace));
        } else {
            holder.avgPaceText.setText("");
        }
    }

    /**
     * Call this to attach the adapter to a listview so that it can interact with it
     */
    public void attachToListView(ListView listView) {
        this.listView = listView;

        this.footerView = new View(listView.getContext());
        this.footerView.setLayoutParams(new AbsListView.LayoutParams(0,0));
        // The footer starts at zero size and gets its real height once the posted updater runs
        // after layout.
        listView.addFooterView(this.footerView);

        listView.post(footerHeightUpdater);
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();

        // Before attachToListView there is no footer to size, so nothing is posted.
        if (this.listView != null) {
            listView.post(footerHeightUpdater);
        }
    }

    /**
     * Caches the row's child views so that bindView skips repeated lookups.
     */
    final class ViewHolder {
        final TextView dateText;
        final TextView valueText;
        final TextView unitText;
        final TextView durationText;
        final ImageView sportTypeImage;
        final TextView avgPaceText;

        public ViewHolder(View view) {
            dateText = (TextView) view.findViewById(R.id.datetime);
            valueText = (TextView) view.findViewById(R.id.value);
            unitText = (TextView) view.findViewById(R.id.value_unit);
            durationText = (TextView) view.findViewById(R.id.duration);
            sportTypeImage = (ImageView) view.findViewById(R.id.img_sport_type);
            avgPaceText = (TextView) view.findViewById(R.id.avg_pace);
        }
    }
}
