/*
 * Declares the callback that receives leaderboard load results: the first batch with the user's
 * position and total, a single top entry, later pages, or an error.
 */
package com.dradatro.android.leaderboard.data;

import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsData;

import java.util.List;

public interface LeaderboardContract
{
    public interface LeaderboardCallback
    {
        void onEntriesLoaded(List<LeaderboardStatisticsData> entries, int userPosition, int totalEntries);

        void onUserLoaded(LeaderboardStatisticsData entry);

        void onMoreEntriesLoaded(int fromEntryNumber, List<LeaderboardStatisticsData> entries);

        void onError();
    }
}
