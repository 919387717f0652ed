/*
 * Shows an endless list of calendar weeks that runs into the past, with day-name headers and a
 * month title. An AsyncTaskLoader reads sessions off the main thread into a map keyed by
 * year*1000+day-of-year, which is copied into the sessionsByDay field shared with CalendarAdapter.
 * Scrolling updates the title, and when a user scroll comes to rest the list smoothly snaps to the
 * first week of the visible month and posts a MonthChangedEvent. Selection travels as a sticky
 * MonthSelectedEvent, which this fragment also receives while it is started.
 */
package com.dradatro.android.tablet.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.tablet.CalendarAdapter;
import com.dradatro.android.tablet.SessionEntry;
import com.dradatro.android.tablet.events.MonthChangedEvent;
import com.dradatro.android.tablet.events.MonthSelectedEvent;
import com.dradatro.android.tablet.events.SessionSummaryEvent;
import com.dradatro.android.tablet.util.RowHeightListener;
import com.dradatro.android.tablet.ui.CalendarWeekView;
import com.dradatro.android.tablet.ui.SessionCalendarListView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that displays the list of calendar weeks.
 */
public class SessionCalendarFragment extends Fragment implements AbsListView.OnScrollListener, CalendarAdapter.AdapterListener, RowHeightListener {

    /**
     * IDs of the day name views.
     */
    private static final int[] DAY_IDS = {
        R.id.fragment_session_calendar_day0, R.id.fragment_session_calendar_day1,
        R.id.fragment_session_calendar_day2, R.id.fragment_session_calendar_day3,
        R.id.fragment_session_calendar_day4, R.id.fragment_session_calendar_day5,
        R.id.fragment_session_calendar_day6};

    /**
     * Title text view showing the visible month.
     */
    @Bind(R.id.fragment_session_calendar_title) protected TextView titleTextView;

    /**
     * Session count text view.
     */
    @Bind(R.id.fragment_session_calendar_session_count) protected TextView sessionCountTextView;

    /**
     * Inner list view.
     */
    @Bind(R.id.fragment_session_calendar_list) protected SessionCalendarListView listView;

    /**
     * Calender adapter.
     */
    private CalendarAdapter adapter;

    /**
     * Root view of the fragment.
     */
    private ViewGroup rootView;

    /**
     * The first visible item.
     */
    private int firstVisibleItem;

    /**
     * Previous first visible row, used to detect whether the list was scrolled.
     */
    private int previousFirstVisible;

    /**
     * Last month title shown.
     */
    private String monthTitle;

    /**
     * The month loaded in the title currently.
     */
    private int titleMonth = -1;

    /**
     * The selected date to keep history on rotation.
     */
    private int selectedKey = -1;

    /**
     * True while the list is scrolled programmatically.
     */
    private boolean programmaticScroll;

    /**
     * This is used to do scrolling after scroll state idle.
     */
    private boolean pendingScroll;

    /**
     * Creates a new instance of this class.
     *
     * @return the class instance
     */
    public static SessionCalendarFragment newInstance() {
        return new SessionCalendarFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before onCreateView, so the view can attach it and set the
        // selection. The adapter applies its own fixed initial row height, so the 96 has no
        // effect; the real height arrives later through setRowHeight.
        this.adapter = new CalendarAdapter(getActivity(), this, 96);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // SessionLoader does not start itself from onStartLoading, so forceLoad is what actually
        // runs loadInBackground. The result lands in onLoadFinished.
        getLoaderManager().initLoader(0, null, this.loaderCallbacks).forceLoad();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky delivers the latest sticky event of each subscribed type at once, so a
        // selection posted while the fragment was stopped is still applied. onStop unregisters, so
        // no events arrive while the fragment is stopped.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only saved when a row exists, because getChildAt(0) would otherwise be null. The pixel
        // top of the first row is stored with the position so onCreateView can restore the exact
        // scroll under these two keys.
        if(this.listView != null && this.listView.getChildCount() > 0) {
            outState.putInt("calendarPosition", this.listView.getFirstVisiblePosition());
            outState.putInt("calendarOffset", this.listView.getChildAt(0).getTop());
        }
    }

