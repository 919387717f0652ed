/*
 * Fills a sticky-header history list from a cursor of sessions, where each row shows a session's
 * distance or calories, date, duration and status icons. Headers group the rows by year, month,
 * week or all at once, according to the current Mode. getHeaderId decides which rows share a
 * header, and getHeaderView queries the content provider for that period's session count and
 * distance total, which bindHeaderView writes next to a period label. The shared calendar field is
 * set from a timestamp by each method before use, and the header methods move the adapter's
 * cursor.
 */
package com.dradatro.android.adapter.bolt;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.common.contentProvider.CursorHelper;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.fragments.bolt.HistoryFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.DisplayUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public final class HistoryListAdapter extends ResourceCursorAdapter implements StickyListHeadersAdapter {

	public static enum Mode {
		Overall(0), Year(1), Month(2), Week(3);

		private int value;

		private Mode(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}

		/**
		 * Maps a stored number back to a mode; a value with no match, such as 7, yields Overall
		 * rather than null.
		 */
		public static Mode fromValue(int value) {
			for (Mode m : values()) {
				if (m.value == value)
					return m;
			}

			return Overall;
		}
	}

	public static class HeaderViewHolder {
		@Bind(R.id.list_item_history_header_month) public TextView txtMonth;
		@Bind(R.id.list_item_history_header_year) public TextView txtYear;
		@Bind(R.id.list_item_history_header_distance) public TextView txtDistance;
		@Bind(R.id.list_item_history_header_activity_count) public TextView txtActivityCount;

		public HeaderViewHolder(final View itemView) {
			ButterKnife.bind(this, itemView);
		}
	}

	public static class ItemViewHolder {
		@Bind(R.id.list_item_history_datetime) public TextView txtDatetime;
		@Bind(R.id.list_item_history_value) public TextView txtValue;
		@Bind(R.id.list_item_history_duration) public TextView txtDuration;

		@Bind(R.id.list_item_history_google_fit) public ImageView imgGoogleFit;
		@Bind(R.id.list_item_history_weather) public ImageView imgWeather;
		@Bind(R.id.list_item_history_sport_type) public ImageView imgSportType;
		@Bind(R.id.list_item_history_route) public ImageView imgRoute;
		@Bind(R.id.list_item_history_workout_type) public ImageView imgWorkoutType;
		@Bind(R.id.list_item_history_geotag) public ImageView imgGeotag;

		@Bind(R.id.list_item_history_header_container) public LinearLayout headerContainer;

		public ItemViewHolder(final View itemView) {
			ButterKnife.bind(this, itemView);
		}
	}

	/**
	 * Extra view shown at the top of the first row; setting removed keeps it out of that row the
	 * next time the row is bound.
	 */
	public static abstract class HeaderItem {
		protected boolean removed;
		public abstract View getView();
	}

	private final Context context;
	private final int headerLayoutRes;
	private final LayoutInflater inflater;

	/**
	 * Kept by reference, so changes the caller makes to the list appear on the next bind of the
	 * first row.
	 */
	private final List<HeaderItem> headerItems;
	/**
	 * Used only by the header totals query, and replaced as a whole by setFilterIds.
	 */
	private List<Integer> filterIds = new ArrayList<Integer>();

	private Mode mode;

	/**
	 * Captured once at construction; bindHeaderView compares against it to decide when a header
	 * needs to show the year.
	 */
	private final int currentYear;
	/**
	 * Scratch calendar shared by the binding methods; each sets it from a timestamp before reading
	 * fields, so no value carries over between calls.
	 */
	private final Calendar calendar;
	private final long cutoffTime;
	private final SimpleDateFormat monthFormat;
	private final SimpleDateFormat monthYearFormat;
	private final SimpleDateFormat shortYearFormat;
	private final DateFormat dateFormat;
	private final SimpleDateFormat weekdayFormat;

	public HistoryListAdapter(final Context context, final int itemLayout, final int headerLayout, final Cursor c, final Mode mode, final List<HeaderItem> headerItems) {
		super(context, itemLayout, c, false);

		this.context = context;
		this.headerLayoutRes = headerLayout;

		this.mode = mode;
		this.headerItems = headerItems;

		inflater = LayoutInflater.from(context);

		currentYear = Calendar.getInstance().get(Calendar.YEAR);
		calendar = Calendar.getInstance();
		
		// sessions ending after the start of the day two days ago get a relative date
		final Calendar tmpCal = Calendar.getInstance();
		tmpCal.add(Calendar.DAY_OF_YEAR, -2);
		tmpCal.set(Calendar.HOUR_OF_DAY, 0);
		tmpCal.clear(Calendar.HOUR);
		tmpCal.clear(Calendar.MINUTE);
		tmpCal.clear(Calendar.SECOND);
		tmpCal.clear(Calendar.MILLISECOND);
		// For example, built on a Wednesday afternoon, the cutoff is Monday at midnight, so
		// sessions ending on Monday, Tuesday or Wednesday get a relative timestamp.
		cutoffTime = tmpCal.getTimeInMillis();
		
		// Month names alone are used for the current year and month plus year for other years; the
		// two-digit year is appended to week headers outside the current year.
		monthFormat = new SimpleDateFormat("MMMM");
		monthYearFormat = new SimpleDateFormat("MMM yyyy");
		shortYearFormat = new SimpleDateFormat("yy");
		
		dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
		weekdayFormat = new SimpleDateFormat("EEE");
	}

	@Override
	public long getHeaderId(int position) {
		// Rows with equal ids share one header; the id stays 0 when there is no cursor or the
		// position is out of range.
		long headerId = 0;
		final Cursor c = getCursor();
		if (c != null && c.moveToPosition(position)) {
			final long startTime = c.getLong(c.getColumnIndex("startTime"));
			calendar.setTimeInMillis(startTime);
			switch(mode) {
			case Month:
				// Calendar.MONTH is zero-based, so a session in March 2015 gets 2015 * 100 + 2 =
				// 201502; the factor 100 leaves room for month and week numbers up to 99.
				headerId = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH);
				break;
			case Overall:
				headerId = 0;
				break;
			case Week:
				// Taking the year from getWeekYear keeps a week spanning New Year under one id: 29
				// December 2014, in week 1, gives 2015 * 100 + 1 = 201501.
				headerId = getWeekYear(calendar) * 100 + calendar.get(Calendar.WEEK_OF_YEAR);
				break;
			case Year:
				headerId = calendar.get(Calendar.YEAR);
				break;
			}
		}
		
		return headerId;
	}

	/**
	 * YEAR and WEEK_OF_YEAR can disagree at the turn of the year, so this returns the year the
	 * week belongs to; a 1 January that the calendar places in week 53 gives the previous year.
	 */
	private static int getWeekYear(final Calendar cal) {
		final int year = cal.get(Calendar.YEAR);
		final int week = cal.get(Calendar.WEEK_OF_YEAR);
		if (week == 1 && cal.get(Calendar.MONTH) == Calendar.DECEMBER)
			return year + 1;
		if (week >= 52 && cal.get(Calendar.MONTH) == Calendar.JANUARY)
			return year - 1;
		return year;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 gets its own view type, so the row holding the header items is recycled only
		// for position 0 and those items never show up in other rows.
		return position == 0 ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public void bindView(View view, Context ctx, Cursor c) {
		if (c != null && !c.isClosed()) {
			// The holder is created the first time a view is bound and cached in its tag, so the
			// view lookups run once per view.
			if (view.getTag() == null) {
				final ItemViewHolder holder = new ItemViewHolder(view);
				view.setTag(holder);
			}

			final ItemViewHolder holder = (ItemViewHolder)view.getTag();
			
			// set header items
			if (c.getPosition() == 0 && holder.headerContainer != null) {
				// The container is cleared first so that binding the first row again does not add
				// the same header items twice.
				holder.headerContainer.removeAllViews();
				for (HeaderItem item : headerItems) {
					if (!item.removed) {
						holder.headerContainer.addView(item.getView());
					}
				}
			}
			
			final int sportType = c.getInt(c.getColumnIndex("sportType"));
			final int calories = c.getInt(c.getColumnIndex("calories"));
			final long distance = c.getLong(c.getColumnIndex("distance"));
			final long runtime = c.getLong(c.getColumnIndex("runtime"));

			// Sessions of excluded sport types show their calories; all others show their
			// distance.
			if (SportTypes.isExcluded(sportType)) {
				holder.txtValue.setText(DisplayUtils.formatCalories(calories, true, ctx));
			}
			else {
				holder.txtValue.setText(DisplayUtils.formatDistance(distance, 2, ctx));
			}

			final long startTime = c.getLong(c.getColumnIndex("startTime"));

			// Sessions ending after cutoffTime show a relative timestamp of their end time, capped
			// at now so that an end lying past the clock is not shown. Older sessions show the
			// weekday and short date of their start, such as "Mon, " followed by the locale's
			// short date.
			if (startTime + runtime > cutoffTime) {
				holder.txtDatetime.setText(DisplayUtils.formatTimestamp(ctx, Math.min(startTime + runtime, System.currentTimeMillis())));
			} else {
				calendar.setTimeInMillis(startTime);
				final Date date = calendar.getTime();
				holder.txtDatetime.setText(weekdayFormat.format(date) + ", " + dateFormat.format(date));
			}

			holder.txtDuration.setText(DisplayUtils.formatDuration(runtime));

			// show sport type icon
			holder.imgSportType.setImageResource(DisplayUtils.getSportTypeIcon(sportType, ctx));

			// show weather icon
			final int weatherId = c.getInt(c.getColumnIndex("weatherId"));
			// A weatherId of 0 means no weather was recorded, so the icon is hidden.
			if (weatherId != 0) {
				holder.imgWeather.setImageResource(DisplayUtils.getWeatherIcon(weatherId));
				holder.imgWeather.setVisibility(View.VISIBLE);
			}
			else {
				holder.imgWeather.setVisibility(View.GONE);
			}
			
			// show workout type
			WorkoutType.Type workoutType = WorkoutType.Type.getType(c.getInt(c.getColumnIndex("workoutType")));
			WorkoutType.SubType workoutSubType = WorkoutType.SubType.getSubType(c.getInt(c.getColumnIndex("workoutSubType")));
			int workoutIconRes = DisplayUtils.getWorkoutTypeIcon(workoutType, workoutSubType);
			// Basic workouts, and types whose icon lookup returns 0 or less, show no workout icon.
			if (workoutType != WorkoutType.Type.BasicWorkout && workoutIconRes > 0) {
				holder.imgWorkoutType.setImageResource(workoutIconRes);
				holder.imgWorkoutType.setVisibility(View.VISIBLE);
			}
			else {
				holder.imgWorkoutType.setVisibility(View.GONE);
			}
			
			// show route icon
			final long routeId = c.getInt(c.getColumnIndex("routeId"));
			// Any non-zero route id shows the route icon; its image comes from the layout, not
			// from this code.
			if (routeId != 0) {
				holder.imgRoute.setVisibility(View.VISIBLE);
			}
			else {
				holder.imgRoute.setVisibility(View.GONE);
			}

			final int numGeoTaggedPhotos = c.getInt(c.getColumnIndex("numberOfGeoTaggedPhotos"));
			if (numGeoTaggedPhotos != 0) {
				holder.imgGeotag.setVisibility(View.VISIBLE);
			}
			else {
				holder.imgGeotag.setVisibility(View.GONE);
			}
			
			// Only a stored 1 counts as a Google Fit session; any other value hides the icon.
			final boolean isGoogleFitSession = (c.getInt(c.getColumnIndex("isGoogleFitSession")) == 1);
			if (isGoogleFitSession) {
				holder.imgGoogleFit.setVisibility(View.VISIBLE);
			}
			else {
				holder.imgGoogleFit.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder = null;
		// A new header view is inflated without a parent and its holder is kept in the tag;
		// recycled header views reuse that holder.
		if (convertView == null) {
			convertView = inflater.inflate(headerLayoutRes, null);
			holder = new HeaderViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (HeaderViewHolder)convertView.getTag();
			
		}

		final Cursor c = getCursor();
		if (c != null && c.moveToPosition(position)) {
			long startTime = c.getLong(c.getColumnIndex("startTime"));
			calendar.setTimeInMillis(startTime);

			Mode mode = this.mode;
			// A copy of the session start moved to midnight lets
			// HistoryFragment.getSelectionAndArgs build the selection for the header's period
			// without disturbing calendar.
			Calendar tmpCal = (Calendar) calendar.clone();
			tmpCal.set(Calendar.HOUR_OF_DAY, 0);
			tmpCal.clear(Calendar.MINUTE);
			tmpCal.clear(Calendar.SECOND);
			tmpCal.clear(Calendar.MILLISECOND);

			// count and total distance of all sessions in this header's period
			long[] totals = new long[2];
			Pair<String, String[]> selectionAndArgs = HistoryFragment.getSelectionAndArgs(mode, tmpCal, filterIds);
			// The projection is one string holding both aggregates, so column 0 is the count and
			// column 1 the summed distance of the sessions matching the period and filterIds.
			Cursor totalsCursor = context.getContentResolver().query(DradatroContentProvider.sessionsUri, new String[] { "COUNT(*), SUM(distance)" }, selectionAndArgs.first, selectionAndArgs.second, null);
			// If the query returns null or no row, both totals stay 0, and the header then shows
			// an empty count.
			if (totalsCursor != null) {
				if (totalsCursor.moveToFirst()) {
					totals[0] = totalsCursor.getInt(0);
					totals[1] = totalsCursor.getInt(1);
				}
				CursorHelper.closeCursor(totalsCursor);
			}
			
			// startTime is passed instead of the calendar itself because bindHeaderView resets
			// calendar from this value.
			bindHeaderView(holder, (int)totals[0], totals[1], startTime);
		}

		return convertView;
	}

	public void bindHeaderView(HeaderViewHolder holder, int count, long distance, long time) {
		calendar.setTimeInMillis(time);

		// set activity count and total
		if (count == 0)
			holder.txtActivityCount.setText("");
		else
			holder.txtActivityCount.setText(count + " " + context.getString(count == 1 ? R.string.activity_singular : R.string.activity_plural));
		holder.txtDistance.setText(DisplayUtils.formatTotalDistance(distance, context));

		switch(mode) {
		case Overall:
			holder.txtMonth.setVisibility(View.GONE);
			holder.txtYear.setVisibility(View.VISIBLE);
			holder.txtYear.setText(context.getString(R.string.overall));
			break;
		case Year:
			holder.txtMonth.setVisibility(View.GONE);
			holder.txtYear.setVisibility(View.VISIBLE);
			holder.txtYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
			break;
		case Month:
			holder.txtMonth.setVisibility(View.VISIBLE);
			holder.txtYear.setVisibility(View.GONE);
			// Headers in the current year show only the month name, such as "March"; headers in
			// other years add the year, such as "Mar 2014".
			if (calendar.get(Calendar.YEAR) == currentYear)
				holder.txtMonth.setText(monthFormat.format(calendar.getTime()));
			else
				holder.txtMonth.setText(monthYearFormat.format(calendar.getTime()));
			break;
		case Week: {
			holder.txtMonth.setVisibility(View.VISIBLE);
			holder.txtYear.setVisibility(View.GONE);
			// In a year other than the current one, the week number gets a two-digit year in
			// brackets, so week 12 of 2014 reads as the week string followed by " 12 (14)".
			String text = context.getString(R.string.week) + " " + calendar.get(Calendar.WEEK_OF_YEAR);
			if (calendar.get(Calendar.YEAR) != currentYear)
				text += " (" + shortYearFormat.format(calendar.getTime()) + ")";
			holder.txtMonth.setText(text);
			break;
		}
		}
	}

	public void setMode(Mode mode) {
		// Notifying the change makes the list request header ids and header views again under the
		// new grouping.
		this.mode = mode;
		this.notifyDataSetChanged();
	}

	public void setFilterIds(List<Integer> filterIds) {
		// This does not refresh the list; the new filter only affects the totals of headers built
		// after the call.
		this.filterIds = filterIds;
	}
}
