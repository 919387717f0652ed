/*
 * Shows one page of workout statistics that compares a previous period with the current one, for a
 * week, month, year or all time as chosen by the type argument. onCreate fixes two calendars, the
 * first shifted back one period. A sticky sport-type event, received once the view exists, starts
 * a loader that builds one content-provider selection per calendar and reads two summaries in the
 * background. onLoadFinished fills both columns and colors each current value against the previous
 * one, while the all-time page shows a single black column. The current summary, its calendar and
 * a snapshot bitmap are exposed for sharing.
 */
package com.dradatro.android.fragments.bolt;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.common.contentProvider.CursorHelper;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.StatisticsLoaderResult;
import com.dradatro.android.data.StatisticsSummary;
import com.dradatro.android.events.ui.StatisticsSportTypesChangedEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.ValueImageView;
import com.dradatro.android.util.SportTypeQueries;
import com.dradatro.android.util.WorkoutResourceMapper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own loader callbacks, and its loader id is offset by the page type so each page type
 * has a distinct id.
 */
public class StatisticsContentFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<StatisticsLoaderResult> {

    /**
     * The page type is passed through newInstance and also offsets the loader id, so TYPE_MONTH
     * uses LOADER_ID_BASE + 1.
     */
    public static final int TYPE_WEEK = 0;
    public static final int TYPE_MONTH = 1;
    public static final int TYPE_YEAR = 2;
    public static final int TYPE_ALL = 3;
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_SPORT_TYPES = "sportTypes";
    private static final int LOADER_ID_BASE = 5623164;
    /**
     * Month name and four-digit year in the default locale, used for both headers and share
     * titles.
     */
    SimpleDateFormat monthFormatter = new SimpleDateFormat("MMMM");
    SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
    /**
     * firstCalendar is the previous period (one week, month or year back, unchanged for TYPE_ALL)
     * and secondCalendar the current one; building a week selection moves both to the start of
     * their week.
     */
    Calendar firstCalendar;
    Calendar secondCalendar;
    @Bind(R.id.fragment_statistics_pager_item_headline_first_top) protected TextView firstTop;
    @Bind(R.id.fragment_statistics_pager_item_headline_first_bottom) protected TextView firstBottom;
    @Bind(R.id.fragment_statistics_pager_item_headline_second_top) protected TextView secondTop;
    @Bind(R.id.fragment_statistics_pager_item_headline_second_bottom) protected TextView secondBottom;
    @Bind(R.id.fragment_statistics_pager_item_content) protected View content;
    RowViewHolder distanceViewHolder;
    RowViewHolder durationViewHolder;
    RowViewHolder elevationGainViewHolder;
    RowViewHolder elevationLossViewHolder;
    RowViewHolder caloriesViewHolder;
    RowViewHolder cheersViewHolder;
    private int type;
    private int colorPositive;
    private int colorNegative;
    private int colorNeutral;
    /**
     * Set on every completed load to the current-period summary; null until the first load
     * finishes.
     */
    private StatisticsSummary dataForShare;
    /**
     * The same object as secondCalendar, so any change made to it while building a query shows
     * here too.
     */
    private Calendar calendarForShare;
    private int loaderId;
    private View root;

    public static StatisticsContentFragment newInstance(int type) {
        StatisticsContentFragment fragment = new StatisticsContentFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was not created through newInstance, so this line
        // then throws.
        type = getArguments().getInt(EXTRA_TYPE);
        loaderId = LOADER_ID_BASE + type;
        firstCalendar = Calendar.getInstance();
        // Example: with TYPE_MONTH on a day in March, firstCalendar lands on the same day of
        // February, clamped to the month's end when that day does not exist.
        subtractFromCalendar(firstCalendar);
        secondCalendar = Calendar.getInstance();
        Resources resources = getResources();
        colorPositive = resources.getColor(R.color.green);
        colorNegative = resources.getColor(R.color.red);
        colorNeutral = resources.getColor(R.color.grey_light);
        calendarForShare = secondCalendar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_statistics_pager_item, container, false);
        // Must run before the headers are written below, since it fills firstTop and the other
        // annotated fields.
        ButterKnife.bind(this, root);