    /**
     * Receives the selected month.
     *
     * @param event the event
     */
    public void onEventMainThread(final MonthSelectedEvent event) {
        // Only a changed value is pushed to the visible week views and the adapter. Children that
        // are not CalendarWeekView instances are skipped.
        if(this.selectedKey != event.month) {
            this.selectedKey = event.month;
            if(this.listView != null) {
                for(int i = 0; i < this.listView.getChildCount(); ++i) {
                    if(this.listView.getChildAt(i) instanceof CalendarWeekView) {
                        ((CalendarWeekView) this.listView.getChildAt(i)).setSelectedDate(event.month);
                    }
                }
            }
            // The adapter keeps the value so that week views bound later in getView also show it
            // as selected.
            if(this.adapter != null) {
                this.adapter.setSelectedDate(event.month);
            }
        }
    }

    /**
     * Update the number of sessions
     */
    public void onEventMainThread(final SessionSummaryEvent event) {
        // A count of 0 clears the text and 1 uses the singular string. Everything else, including
        // negative counts, uses the plural string; for example 5 gives "5 " followed by the plural
        // string.
        if(event.sessionCount == 0) {
            sessionCountTextView.setText("");
        }
        else if(event.sessionCount == 1) {
            sessionCountTextView.setText(event.sessionCount + " " + getString(R.string.activity_singular));
        }
        else {
            sessionCountTextView.setText(event.sessionCount + " " + getString(R.string.activity_plural));
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tablet_session_calendar, container, false);

        // Fills the three @Bind fields through the generated binder. This must run before
        // titleTextView and listView are used below; onDestroyView undoes it.
        ButterKnife.bind(this, this.rootView);

        // write the title
        titleTextView.setText(this.monthFormat.format(Calendar.getInstance().getTime()));
        listView.setOnScrollListener(this);

        // label the 7 day name views, starting with the first day of the week
        final Calendar calendar = Calendar.getInstance();
        // Moves to the locale's first weekday within the current week, so the seven labels start
        // on the same weekday as the adapter's weeks, which are aligned to getFirstDayOfWeek.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        // "EEE" gives the short weekday name. The loop labels one view per DAY_IDS entry and
        // advances one day each time.
        final SimpleDateFormat format = new SimpleDateFormat("EEE");
        for(int i = 0; i < DAY_IDS.length; ++i) {
            final TextView v = (TextView) this.rootView.findViewById(DAY_IDS[i]);
            v.setText(format.format(calendar.getTime()));

            // go to the next day
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }

        // use the adapter in the list
        listView.setAdapter(this.adapter);
        // The list reports its total height here; the adapter divides it by six to get the row
        // height and reloads.
        listView.setRowHeightListener(this);

        // selectedKey lives only in this fragment instance, not in the saved state, so it is
        // reapplied only while the instance survives a view rebuild.
        if(this.selectedKey != -1) {
            this.adapter.setSelectedDate(this.selectedKey);
        }

        if(savedInstanceState != null && savedInstanceState.containsKey("calendarPosition")) {
            // restore the scroll position and let the adapter update the visible month
            int position = savedInstanceState.getInt("calendarPosition");
            int offset = savedInstanceState.getInt("calendarOffset");
            // Restores the exact row and pixel offset that onSaveInstanceState saved.
            listView.setSelectionFromTop(position, offset);
            // The return value is unused. The call sets the adapter's current month from the week
            // three rows below the top, the same offset onScroll uses, and reloads the adapter if
            // that month changed.
            this.adapter.getWeekCalendar(position + 3);
        }
        else {
            // The last position, Integer.MAX_VALUE - 1, maps to an offset of zero weeks from the
            // adapter's base date. That is the week holding the last day of the current month, so
            // the list opens at its bottom.
            listView.setSelection(this.adapter.getCount() - 1);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // After this the bound fields are null, which is why onScroll checks titleTextView before
        // using it.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public final void onCalendarChanged(final int date, final int currentDate, final boolean postResult) {
        // Posted as sticky so that subscribers registering later, including this fragment through
        // registerSticky, still get the latest selection. The adapter calls this from
        // updateSelection.
        EventBus.getDefault().postSticky(new MonthSelectedEvent(currentDate, date, postResult));
    }

    @Override
    public final void showSessionDialog(final List<SessionEntry> sessions) {

        // Only the ids are passed to the dialog. The child fragment manager ties the dialog to
        // this fragment's lifecycle.
        ArrayList<Integer> sessionIds = new ArrayList<Integer>(sessions.size());
        for(SessionEntry session : sessions) {
            sessionIds.add(session.sessionId);
        }

        com.dradatro.android.tablet.fragments.SessionSelectDialogFragment.newInstance(sessionIds).show(getChildFragmentManager(), "dialog-session-select");
    }

    /**
     * Reloads the sessions.
     */
    public final void reloadSessions() {
        // getLoaderManager needs an attached fragment. The loader is destroyed first because
        // initLoader with an existing id reuses that loader and would not query again.
        if(isAdded()) {
            // destroy the old loader
            getLoaderManager().destroyLoader(0);
            getLoaderManager().initLoader(0, null, this.loaderCallbacks).forceLoad();
        }
    }

    /**
     * Sessions by day.
     */
    private final HashMap<Integer, List<SessionEntry>> sessionsByDay = new HashMap<Integer, List<SessionEntry>>();

    /**
     * Format for the month.
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");

    /**
     * Callbacks for the loader.
     */
    final LoaderManager.LoaderCallbacks<HashMap<Integer, List<SessionEntry>>> loaderCallbacks = new LoaderManager.LoaderCallbacks<HashMap<Integer, List<SessionEntry>>>() {

        @Override
        public final Loader<HashMap<Integer, List<SessionEntry>>> onCreateLoader(final int id, final Bundle args) {
            // The activity context is passed on; the loader uses it to reach the content resolver.
            return new SessionLoader(getActivity());
        }

        @Override
        public final void onLoadFinished(final Loader<HashMap<Integer, List<SessionEntry>>> loader, final HashMap<Integer, List<SessionEntry>> data) {
            // The map is refilled in place rather than replaced, because the field is final and
            // the same instance is handed to week views on every getView. It is only changed here,
            // on the main thread.
            SessionCalendarFragment.this.sessionsByDay.clear();
            SessionCalendarFragment.this.sessionsByDay.putAll(data);

            if(adapter != null) {
                // check if the selected date still has sessions
                if(!SessionCalendarFragment.this.sessionsByDay.containsKey(SessionCalendarFragment.this.selectedKey)) {
                    SessionCalendarFragment.this.adapter.setSelectedDate(-1);
                    SessionCalendarFragment.this.selectedKey = -1;
                }
                // Rebinds the visible weeks so they pick up the refilled map.
                SessionCalendarFragment.this.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public final void onLoaderReset(final Loader<HashMap<Integer, List<SessionEntry>>> loader) {
        }
    };

    /**
     * Sessions for each day.
     *
     * @return the list
     */
    @Override
    public final HashMap<Integer, List<SessionEntry>> getSessionsByDay() {
        // Returns the live map itself, so callers see each later reload.
        return this.sessionsByDay;
    }

    /**
     * Loads the sessions.
     */
    private final static class SessionLoader extends AsyncTaskLoader<HashMap<Integer, List<SessionEntry>>> {

        /**
         * Creates a new instance of this loader.
         *
         * @param context the context
         */
        public SessionLoader(final Context context) {
            super(context);
        }

        @Override
        public final HashMap<Integer, List<SessionEntry>> loadInBackground() {
            // A fresh map is built on the worker thread, so the shared map is never touched off
            // the main thread.
            final HashMap<Integer, List<SessionEntry>> sessionsByDay = new HashMap<Integer, List<SessionEntry>>();

            // Only rows with a negative deletedAt are selected. With no sort order, rows come in
            // the provider's default order.
            Cursor cursor = getContext().getContentResolver().query(DradatroContentProvider.sessionsUri,
                new String[] { "_ID", "startTime", "sportType", "distance", "workoutType" }, "deletedAt < 0", null, null);

            // A null cursor yields an empty map.
            if(cursor != null) {
                // One Calendar in the default time zone is reused for every row, so sessions are
                // grouped by local day.
                final Calendar cal = Calendar.getInstance();

                while(cursor.moveToNext()) {
                    final int id = cursor.getInt(cursor.getColumnIndex("_ID"));
                    final long time = cursor.getLong(cursor.getColumnIndex("startTime"));
                    final int sportType = cursor.getInt(cursor.getColumnIndex("sportType"));
                    final long distance = cursor.getLong(cursor.getColumnIndex("distance"));
                    final int workoutType = cursor.getInt(cursor.getColumnIndex("workoutType"));

                    WorkoutType.Type type = WorkoutType.Type.getType(workoutType);

                    // manual session match this criteria
                    final boolean manual = type == WorkoutType.Type.ManualEntry || distance == 0;

                    // get the key for the start date
                    cal.setTimeInMillis(time);
                    // Uses the same formula as the adapter's todayKey. Day-of-year is at most 366,
                    // so keys never collide across years; for example, day 45 of year Y gives
                    // Y*1000 + 45.
                    final int dateKey = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);

                    // create a session entry
                    final SessionEntry entry = new SessionEntry();
                    entry.sessionId = id;
                    entry.sportType = sportType;
                    entry.manual = manual;

                    // A day's list is created with its first session, and later sessions of the
                    // same day are appended in cursor order.
                    if(sessionsByDay.get(dateKey) == null) {
                        sessionsByDay.put(dateKey, new ArrayList<SessionEntry>(1));
                    }

                    sessionsByDay.get(dateKey).add(entry);
                }

                cursor.close();
            }

            return sessionsByDay;
        }

    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

        // Scrolls started by the snap below are ignored, so they set neither the title nor
        // pendingScroll.
        if(!this.programmaticScroll) {
            if(titleTextView != null &&  this.adapter != null && this.firstVisibleItem != firstVisibleItem) {
                this.firstVisibleItem = firstVisibleItem;

                // fetch the calendar for the new item
                final Calendar calendar = this.adapter.peekWeekCalendar(firstVisibleItem + 3);
                // Only the month number is compared, so the title is reformatted only when that
                // number changes.
                if(calendar.get(Calendar.MONTH) != this.titleMonth) {
                    this.titleMonth = calendar.get(Calendar.MONTH);
                    titleTextView.setText(this.monthFormat.format(calendar.getTime()));
                }
            }

            if(this.previousFirstVisible != firstVisibleItem) {
                // Marks that a user scroll moved the first row, so the next idle state snaps the
                // list.
                this.pendingScroll = true;
                this.previousFirstVisible = firstVisibleItem;
            }
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The idle state that ends a snap only clears the flag, so the snap does not trigger
            // another snap.
            if(this.programmaticScroll) {
                this.programmaticScroll = false;
            } else {
                final int pos = this.listView.getFirstVisiblePosition();
                // Unlike peekWeekCalendar, this returns a clone and may call notifyDataSetChanged,
                // so week views are repainted for the new current month.
                final Calendar calendar = this.adapter.getWeekCalendar(pos + 3);
                final CharSequence title = this.monthFormat.format(calendar.getTime());
                this.monthTitle = title.toString();
                titleTextView.setText(title);

                EventBus.getDefault().post(new MonthChangedEvent(calendar));

                if(this.pendingScroll) {

                    // Posted so that it runs after the layout caused by notifyDataSetChanged, when
                    // the children are current.
                    listView.post( new Runnable() {
                        @Override
                        public void run() {
                            // getPositionForDate moves the calendar to day 1 of its month and
                            // counts whole weeks up to the base date. Zero weeks gives MAX_VALUE-1
                            // and one week gives MAX_VALUE-2. Subtracting the first visible
                            // position turns the result into a child index, which is negative when
                            // the target row is above the screen.
                            int position = adapter.getPositionForDate(calendar) - listView.getFirstVisiblePosition();

                            int offset;

                            if(position < 0) {
                                // Rows above the screen have no view, so the distance is estimated
                                // from the first child's height. For example, position -2 with top
                                // -10 and height 100 gives an offset of -210.
                                offset = listView.getChildAt(0).getTop() - Math.abs(position)
                                    * listView.getChildAt(0).getHeight();
                            }
                            else {
                                // A target row on screen is scrolled to the top by moving it the
                                // distance of its own top edge.
                                offset = listView.getChildAt(position).getTop();
                            }

                            // The flag is set only when the list can move, and stays true until
                            // this scroll goes idle, so the scroll is not handled as a user scroll.
                            // The list is endless into the past, so only a scroll down can be
                            // stopped, by the last row already ending at the list's bottom.
                            final View lastRow = listView.getChildAt(listView.getChildCount() - 1);
                            // && binds tighter than ||, so any negative offset sets the flag. A
                            // positive offset sets it only if the list can still move down, and an
                            // offset of zero leaves it false.
                            SessionCalendarFragment.this.programmaticScroll = offset < 0 || offset > 0
                                && (listView.getLastVisiblePosition() < adapter.getCount() - 1
                                    || lastRow.getBottom() != listView.getHeight() - listView.getPaddingBottom());
                            // The list scrolls by the computed distance over 1000 ms.
                            listView.smoothScrollBy(offset, 1000);
                            SessionCalendarFragment.this.pendingScroll = false;
                        }
                    });
                }

            }
        }
    }

    @Override
    public final void setRowHeight(final int rowHeight) {
        // Passes the list's total height on to the adapter.
        this.adapter.setRowHeight(rowHeight);
    }

}
