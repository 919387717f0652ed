package com.dradatro.android.tablet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.tablet.util.DrawableProvider;
import com.dradatro.android.tablet.util.LruCache;
import com.dradatro.android.tablet.util.SessionSource;
import com.dradatro.android.tablet.ui.CalendarWeekView;
import com.dradatro.android.util.WorkoutResourceMapper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the session calendar. The adapter shows {@link com.dradatro.android.tablet.ui.CalendarWeekView}s of
 * each week in a list.
 * <p/>
 * The adapter caches the icon drawables and shares them over all week views.
 */
public final class CalendarAdapter extends ArrayAdapter<Void> implements SessionSource, DrawableProvider {

    /**
     * Callback interface.
     */
    public interface AdapterListener {

        /**
         * Receives the selected date key and the visible month; postResult says whether the
         * selection should also be reported onward.
         */
        void onCalendarChanged(final int selectedDate, int currentDate, boolean postResult);
        void showSessionDialog(List<SessionEntry> sessions);
        /**
         * Keys are year * 1000 + day of year; the adapter reads the returned map on every row
         * bind.
         */
        HashMap<Integer, List<SessionEntry>> getSessionsByDay();

    }

    /**
     * Context.
     */
    private final Context context;

    /**
     * The inflater to inflate the calendar row/week views.
     */
    private final LayoutInflater inflater;

    /**
     * Adapter listener.
     */
    private final AdapterListener listener;

    /**
     * The pixel height of each row.
     */
    private int rowHeight;

    /**
     * The base date (today).
     */
    private final Calendar baseDate;

    /**
     * The month of the currently visible date.
     */
    private int currentMonthKey;

    /**
     * The currently selected date.
     */
    private int selectedDate;

    /**
     * The current date.
     */
    private int todayKey;

    /**
     * Scratch calendar instance, that is reused.
     */
    private final Calendar scratchCalendar;

    /**
     * This cache owns the cached list of drawables.
     */
    private final LruCache<Integer, Drawable> drawableCache;

    /**
     * Creates a new instance of this class.
     *
     * @param context the context
     * @param listener the listener
     * @param rowHeight the row height, not used; a fixed initial height is applied
     */
    public CalendarAdapter(final Context context, final AdapterListener listener, int rowHeight) {
        super(context, 0);
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        // fixed initial row height until the list reports its real height
        this.rowHeight = (int)Math.floor(16.0);

        // save the base date
        this.baseDate = Calendar.getInstance();
        // Day key is year * 1000 + day of year, e.g. day 33 of year Y gives Y * 1000 + 33. It must
        // match the keys the session loader builds.
        this.todayKey = baseDate.get(Calendar.YEAR) * 1000 + baseDate.get(Calendar.DAY_OF_YEAR);

        // HOUR_OF_DAY is set to 0 and HOUR cleared, so the base date sits at the start of the day
        // and the before() checks in getPositionForDate compare whole days.
        baseDate.set(Calendar.HOUR_OF_DAY, 0);
        baseDate.clear(Calendar.HOUR);
        baseDate.clear(Calendar.AM_PM);
        baseDate.clear(Calendar.MINUTE);
        baseDate.clear(Calendar.SECOND);
        baseDate.clear(Calendar.MILLISECOND);

        // move the base date to the last day of the current month
        this.baseDate.set(Calendar.DATE, baseDate.getActualMaximum(Calendar.DATE));

        // go back until we reach the first day of that week
        while(baseDate.get(Calendar.DAY_OF_WEEK) != baseDate.getFirstDayOfWeek()) {
            // Runs at most six times. It leaves the base date on the first day of the week that
            // holds the month's last day.
            baseDate.add(Calendar.DATE, -1);
        }

        // save the current month
        this.currentMonthKey = this.baseDate.get(Calendar.YEAR) * 100 + this.baseDate.get(Calendar.MONTH);

        // Shared by getView and peekWeekCalendar, so its value only holds until the next call.
        this.scratchCalendar = Calendar.getInstance();
        // The size argument is not used; the cache always holds 20 entries.
        this.drawableCache = new LruCache<Integer, Drawable>(20);
    }

    /**
     * Returns the calendar for the current week. If the month changes, the adapter reloads the list.
     *
     * @param pos the position of the week
     *
     * @return the current week calendar
     */
    public Calendar getWeekCalendar(final int pos) {
        // calculate the offset
        this.scratchCalendar.setTimeInMillis(baseDate.getTimeInMillis());
        // The last position, Integer.MAX_VALUE - 1, maps to offset 0, the base week. Each lower
        // position is one week earlier, e.g. MAX_VALUE - 3 is two weeks back.
        this.scratchCalendar.add(Calendar.WEEK_OF_MONTH, pos + 1 - Integer.MAX_VALUE);

        // fetch the month of this week
        int currentMonthKey = scratchCalendar.get(Calendar.YEAR) * 100 + scratchCalendar.get(Calendar.MONTH);

        // if the month key has changed, reload the adapter and return the current week
        if(currentMonthKey != this.currentMonthKey) {
            // The month key is year * 100 + zero-based month. A change redraws all rows, because
            // each week view is bound with the current month key.
            this.currentMonthKey = currentMonthKey;
            notifyDataSetChanged();
        }
        // Returns a copy, because the scratch calendar is overwritten by the next call.
        return (Calendar) scratchCalendar.clone();
    }