        // Rows reuse the same inner ids, so each holder binds under its own row container rather
        // than under root.
        distanceViewHolder = new RowViewHolder(root.findViewById(R.id.fragment_statistics_pager_item_distance), R.drawable.ic_values_distance);
        durationViewHolder = new RowViewHolder(root.findViewById(R.id.fragment_statistics_pager_item_duration), R.drawable.ic_values_duration);
        // overlay type 5: elevation gain
        elevationGainViewHolder = new RowViewHolder(root.findViewById(R.id.fragment_statistics_pager_item_elevation_gain), R.drawable.ic_values_elevation_overlay, 5);
        // overlay type 4: elevation loss
        elevationLossViewHolder = new RowViewHolder(root.findViewById(R.id.fragment_statistics_pager_item_elevation_loss),
            R.drawable.ic_values_elevation_overlay, 4);
        caloriesViewHolder = new RowViewHolder(root.findViewById(R.id.fragment_statistics_pager_item_calories), R.drawable.ic_values_calories);
        cheersViewHolder = new RowViewHolder(root.findViewById(R.id.fragment_statistics_pager_item_cheers), R.drawable.ic_cheers);

        firstTop.setText(getHeaderValue(firstCalendar));

        // The all-time page has one column: the second header stays unset and the first column's
        // headline is drawn black.
        if (type != TYPE_ALL) {
            secondTop.setText(getHeaderValue(secondCalendar));
        } else {
            firstTop.setTextColor(getResources().getColor(R.color.black));
            firstBottom.setTextColor(getResources().getColor(R.color.black));
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sticky registration delivers an already posted sport-type event at once, which starts
        // the first load; until an event arrives no loader exists.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the views are unbound so a later sport-type event no longer starts a
        // load for this view.
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public Loader<StatisticsLoaderResult> onCreateLoader(int id, final Bundle args) {
        // Both selections are built here on the calling thread before any background work, and
        // building them can move the calendars to the start of the week.
        final ArrayList<Integer> sportTypes = args.getIntegerArrayList(EXTRA_SPORT_TYPES);
        final Pair<String, String[]> selectionAndArgsFirst = getSelectionAndArgs(firstCalendar, sportTypes);
        final Pair<String, String[]> selectionAndArgsSecond = getSelectionAndArgs(secondCalendar, sportTypes);
        // Uses the application context so the loader does not keep a reference to the activity.
        return new AsyncTaskLoader<StatisticsLoaderResult>(getActivity().getApplicationContext()) {
            @Override
            public StatisticsLoaderResult loadInBackground() {
                StatisticsLoaderResult result = new StatisticsLoaderResult();
                // The first cursor covers the previous period and the second the current one; for
                // TYPE_ALL both queries are identical because the selection ignores the calendar.
                Cursor firstCursor = getContext().getContentResolver()
                    .query(DradatroContentProvider.sessionsSummaryUri, null, selectionAndArgsFirst.first, selectionAndArgsFirst.second, null);
                Cursor secondCursor = getContext().getContentResolver()
                    .query(DradatroContentProvider.sessionsSummaryUri, null, selectionAndArgsSecond.first, selectionAndArgsSecond.second, null);
                result.first = StatisticsSummary.fromCursor(firstCursor);
                result.second = StatisticsSummary.fromCursor(secondCursor);
                // Closed only after both summaries have been read from them.
                CursorHelper.closeCursor(firstCursor);
                CursorHelper.closeCursor(secondCursor);
                return result;
            }
        };
    }

    @Override
    public void onLoaderReset(Loader<StatisticsLoaderResult> loader) {
    }

    @Override
    public void onLoadFinished(Loader<StatisticsLoaderResult> loader, StatisticsLoaderResult data) {
        // Skips the update when the load ends after the activity is finishing or the fragment is
        // detached, since getString and getResources need an attached fragment.
        if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
            final StatisticsSummary first = data.first;
            final StatisticsSummary second = data.second;
            dataForShare = second;
            final String firstDistance = WorkoutResourceMapper.formatDistance(first.distance, getActivity());
            final String firstDuration = WorkoutResourceMapper.formatDuration(first.duration);

            // Example: 1 activity uses the singular string, while 0 or 3 use the plural.
            firstBottom.setText(String
                .valueOf(first.activities) + " " + getString(first.activities == 1 ? R.string.activity_singular : R.string.activity_plural));
            distanceViewHolder.firstValue.setText(firstDistance);
            durationViewHolder.firstValue.setText(firstDuration);
            caloriesViewHolder.firstValue.setText(WorkoutResourceMapper.formatCalories(first.calories));
            cheersViewHolder.firstValue.setText(String.valueOf(first.cheers));
            elevationGainViewHolder.firstValue.setText(WorkoutResourceMapper.formatElevation(first.elevationGain, getActivity()));
            elevationLossViewHolder.firstValue.setText(WorkoutResourceMapper.formatElevation(first.elevationLoss, getActivity()));

            // All-time values have nothing to compare with, so only the first column is filled and
            // all of it is drawn black.
            if (type == TYPE_ALL) {
                final int color = getResources().getColor(R.color.black);
                distanceViewHolder.firstValue.setTextColor(color);
                durationViewHolder.firstValue.setTextColor(color);
                caloriesViewHolder.firstValue.setTextColor(color);
                cheersViewHolder.firstValue.setTextColor(color);
                elevationGainViewHolder.firstValue.setTextColor(color);
                elevationLossViewHolder.firstValue.setTextColor(color);
            } else {
                final String secondDistance = WorkoutResourceMapper.formatDistance(second.distance, getActivity());
                final String secondDuration = WorkoutResourceMapper.formatDuration(second.duration);
                secondBottom.setText(String.valueOf(second.activities)
                    + " "
                    + getString(second.activities == 1 ? R.string.activity_singular : R.string.activity_plural));
                // Example: 3 previous and 5 current activities give the positive color, 5 and 3
                // the negative one, 4 and 4 neutral.
                secondBottom.setTextColor(getColor(first.activities, second.activities));
                distanceViewHolder.secondValue.setText(secondDistance);
                // Distance and duration also pass their display strings, so a change too small to
                // show as different text stays neutral.
                distanceViewHolder.secondValue.setTextColor(getColor(first.distance, second.distance, firstDistance, secondDistance));
                durationViewHolder.secondValue.setText(secondDuration);
                durationViewHolder.secondValue.setTextColor(getColor(first.duration, second.duration, firstDuration, secondDuration));
                caloriesViewHolder.secondValue.setText(WorkoutResourceMapper.formatCalories(second.calories));
                caloriesViewHolder.secondValue.setTextColor(getColor(first.calories, second.calories));
                cheersViewHolder.secondValue.setText(String.valueOf(second.cheers));
                cheersViewHolder.secondValue.setTextColor(getColor(first.cheers, second.cheers));
                elevationGainViewHolder.secondValue.setText(WorkoutResourceMapper.formatElevation(second.elevationGain, getActivity()));
                elevationGainViewHolder.secondValue.setTextColor(getColor(first.elevationGain, second.elevationGain));
                elevationLossViewHolder.secondValue.setText(WorkoutResourceMapper.formatElevation(second.elevationLoss, getActivity()));
                elevationLossViewHolder.secondValue.setTextColor(getColor(first.elevationLoss, second.elevationLoss));
            }
        }
    }

