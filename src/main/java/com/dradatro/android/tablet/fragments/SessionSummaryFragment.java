/*
 * Loads the sums of one calendar month's sessions and shows distance, duration, elevation gain and
 * calories, then posts the month's bounds, duration and session count as a sticky
 * SessionSummaryEvent. The month comes from setDate, called directly or through a
 * MonthChangedEvent, and defaults to the current month. A change restarts the loader, whose query
 * spans from the first instant of the month up to the first instant of the next.
 */
package com.dradatro.android.tablet.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.tablet.events.MonthChangedEvent;
import com.dradatro.android.tablet.events.SessionSummaryEvent;
import com.dradatro.android.util.WorkoutResourceMapper;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

/**
 * Totals of the month shown in the calendar: distance, duration, elevation gain and calories. The
 * session count goes to the calendar as a {@link SessionSummaryEvent}.
 */
public class SessionSummaryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ID = 0;

    /**
     * -1 until a month is set; onActivityCreated then replaces it with the current year and month.
     */
    private int year = -1;

    /**
     * Zero-based, as Calendar.MONTH uses it.
     */
    private int month = -1;

    private TextView distanceText;

    private TextView durationText;

    private TextView elevationText;

    private TextView caloriesText;

    public static SessionSummaryFragment newInstance() {
        return new SessionSummaryFragment();
    }

    /**
     * Shows the totals of a month.
     *
     * @param year the year
     * @param month the zero-based month
     */
    public void setDate(final int year, final int month) {
        // Setting the same month again does nothing, so repeated events don't reload.
        if (this.year != year || this.month != month) {
            this.year = year;
            this.month = month;
            // Before the fragment is added only the fields change; onActivityCreated later starts
            // the loader with them.
            if (isAdded()) {
                getLoaderManager().restartLoader(LOADER_ID, null, this);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tablet_session_summary, container, false);
        distanceText = (TextView) view.findViewById(R.id.fragment_tablet_session_summary_distance);
        durationText = (TextView) view.findViewById(R.id.fragment_tablet_session_summary_duration);
        elevationText = (TextView) view.findViewById(R.id.fragment_tablet_session_summary_elevation);
        caloriesText = (TextView) view.findViewById(R.id.fragment_tablet_session_summary_calories);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps a month that setDate set before the activity was created.
        if (year == -1) {
            final Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH);
        }
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A plain register, not a sticky one: only month changes posted while the fragment is
        // started arrive.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        distanceText = null;
        durationText = null;
        elevationText = null;
        caloriesText = null;
        super.onDestroyView();
    }

    /**
     * The calendar was scrolled to another month.
     */
    public void onEventMainThread(final MonthChangedEvent event) {
        setDate(event.year, event.month);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        final Calendar calendar = Calendar.getInstance();
        // clear() drops the current time, so the month starts at midnight of its first day in
        // local time.
        calendar.clear();
        calendar.set(year, month, 1);
        final long start = calendar.getTimeInMillis();
        // The end bound is exclusive; for month 11 the add rolls over to January of the next year.
        calendar.add(Calendar.MONTH, 1);
        final long end = calendar.getTimeInMillis();
        return new CursorLoader(getActivity(), DradatroContentProvider.sessionsSummaryUri, null,
            "deletedAt < 0 AND startTime >= ? AND startTime < ?",
            new String[] { String.valueOf(start), String.valueOf(end) }, null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        int count = 0;
        float distance = 0;
        long duration = 0;
        int elevationGain = 0;
        int calories = 0;
        // A null or empty cursor leaves all totals at zero, and these zeros are shown and posted.
        if (data != null && data.moveToFirst()) {
            count = data.getInt(data.getColumnIndex("sessionCount"));
            distance = data.getFloat(data.getColumnIndex("sumDistance"));
            duration = data.getLong(data.getColumnIndex("sumRuntime"));
            elevationGain = data.getInt(data.getColumnIndex("sumElevationGain"));
            calories = data.getInt(data.getColumnIndex("sumCalories"));
        }
        // After onDestroyView the texts are null; the event is still posted.
        if (distanceText != null) {
            distanceText.setText(WorkoutResourceMapper.formatDistance(distance, getActivity()));
            durationText.setText(WorkoutResourceMapper.formatDuration(duration));
            elevationText.setText(WorkoutResourceMapper.formatElevationWithUnit(elevationGain, getActivity()));
            caloriesText.setText(WorkoutResourceMapper.formatCalories(calories, true, getActivity()));
        }
        final CursorLoader cursorLoader = (CursorLoader) loader;
        // The bounds are read back from the loader's own arguments, so the event describes the
        // month that was queried even if year and month have changed since.
        EventBus.getDefault().postSticky(new SessionSummaryEvent(Long.parseLong(cursorLoader.getSelectionArgs()[0]),
            Long.parseLong(cursorLoader.getSelectionArgs()[1]), duration, count));
    }

    /**
     * Nothing holds on to the cursor, because its values were copied out in onLoadFinished.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

}