    /**
     * Returns a reference to the calendar for the given position, without changing it.
     *
     * @param pos the position
     *
     * @return the calendar instance
     */
    public Calendar peekWeekCalendar(final int pos) {
        this.scratchCalendar.setTimeInMillis(baseDate.getTimeInMillis());
        this.scratchCalendar.add(Calendar.WEEK_OF_MONTH, pos + 1 - Integer.MAX_VALUE);

        // Returns the shared scratch instance. Callers must read it before the adapter computes
        // another week.
        return this.scratchCalendar;
    }

    /**
     * Sets the height of a row from the total height, which is divided over six rows.
     * <p/>
     * Also causes the adapter to perform a data reload, because of a changed item heights.
     *
     * @param rowHeight the total height for six rows
     */
    public void setRowHeight(final int rowHeight) {

        // The total is split over six rows and rounded down, e.g. 620 px gives 103 px per row.
        this.rowHeight = (int)Math.floor(rowHeight / 6f);
        notifyDataSetChanged();
    }

    /**
     * We have one item per week.
     *
     * @return the count
     */
    @Override
    public int getCount() {
        // The list is practically endless into the past. The last position is the base week, and
        // earlier weeks sit at lower positions.
        return Integer.MAX_VALUE;
    }

    /**
     * This returns 0 as id for each view.
     *
     * @param pos the position
     *
     * @return 0
     */
    @Override
    public long getItemId(int pos) {
        // No stable ids, so rows are always rebound by position.
        return 0;
    }

    /**
     * Returns the view. For each week a new view is inflated and drawn using other special information.
     *
     * @param pos the position
     * @param convertView the old view, which can be reused
     * @param parent the parent view group
     *
     * @return the new or reused view
     */
    @Override
    public View getView(final int pos, final View convertView, final ViewGroup parent) {

        final View v = convertView == null ? this.inflater.inflate(R.layout.list_item_tablet_history_calendar, null) : convertView;

        // Applied on every bind, so a new height from setRowHeight reaches recycled rows too.
        v.setMinimumHeight(this.rowHeight);

        final CalendarWeekView weekView =
            (CalendarWeekView) v.findViewById(R.id.list_item_tablet_history_calendar_week);

        // calculate the offset
        this.scratchCalendar.setTimeInMillis(this.baseDate.getTimeInMillis());
        // Same offset as getWeekCalendar, but binding a row never changes the current month key.
        this.scratchCalendar.add(Calendar.WEEK_OF_MONTH, pos + 1 - Integer.MAX_VALUE);
      // put the data in the view
        weekView.setWeek(this.scratchCalendar, this.currentMonthKey, this.selectedDate,
            this.todayKey, listener.getSessionsByDay(), this);
        // The adapter receives selection and multi-session callbacks from the week view.
        weekView.setSessionSource(this);

        return v;
    }

    /**
     * Returns the position for a given date.
     *
     * @param calendar the calendar instance used to calculate the position
     *
     * @return the position in the list
     */
    public int getPositionForDate(final Calendar calendar) {
        // Changes the caller's calendar: it moves to the first of its month, then steps forward in
        // weeks.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        int count = 0;
        // Counts whole weeks until the date reaches the base date. A date on or after the base
        // date gives 0.
        while(calendar.before(baseDate)) {
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
            ++count;
        }

        // Inverts the week offset, e.g. a count of 0 gives MAX_VALUE - 1, the last row.
        return Integer.MAX_VALUE - count - 1;
    }

    /**
     * This is called by views when they are selected.
     *
     * @param date the date
     * @param month the month
     * @param postResult pass true to also notify the listener
     */
    @Override
    public void updateSelection(final int date, final int month, final boolean postResult) {
        // The listener gets the new selection, together with the month passed by the view.
        this.selectedDate = date;
        this.listener.onCalendarChanged(this.selectedDate, month, postResult);
    }

    /**
     * This is called by views, when there are multiple sessions for one day.
     *
     * @param date     the date
     * @param sessions the sessions for that day
     */
    @Override
    public void setSessions(final int date, final List<SessionEntry> sessions) {
        // The date is selected before the dialog opens for the day's sessions.
        this.selectedDate = date;
        this.listener.showSessionDialog(sessions);
    }

    /**
     * Sets the date as selected.
     *
     * @param dateKey the date key to select
     */
    public void setSelectedDate(final int dateKey) {
        // Only stores the key; rows show it when they are next bound.
        this.selectedDate = dateKey;
    }

    /**
     * Returns the {@link android.graphics.drawable.Drawable} for an icon id.
     *
     * @param icon the icon id
     *
     * @return the drawable
     */
    @Override
    public Drawable getDrawable(final int icon) {
        // Icons are cached by workout icon id and shared by all week views.
        Drawable drawable = this.drawableCache.get(icon);

        if(drawable == null) {
            final int iconRes = WorkoutResourceMapper.getIconResource(icon, getContext());
            drawable = this.context.getResources().getDrawable(iconRes);
            // Stored with -1, which marks an entry that never expires.
            this.drawableCache.put(icon, drawable, -1);
        }

        return drawable;
    }


}