    public StatisticsSummary getDataForShare() {
        return dataForShare;
    }

    public Calendar getCalendarForShare() {
        return calendarForShare;
    }

    /**
     * Returns neutral when both values render to the same text, even if the raw numbers differ;
     * otherwise a drop from first to second is negative and anything else positive.
     */
    private int getColor(long first, long second, String firstFormatted, String secondFormatted) {
        if (firstFormatted.equals(secondFormatted)) {
            return colorNeutral;
        } else if (second < first) {
            return colorNegative;
        } else {
            return colorPositive;
        }
    }

    /**
     * Raw comparison with no text check: equal values are neutral, a drop from first to second is
     * negative, and a rise is positive.
     */
    private int getColor(int first, int second) {
        if (second == first) {
            return colorNeutral;
        } else if (second < first) {
            return colorNegative;
        } else {
            return colorPositive;
        }
    }

    /**
     * Called by EventBus on the main thread for each sport-type change, which restarts the load
     * with the new selection.
     */
    public void onEventMainThread(StatisticsSportTypesChangedEvent event) {
        load(event.selectedSports);
    }

    /**
     * Snapshots the content container through its drawing cache and returns null when no cache
     * could be built.
     */
    public Bitmap toBitmap() {
        final View content = this.content;
        //It might turn out that willNotCacheDrawing() returns true
        boolean willNotCache = content.willNotCacheDrawing();

        //This line is supposed to enable caching so that getDrawingCache returns a valid Object
        content.setWillNotCacheDrawing(false);
        content.buildDrawingCache();
        final Bitmap cacheBitmap = content.getDrawingCache();
        if (cacheBitmap == null) {
            // Restores the previous flag before returning, as the success path does.
            content.setWillNotCacheDrawing(willNotCache);
            return null;
        }
        // The bitmap is created from the cache before destroyDrawingCache releases it, so the
        // result does not depend on the cache.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        content.destroyDrawingCache();
        //restore the previous willNotCacheDrawing() state
        content.setWillNotCacheDrawing(willNotCache);
        return bitmap;
    }

