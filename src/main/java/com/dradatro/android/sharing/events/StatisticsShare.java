/*
 * Builds a statistics share request with the link "statistics", whose key is chosen from the
 * period.
 */
package com.dradatro.android.sharing.events;

import com.dradatro.android.common.sharing.request.ShareRequest;
import com.dradatro.android.webservice.sharing.ShareType;

public final class StatisticsShare extends ShareRequest {
    public enum StatisticsPeriod {
        week,
        month,
        year,
        all
    }

    public StatisticsShare(StatisticsPeriod period) {
        super(statisticsKey(period), ShareType.STATISTICS, false);

        setLink("statistics");
    }

    private static String statisticsKey(StatisticsPeriod period) {
        // A null period gets the overall key, the same as all; the check comes first because
        // switching on a null enum throws NullPointerException.
        if (period == null) return "Dradatro.statisticsOverall";
        switch (period) {
            case week:
                return "Dradatro.statisticsByWeek";
            case month:
                return "Dradatro.statisticsByMonth";
            case year:
                return "Dradatro.statisticsByYear";
            // default sits before all and falls through to it, so any constant not listed also
            // maps to the overall key.
            default:
            case all:
                return "Dradatro.statisticsOverall";
        }
    }
}
