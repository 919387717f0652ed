/*
 * Builds a monthly distance summary card covering the month before now. hasRecordInRange has to
 * run first: it queries the sessions provider for last month and the month before, keeps the
 * aggregated summary and applies a distance threshold. buildCard turns that stored summary into a
 * map card with per-sport distances and a deep-link button. Timing relies on the inherited state
 * and now: an idle card is eligible for 57 hours from 09:00 on the first of the month, while a
 * scheduled or active one uses its stored start.
 */
package com.dradatro.android.notification.googleNow.cards;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;

import com.google.api.services.now.model.Card;
import com.dradatro.android.common.contentProvider.CursorHelper;
import com.dradatro.android.common.notification.googleNow.MapCardBuilder;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.NowElementModel;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.notification.googleNow.NowCard;
import com.dradatro.android.util.GoogleNowCardStorage;
import com.dradatro.android.util.SportTypeQueries;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthlySummaryCard extends BaseCard {

    /**
     * Sport type ids fed to SportTypeQueries to build the filter placed in each selection.
     */
    private static final List<Integer> sportTypeIds = Arrays.asList(1, 2, 19, 7, 3, 22, 36, 4);
    private static final String logTag = MonthlySummaryCard.class.getName();

    /**
     * Set by hasRecordInRange; while it is null, buildCard returns null.
     */
    private NowElementModel.MonthlyAggregateSummary summary;

    public MonthlySummaryCard (Context context)
    {
        super(context);
    }

    /**
     * Selects one calendar month of the current user's complete, valid, non-deleted sessions.
     * Calendar.MONTH is zero-based, so a March calendar (MONTH 2) gives month = 3. The GROUP BY
     * sportType travels inside the selection text, so each returned row aggregates one sport type.
     */
    static private String buildSelection(Calendar calendar)
    {
        String sportTypeFilter = SportTypeQueries.buildSportTypeFilter(sportTypeIds);

        return "isComplete = 1 AND isInvalid = 0 AND deletedAt < 0 AND year = " + String.valueOf(calendar.get(Calendar.YEAR)) +
                " AND month = " + String.valueOf((calendar.get(Calendar.MONTH) + 1)) + " " + sportTypeFilter +
                " AND userId = " + String.valueOf(DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get()) +
                " GROUP BY sportType";
    }

    /**
     * Idle cards are eligible only inside the closed window from getStartTime to 57 hours later: a
     * start of the 1st at 09:00 runs through the 3rd at 18:00. Every state other than idle and
     * expired is eligible outright.
     */
    @Override
    public final boolean isEligible ()
    {
        boolean eligible = false;

        if ( state == State.idle )
        {
            Calendar startTime = getStartTime();
            Calendar currentTime = now;

            if ( startTime != null && currentTime != null )
            {
                Calendar endTime = ( Calendar ) startTime.clone();
                // 57 hours
                endTime.add(Calendar.MINUTE, 3420);
                eligible = endTime.compareTo( currentTime ) >= 0 && startTime.compareTo( currentTime ) <= 0;
            }
        }
        else if ( state != State.expired )
        {
            eligible = true;
        }

        return eligible;
    }

    /**
     * Scheduled or active cards reuse the start saved in GoogleNowCardStorage. Otherwise the start
     * is a clone of now moved to 09:00:00.000 on day 1 of its month, leaving now unchanged.
     */
    @Override
    public final Calendar getStartTime ()
    {
        Calendar date;
        if ( state == State.scheduledInFuture || state == State.active )
        {
            date = GoogleNowCardStorage.getCardStartTime( context, this );
        }
        else
        {
            date = ( Calendar ) now.clone();
            date.set( Calendar.HOUR_OF_DAY, 9 );
            date.set( Calendar.MINUTE, 0 );
            date.set( Calendar.SECOND, 0 );
            date.set( Calendar.MILLISECOND, 0 );
            date.set( Calendar.DAY_OF_MONTH, date.getMinimum( Calendar.DAY_OF_MONTH ) );
        }

        return date;
    }

    /**
     * Uses the same 57-hour span as isEligible, and returns null when the start is null.
     */
    @Override
    public final Calendar getEndTime ()
    {
        Calendar endTime = getStartTime();
        if ( endTime != null )
        {
            // 57 hours
            endTime.add(Calendar.MINUTE, 3420);
        }

        return endTime;
    }


    @Override
    public final Period getPeriod ()
    {
        return Period.month;
    }

    @Override
    public final Action getAction ()
    {
        return Action.update;
    }

    @Override
    public final void updateState ()
    {
        state = GoogleNowCardStorage.getCardState( context, this, now );
    }

    @Override
    public final int getCardType ()
    {
        return NowCard.CardType.monthlySummaryCard.getValue();
    }

    /**
     * The title names the month before now in full, so a card built in March says February. Only
     * sport types with a positive current-month distance enter the map, keyed by their localized
     * label and formatted with two decimals; two types sharing a label leave a single entry.
     */
    @Override
    public final Card buildCard ()
    {
        Card card;
        if (summary == null)
        {
            card = null;
        }
        else
        {
            Resources res = context.getResources();
            Calendar date = (Calendar) now.clone();
            date.add( Calendar.MONTH, -1 );

            Map<String, String> valueMap = new HashMap<String, String>();
            for (Map.Entry<NowElementModel.GoogleNowAggregateSportTypes, NowElementModel> e : summary.getMap().entrySet())
            {
                if (e.getValue().getDistCurrMonth() > 0)
                {
                    valueMap.put(res.getString(NowElementModel.GoogleNowAggregateSportTypes.toResourceId(e.getKey())), WorkoutResourceMapper.formatDistance(e.getValue().getDistCurrMonth(), 2, context));
                }
            }
            card = new MapCardBuilder<MonthlySummaryCard>( context )
                    .setTextValueMap(valueMap)
                    .setTitle(String.format(res.getString(R.string.g_now_month_summary_title), new SimpleDateFormat("MMMM").format(date.getTime())))
                    .setJustification(res.getString(R.string.g_now_month_summary_justification))
                    .setLogo("http://static1.media.example/googlenow/logo_144.png")
                    .addButton(
                            res.getString(R.string.g_now_month_summary_action)
                            , "viewMore"
                            , res.getString(R.string.deepLinking_android_scheme) +
                                    context.getPackageName() +
                                    "/" +
                                    res.getString(R.string.deepLinking_scheme) +
                                    "/" +
                                    res.getString(R.string.deepLinking_host) +
                                    res.getString(R.string.deepLinking_path_statistics))
                    .addStartEndTime( getStartTime().getTimeInMillis(), getEndTime().getTimeInMillis() )
                    .build();
        }
        return card;
    }

    /**
     * Queries the month before now and the one before that: in March these are February and
     * January, and in January Calendar.add rolls both into the prior year. Both cursors must be
     * non-null and non-empty, otherwise the result is false.
     */
    @Override
    public final boolean hasRecordInRange()
    {
        Calendar previousTwoMonth= (Calendar)now.clone();
        previousTwoMonth.add(Calendar.MONTH,-2);

        Calendar previousMonth = (Calendar) now.clone();
        previousMonth.add(Calendar.MONTH,-1);

        // SUM and COUNT act per sport type because of the GROUP BY in the selection.
        String[] columns = new String[]{"SUM(distance) as distance", "sportType", "COUNT(*) as sum_sessions","month as month","year as year" };
        String selectionCurrentMonth =buildSelection(previousMonth);
        String selectionPrevious=buildSelection(previousTwoMonth);

        Cursor  cursor = context.getContentResolver().
                query(DradatroContentProvider.sessionsUri, columns, selectionCurrentMonth, null, null);

        Cursor cursorPrev = context.getContentResolver().
                query(DradatroContentProvider.sessionsUri, columns, selectionPrevious, null, null);

        boolean hasRecord;
        if (null == cursor || null == cursorPrev || cursor.getCount() == 0 || cursorPrev.getCount() == 0) {
            Log.d(logTag,"no sessions available") ;
            CursorHelper.closeCursor(cursorPrev);
            CursorHelper.closeCursor(cursor);
            hasRecord = false;
        } else {
            // Both cursors are closed only after fromCursor has consumed them.
            summary = NowElementModel.fromCursor(cursor, cursorPrev);
            CursorHelper.closeCursor(cursorPrev);
            CursorHelper.closeCursor(cursor);
            long overallDistPrevMonth = summary.getOverallDistPrevMonth();
            // Non-metric values are divided by 1.609344 and truncated before the strict test, so
            // 16093 becomes 9999 and fails; metric values are compared as they are.
            long distLastMonth = !ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()
                    ? (long) (overallDistPrevMonth / 1.609344F) : overallDistPrevMonth;
            hasRecord = distLastMonth > 10000;

        }
        return hasRecord;
    }
}