    private void load(ArrayList<Integer> sportTypes) {
        final Bundle args = new Bundle();
        args.putIntegerArrayList(EXTRA_SPORT_TYPES, sportTypes);
        final LoaderManager loaderManager = getLoaderManager();
        // The first call creates the loader; later calls restart it so the new sport-type args
        // replace the old ones.
        Loader<StatisticsLoaderResult> loader = loaderManager.getLoader(loaderId);
        if (loader == null) {
            // forceLoad is needed because AsyncTaskLoader does not begin loading on its own when
            // it is started.
            loaderManager.initLoader(loaderId, args, this).forceLoad();
        } else {
            loaderManager.restartLoader(loaderId, args, this).forceLoad();
        }
    }

    /**
     * Changes the given calendar in place; TYPE_ALL leaves it untouched.
     */
    private void subtractFromCalendar(Calendar firstCalendar) {
        switch (type) {
            case TYPE_WEEK:
                firstCalendar.add(Calendar.WEEK_OF_YEAR, -1);
                break;
            case TYPE_MONTH:
                firstCalendar.add(Calendar.MONTH, -1);
                break;
            case TYPE_YEAR:
                firstCalendar.add(Calendar.YEAR, -1);
                break;
        }
    }

    /**
     * Builds a column headline; an unknown type yields an empty string.
     */
    private String getHeaderValue(Calendar calendar) {
        String headerValue = "";
        switch (type) {
            case TYPE_WEEK:
                // The week number follows the calendar's own locale rules and is appended after
                // the label and a space.
                headerValue = getString(R.string.week) + " " + String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR));
                break;
            case TYPE_MONTH:
                headerValue = monthFormatter.format(calendar.getTime());
                break;
            case TYPE_YEAR:
                headerValue = yearFormatter.format(calendar.getTime());
                break;
            case TYPE_ALL:
                headerValue = getString(R.string.all);
                break;
        }
        return headerValue;
    }

    /**
     * Builds the title drawn on the share image; in the week case the calendar is cloned, so the
     * caller's calendar is not changed.
     */
    public String getTitleForShareImage(Calendar calendar) {
        String shareTitle = "";
        switch (type) {
            case TYPE_WEEK:
                Calendar weekYearCalendar = (Calendar) calendar.clone();
                // A December day that falls in week 1 belongs to the next year's first week, so
                // the title year moves forward by one while the week number stays 1.
                if (calendar.get(Calendar.WEEK_OF_YEAR) == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
                    weekYearCalendar.add(Calendar.YEAR, 1);
                }
                shareTitle = getString(R.string.week) + " " + String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR)) + ", " + yearFormatter
                    .format(
                    weekYearCalendar.getTime());
                break;
            case TYPE_MONTH:
                shareTitle = monthFormatter.format(calendar.getTime()) + " " + yearFormatter.format(calendar.getTime());
                break;
            case TYPE_YEAR:
                shareTitle = yearFormatter.format(calendar.getTime());
                break;
            case TYPE_ALL:
                shareTitle = getString(R.string.overall_statistics);
                break;
        }
        return shareTitle;
    }

    public int getType() {
        return type;
    }

    /**
     * Builds the selection for one period; every branch excludes incomplete, invalid and deleted
     * sessions and appends the sport-type filter after a trailing space.
     */
    private Pair<String, String[]> getSelectionAndArgs(Calendar calendar, ArrayList<Integer> sportTypes) {
        String selection = "isComplete = 1 AND isInvalid = 0 AND deletedAt < 0";
        String[] selectionArgs = null;

        switch (type) {
            case TYPE_WEEK:
                // Moves the passed calendar itself to the first day of its week at midnight, which
                // also changes any field that holds this same object.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long startMillis = calendar.getTimeInMillis();
                Calendar nextWeeksDate = Calendar.getInstance();
                nextWeeksDate.setTimeInMillis(calendar.getTimeInMillis());
                // The range is half open, start inclusive and end exclusive, so a session starting
                // exactly at the next week's start counts only for that week.
                nextWeeksDate.add(Calendar.WEEK_OF_YEAR, 1);
                long endMillis = nextWeeksDate.getTimeInMillis();
                selection =
                    "isComplete = 1 AND isInvalid = 0 AND deletedAt < 0 AND startTime >= ? AND startTime < ? " + SportTypeQueries
                        .buildSportTypeFilter(sportTypes);
                selectionArgs = new String[]{String.valueOf(startMillis), String.valueOf(endMillis)};

                break;
            case TYPE_MONTH:

                selection =
                    "isComplete = 1 AND isInvalid = 0 AND deletedAt < 0 AND year = ? AND month = ? " + SportTypeQueries
                        .buildSportTypeFilter(sportTypes);
                // Calendar months count from 0, so the +1 sends March as 2 + 1 = 3.
                selectionArgs = new String[]{String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(calendar.get(Calendar.MONTH) + 1)};
                break;
            case TYPE_YEAR:
                selection =
                    "isComplete = 1 AND isInvalid = 0 AND deletedAt < 0 AND year = ? " + SportTypeQueries.buildSportTypeFilter(sportTypes);
                selectionArgs = new String[]{String.valueOf(calendar.get(Calendar.YEAR))};
                break;
            case TYPE_ALL:
                // No period bound and null selection args, so both calendars produce the same
                // selection.
                selection = "isComplete = 1 AND isInvalid = 0 AND deletedAt < 0 " + SportTypeQueries.buildSportTypeFilter(sportTypes);
                break;
        }
        return new Pair<>(selection, selectionArgs);
    }

    /**
     * Holds one statistics row: the previous and current value labels plus the icon.
     */
    protected static class RowViewHolder {

        @Bind(R.id.fragment_statistics_pager_item_item_first_value) protected TextView firstValue;
        @Bind(R.id.fragment_statistics_pager_item_item_second_value) protected TextView secondValue;
        @Bind(R.id.fragment_statistics_pager_item_item_icon) protected ValueImageView icon;

        public RowViewHolder(View view, int drawable) {
            ButterKnife.bind(this, view);
            icon.setBaseResource(drawable);
            // Rows without an overlay pass 0, while the elevation rows use the three-argument
            // constructor instead.
            icon.setOverlayType(0);
        }

        public RowViewHolder(View view, int drawable, final int overlayType) {
            ButterKnife.bind(this, view);
            icon.setBaseResource(drawable);
            icon.setOverlayType(overlayType);
        }
    }
}
