/*
 * Stores a user's rank for each leaderboard page in the app's private shared preferences, together
 * with the time it was last saved. Each key combines a page id and a user id, so every user and
 * page pair has its own rank entry and timestamp entry. saveRank writes both entries, and loadRank
 * reads them back as a pair of values that are null when missing.
 */
package com.dradatro.android.leaderboard.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.dradatro.android.leaderboard.view.util.LeaderboardPageType;

public final class RankStorage
{
    private SharedPreferences preferences;

    public RankStorage(Context context)
    {
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public final void saveRank(String userId, LeaderboardPageType pageType, int rank)
    {
        // A page without an id is not stored, since the id is part of both keys.
        if (!TextUtils.isEmpty(pageType.getId()))
        {
            String pageId = pageType.getId();
            long currentTimeMillis = System.currentTimeMillis();
            SharedPreferences.Editor editor = this.preferences.edit();

            // The timestamp is written even when the rank is removed, so loadRank can return a
            // time with a null rank.
            editor.putLong(lastUpdatedKey(userId, pageId), currentTimeMillis);

            String rankKey = rankKey(userId, pageId);
            // A rank of zero or below counts as no rank and deletes any stored value.
            if (rank <= 0)
            {
                editor.remove(rankKey);
            }
            else
            {
                editor.putInt(rankKey, rank);
            }
            // apply() updates the in-memory preferences at once and writes to disk later, so a
            // loadRank right after this sees the new values.
            editor.apply();
        }
    }

    public final Pair<Long, Integer> loadRank(String userId, String pageId)
    {
        String lastUpdatedKey = lastUpdatedKey(userId, pageId);
        // contains() is checked first so that a missing entry yields null rather than the default
        // 0.
        Long lastUpdated = this.preferences.contains(lastUpdatedKey) ? this.preferences.getLong(lastUpdatedKey, 0) : null;
        String rankKey = rankKey(userId, pageId);
        Integer rank = this.preferences.contains(rankKey) ? this.preferences.getInt(rankKey, 0) : null;
        return new Pair<>(lastUpdated, rank);
    }

    /**
     * For page "weekly" and user "42" this builds leaderboard.weekly.rank.42.
     */
    private static String rankKey(String userId, String pageId)
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("leaderboard");
        stringBuilder.append(".");
        stringBuilder.append(pageId);
        stringBuilder.append(".");
        stringBuilder.append("rank");
        stringBuilder.append(".");
        stringBuilder.append(userId);
        return stringBuilder.toString();
    }

    /**
     * Same layout as rankKey, with last_updated in place of rank, e.g.
     * leaderboard.weekly.last_updated.42.
     */
    private static String lastUpdatedKey(String userId, String pageId)
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("leaderboard");
        stringBuilder.append(".");
        stringBuilder.append(pageId);
        stringBuilder.append(".");
        stringBuilder.append("last_updated");
        stringBuilder.append(".");
        stringBuilder.append(userId);
        return stringBuilder.toString();
    }
}
