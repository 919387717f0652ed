package com.dradatro.android.data;

import android.database.Cursor;

/**
 * Totals of the sessions in one time frame, from the session sums query (sessionsSummaryUri).
 */
public class StatisticsSummary {
    public int activities;
    public long distance;
    public long duration;
    public int calories;
    public int cheers;
    public int elevationGain;
    public int elevationLoss;

    /**
     * An empty summary when the cursor is null or has no row.
     */
    public static StatisticsSummary fromCursor(Cursor cursor) {
        StatisticsSummary summary = new StatisticsSummary();
        if (cursor != null && cursor.moveToFirst()) {
            summary.activities = cursor.getInt(cursor.getColumnIndex("sessionCount"));
            summary.distance = cursor.getLong(cursor.getColumnIndex("sumDistance"));
            summary.duration = cursor.getLong(cursor.getColumnIndex("sumRuntime"));
            summary.calories = cursor.getInt(cursor.getColumnIndex("sumCalories"));
            summary.cheers = cursor.getInt(cursor.getColumnIndex("sumCheerings"));
            summary.elevationGain = cursor.getInt(cursor.getColumnIndex("sumElevationGain"));
            summary.elevationLoss = cursor.getInt(cursor.getColumnIndex("sumElevationLoss"));
        }
        return summary;
    }
}
