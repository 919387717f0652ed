/*
 * Offers a Now card when the user's distance this calendar month is within 10 percent of a past
 * month's total without beating it. Only sessions of the sport types listed in sportTypes count.
 * hasRecordInRange queries the content provider for the best month ever, last month and this
 * month, and reads each into a Record. It compares this month with the best month when that is a
 * different month, otherwise with last month. It stores the result in currentRecord, bestRecord
 * and currentMonth, which buildCard and getAction then use, so buildCard needs a prior true
 * result. State loaded from GoogleNowCardStorage drives eligibility, the noon-to-20:00 time window
 * and the sync action.
 */
package com.dradatro.android.notification.googleNow.cards;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.google.api.services.now.model.Card;
import com.dradatro.android.common.contentProvider.CursorHelper;
import com.dradatro.android.common.notification.googleNow.GenericCardBuilder;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.notification.googleNow.NowCard;
import com.dradatro.android.util.GoogleNowCardStorage;
import com.dradatro.android.util.SportTypeQueries;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MonthlyRecordCard extends FlaggedCard {
    /**
     * Sport types included in every query through SportTypeQueries.buildSportTypeFilter.
     */
    private static final List<Integer> sportTypes = Arrays.asList(1);
    private static final String logTag = MonthlyRecordCard.class.getName();
    /**
     * Both records stay null until hasRecordInRange returns true; buildCard dereferences them
     * without a check.
     */
    private Record currentRecord;
    private Record bestRecord;

    public MonthlyRecordCard(Context context) {
        super(context);
    }

    @Override
    public final boolean hasRecordInRange() {
        boolean hasRecord = false;

        // One projection string carrying three columns; SUM adds up the distances within each
        // group.
        String[] projectionDistance = {"SUM(distance) as distance, month as month, year as year"};
        String selectionMaxDistance = "SELECT MAX(distance) as distance, month as month, year as year FROM (";
        // The inner query totals distance per year and month for the user's complete, valid,
        // undeleted sessions. The outer MAX takes the largest monthly total, and SQLite returns
        // month and year from the row holding that maximum.
        selectionMaxDistance += SQLiteQueryBuilder.buildQueryString(false, "session", projectionDistance,
                "isComplete = 1 AND isInvalid = 0 AND deletedAt < 0 " + SportTypeQueries.buildSportTypeFilter(sportTypes) + " AND userId = " + DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get(),
                "year, month", null, null, null);
        selectionMaxDistance += ")";
        // The full SQL is sent as the selection, with "rawQuery" as the only selection argument
        // and no projection.
        Cursor cursorDistanceOverall = context.getContentResolver().query(DradatroContentProvider.sessionsUri, null, selectionMaxDistance, new String[]{"rawQuery"}, null);

        Calendar thisMonth = Calendar.getInstance();

        Calendar lastMonth = Calendar.getInstance();
        // Calendar.add carries across years, so in January this becomes December of the previous
        // year.
        lastMonth.add(Calendar.MONTH, -1);

        // The selection from buildRecordQuery ends in GROUP BY sportType, giving one row per sport
        // type; readRecord reads only the first.
        Cursor cursorDistanceLastMonth = context.getContentResolver().query(DradatroContentProvider.sessionsUri, projectionDistance, buildRecordQuery(lastMonth), null, null);
        Cursor cursorDistanceThisMonth = context.getContentResolver().query(DradatroContentProvider.sessionsUri, projectionDistance, buildRecordQuery(thisMonth), null, null);

        // These loops only write rows to the debug log. They leave the cursors at their end, which
        // is harmless because readRecord moves back to the first row.
        if (cursorDistanceOverall != null) {
            Log.d(logTag, "cursor not null");
            boolean cursorValid = cursorDistanceOverall.moveToFirst();
            while (cursorValid) {
                Log.d(logTag, DatabaseUtils.dumpCurrentRowToString(cursorDistanceOverall));
                cursorValid = cursorDistanceOverall.moveToNext();
            }
        } else {
            Log.d(logTag, "cursor is null");
        }

        if (cursorDistanceLastMonth != null) {
            Log.d(logTag, "cursor not null");
            boolean cursorValid = cursorDistanceLastMonth.moveToFirst();
            while (cursorValid) {
                Log.d(logTag, DatabaseUtils.dumpCurrentRowToString(cursorDistanceLastMonth));
                cursorValid = cursorDistanceLastMonth.moveToNext();
            }
        } else {
            Log.d(logTag, "cursor is null");
        }

        if (cursorDistanceThisMonth != null) {
            Log.d(logTag, "cursor not null");
            boolean cursorValid = cursorDistanceThisMonth.moveToFirst();
            while (cursorValid) {
                Log.d(logTag, DatabaseUtils.dumpCurrentRowToString(cursorDistanceThisMonth));
                cursorValid = cursorDistanceThisMonth.moveToNext();
            }
        } else {
            Log.d(logTag, "cursor is null");
        }

        RecordPair records = new RecordPair();

        records.current = readRecord(cursorDistanceThisMonth);
        records.previous = readRecord(cursorDistanceLastMonth);
        // A null or empty cursor yields a null Record.
        records.best = readRecord(cursorDistanceOverall);

        CursorHelper.closeCursor(cursorDistanceOverall);
        CursorHelper.closeCursor(cursorDistanceThisMonth);
        CursorHelper.closeCursor(cursorDistanceLastMonth);

        // With no sessions this month, current is null and no card is offered.
        if (records != null && records.current != null) {
            if (records.best != null && isRecordWorthy(records.current.distance, records.best.distance)
                    && (records.current.year != records.best.year || records.current.month != records.best.month)) {
                /* best record is prior to this month, flag it*/
                currentRecord = records.current;
                // Example: best month 50,000 in an earlier month, this month 46,000. Then 46,000 ≥
                // 45,000, the best is above 10,000 and not yet beaten, so the card targets the
                // all-time best.
                bestRecord = records.best;
                currentMonth = true;
                hasRecord = true;
            } else if (records.previous != null && isRecordWorthy(records.current.distance, records.previous.distance)) {
                // Also reached when the best month is this month itself, since the year and month
                // test above then fails; the card then targets last month's total.
                hasRecord = true;
                currentRecord = records.current;
                bestRecord = records.previous;
                currentMonth = false;
            }
        }

        if (!hasRecord) {
            Log.d(logTag, "is not in record range");
        }

        return hasRecord;
    }

    /**
     * Needs three things: the current distance is at least 90 percent of the old record, the old
     * record is above 10,000, and the current distance is still below it. For non-metric users
     * both values are divided by 1.609344 and truncated first, so the 10,000 threshold applies to
     * the converted values.
     */
    private static boolean isRecordWorthy(long currentDistance, long oldRecord) {
        boolean isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();

        // compare in miles for non-metric users
        if (!isMetric) {
            currentDistance = (long) (currentDistance / 1.609344f);
            oldRecord = (long) (oldRecord / 1.609344f);
        }

        return currentDistance >= oldRecord * 0.9 // ninety percent or more
                && oldRecord > 10 * 1000
                && oldRecord > currentDistance; // record not yet beaten

    }

    @Override
    public final boolean isEligible() {
        // Only the idle state checks the daily time window; active and scheduledInFuture cards are
        // always eligible.
        if (state == State.idle) {

            boolean isDayTimeFinished = false;
            // In the idle state the start is noon, so the window ends at 20:00. Only hour and
            // minute are compared, not the date.
            Calendar startRange = this.getStartTime();
            if (startRange != null && now != null) {
                Calendar endRange = (Calendar) startRange.clone();
                endRange.add(Calendar.MINUTE, 480);
                isDayTimeFinished = now.get(Calendar.HOUR_OF_DAY) > endRange.get(Calendar.HOUR_OF_DAY)
                        || (now.get(Calendar.HOUR_OF_DAY) == endRange.get(Calendar.HOUR_OF_DAY) && now.get(Calendar.MINUTE) > endRange.get(Calendar.MINUTE));
            }

            boolean isDateLastDayInMonth = now.get(Calendar.DAY_OF_MONTH) == now.getActualMaximum(Calendar.DAY_OF_MONTH);

            if (isDayTimeFinished) {
                Log.d(logTag, "is over time window of day");
            }

            if (isDateLastDayInMonth) {
                Log.d(logTag, "is last day of month");
            }

            // An idle card is refused only after 20:00 on the last day of the month, when the
            // window computed by getStartTime would already be over.
            if (isDayTimeFinished && isDateLastDayInMonth) {
                return false;
            }
        }
        // An expired card is never eligible.
        if (state == State.expired) {
            return false;
        }
        return true;
    }

    private static String buildRecordQuery(Calendar calendar) {
        // Calendar.MONTH counts from 0, so +1 turns January into 1. The text ends with GROUP BY
        // sportType, which the provider receives as part of the selection.
        return "isComplete = 1 AND isInvalid = 0 AND deletedAt < 0 AND year = " + String.valueOf(calendar.get(Calendar.YEAR)) +
                " AND month = " + String.valueOf(calendar.get(Calendar.MONTH) + 1) +
                " " + SportTypeQueries.buildSportTypeFilter(sportTypes) +
                " AND userId = " + DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get()+" GROUP BY sportType";
    }

    private Record readRecord(Cursor cursor) {

        Record record = null;

        // Reads only the first row, using the distance, month and year aliases from the
        // projections; a null or empty cursor gives null.
        if (cursor != null && cursor.moveToFirst()) {
            record = new Record();
            record.distance = cursor.getLong(cursor.getColumnIndex("distance"));
            record.month = cursor.getInt(cursor.getColumnIndex("month"));
            record.year = cursor.getInt(cursor.getColumnIndex("year"));
        }

        return record;
    }

    @Override
    public final Calendar getStartTime() {
        Calendar startDate;

        if (state == State.scheduledInFuture || state == State.active) {
            // A scheduled or active card reuses the start time stored for it, which may be null;
            // getEndTime and isEligible check for that.
            startDate = GoogleNowCardStorage.getCardStartTime(context, this);
        } else {
            // Otherwise the start is noon, moved to tomorrow unless today is the last day of the
            // month. Example: on the 15th the start is 12:00 on the 16th, and on 31 January it is
            // 12:00 that same day.
            startDate = (Calendar) now.clone();
            startDate.set(Calendar.HOUR_OF_DAY, 12);
            startDate.set(Calendar.MINUTE, 0);
            startDate.set(Calendar.SECOND, 0);
            startDate.set(Calendar.MILLISECOND, 0);

            if (now.get(Calendar.DAY_OF_MONTH) < now.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                startDate.add(Calendar.DAY_OF_MONTH, 1);
            }
        }


        return startDate;
    }

    @Override
    public final Calendar getEndTime() {
        Calendar endDate = this.getStartTime();

        if (endDate != null) {
            // The window lasts 480 minutes, so a noon start ends at 20:00; a null start stays
            // null.
            endDate.add(Calendar.MINUTE, 480);
        }

        return endDate;
    }

    @Override
    public final Period getPeriod() {
        return Period.month;
    }

    @Override
    public final Action getAction() {
        Action action;
        // Expired falls to the default, none. For the other states, a beaten record
        // (isCurrentMonthBest) deletes a scheduled or active card, and an idle one does nothing.
        // Otherwise the card is updated.
        switch (state) {

            default:
                action = Action.none;
                break;

            case scheduledInFuture:
                if (isCurrentMonthBest()) {
                    action = Action.delete;
                } else {
                    action = Action.update;
                }
                break;

            case active:
                if (isCurrentMonthBest()) {
                    action = Action.delete;
                } else {
                    action = Action.update;
                }
                break;

            case idle:
                if (isCurrentMonthBest()) {
                    action = Action.none;
                } else {
                    action = Action.update;
                }
                break;
        }
        return action;
    }

    private boolean isCurrentMonthBest() {
        // True only after hasRecordInRange has stored both records and the current distance has
        // reached the stored target.
        return currentRecord != null && (bestRecord != null && currentRecord.distance >= bestRecord.distance);
    }

    @Override
    public final void updateState() {
        // First called from the BaseCard constructor, using the now captured there.
        state = GoogleNowCardStorage.getCardState(context, this, now);
    }

    @Override
    public final int getCardType() {
        return NowCard.CardType.monthlyRecordCard.getValue();
    }

    @Override
    public final Card buildCard() {

        long remainingDistance;
        long perc;

        remainingDistance = bestRecord.distance - currentRecord.distance;
        // bestRecord.distance is above 10,000 whenever hasRecordInRange set it, so the divisor is
        // nonzero. The integer percentage is capped at 99 because the record is not yet beaten.
        // Example: 46,000 of 50,000 gives 92 percent with 4,000 remaining.
        perc = currentRecord.distance * 100L / bestRecord.distance;
        perc = Math.min(99, perc);

        Resources resources = context.getResources();

        String distanceLeft = WorkoutResourceMapper.formatDistance(remainingDistance, 1, context);
        String overallDistance = WorkoutResourceMapper.formatDistance(bestRecord.distance, 1, context);

        String title;
        String text;
        String justification;

        // currentMonth selects the all-time record texts; otherwise the last-month texts are used.
        if (currentMonth) {
            title = String.format(resources.getString(R.string.g_now_month_record_title, distanceLeft));
            text = String.format(resources.getString(R.string.g_now_month_record_text, overallDistance));
            justification = String.format(resources.getString(R.string.g_now_month_record_justification), (double) perc, resources.getString(R.string.percent));
        } else {
            title = String.format(resources.getString(R.string.g_now_prev_month_record_title, distanceLeft));
            text = String.format(resources.getString(R.string.g_now_prev_month_record_text, overallDistance));
            justification = String.format(resources.getString(R.string.g_now_prev_month_record_justification), (double) perc, resources.getString(R.string.percent));
        }

        // The card links to the app's main deep link, built from string resources and the package
        // name, and shows during the same window as getStartTime and getEndTime.
        return new GenericCardBuilder(context)
                .setTitle(title)
                .setText(text)
                .setCardAction(resources.getString(R.string.deepLinking_android_scheme)
                        + context.getPackageName() + "/"
                        + resources.getString(R.string.deepLinking_scheme) + "/"
                        + resources.getString(R.string.deepLinking_host)
                        + resources.getString(R.string.deepLinking_path_main))
                .setLogo("http://static1.cdn.example/googlenow/logo_144.png")
                .setJustification(justification)
                .addStartEndTime(this.getStartTime().getTimeInMillis(), this.getEndTime().getTimeInMillis())
                .build();
    }

    /**
     * One monthly total: the summed distance with its month and year as returned by the queries.
     */
    public final class Record {
        public long distance;
        public int month;
        public int year;
    }

    /**
     * Groups the three query results: this month, last month and the best month ever.
     */
    public final class RecordPair {
        public Record current;
        public Record previous;
        public Record best;
    }
}
