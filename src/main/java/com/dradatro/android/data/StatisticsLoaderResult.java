package com.dradatro.android.data;

/**
 * The totals of the previous (first) and the current (second) time frame.
 */
public class StatisticsLoaderResult {
    public StatisticsSummary first;
    public StatisticsSummary second;
}
