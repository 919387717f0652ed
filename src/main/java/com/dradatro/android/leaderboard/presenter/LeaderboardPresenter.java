/*
 * Drives one leaderboard page. It reads the user, page type and intents from the arguments, asks
 * the loader for entries and turns the loader's callbacks into view calls. Loading starts in the
 * constructor. onEntriesLoaded keeps entry 1 apart as the header entry, fetching it through
 * loadTopEntry when it is missing, and keeps the rest as a list that the page methods extend
 * upward or downward. The loading and hasError flags control paging, and a retry through onAction
 * resets all list state before loading again.
 */
package com.dradatro.android.leaderboard.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsData;

import com.dradatro.android.leaderboard.LeaderboardResources;
import com.dradatro.android.leaderboard.data.LeaderboardContract;
import com.dradatro.android.leaderboard.data.LeaderboardLoader;
import com.dradatro.android.leaderboard.data.NetworkChecker;
import com.dradatro.android.leaderboard.data.UserIdValidator;
import com.dradatro.android.leaderboard.view.LeaderboardView;
import com.dradatro.android.leaderboard.view.util.LeaderboardPageType;

import java.util.List;

public final class LeaderboardPresenter implements LeaderboardContract.LeaderboardCallback
{
    private final Context context;
    private final LeaderboardView view;
    private final LeaderboardLoader loader;

    private final NetworkChecker networkChecker;
    private final UserIdValidator userIdValidator;

    private String userId;    
    private String userAvatarUrl;    
    private final LeaderboardPageType pageType;

    @Nullable
    private final Intent loginIntent;

    @Nullable
    private final Intent friendsIntent;

    /**
     * Set while a page request is pending and cleared in onMoreEntriesLoaded, so only one page
     * loads at a time.
     */
    private boolean loading = false;
    private boolean hasError = false;

    private LeaderboardStatisticsData topEntry;
    private List<LeaderboardStatisticsData> entries;
    /**
     * Highest entry number reported by the first load; loadNextPage stops once the list's last
     * entry reaches it.
     */
    private int maxEntryNumber;
    /**
     * Index of the user's row inside entries, or -1 when the user is not in the list; it shifts
     * when rows are removed or prepended.
     */
    private int userPosition = -1;

    public LeaderboardPresenter(Context context, LeaderboardView view, Bundle args)
    {
        this.context = context;
        this.view = view;
        userId = args.getString("userId");
        userAvatarUrl = args.getString("userAvatarUrl");
        pageType = args.getParcelable("pageType");

        Handler handler = new Handler(context.getMainLooper());

        loginIntent = args.getParcelable("loginIntent");
        friendsIntent = args.getParcelable("friendsIntent");

        networkChecker = new NetworkChecker(context);
        loader = new LeaderboardLoader(context, pageType, userId, this, handler);
        userIdValidator = new UserIdValidator(userId);
        // Loading starts here, so every field the callbacks use must already be assigned above.
        loadInitialData();
    }

    private void loadInitialData()
    {
        if (this.userIdValidator.isValid())
        {
            if (this.networkChecker.isOnline())
            {
                view.showLoading();
                // The first request passes 100, the same step size the paging methods use.
                this.loader.loadEntries(100);
            } 
            else
            {
                onError();
            }
        } 
        else
        {
            // Without a valid user id nothing is loaded; the placeholder gets code 8, which
            // onAction maps to opening the login intent, or -1 when there is no login intent.
            view.showPlaceholder(this.loginIntent == null ? -1 : 8);
            view.showState(8);
        }
    }

    public final void loadPreviousPage()
    {
        // entry 1 is shown separately, so the list never goes above entry 2
        if (canLoadMore() && entries.get(0).getEntryNumber() != 2)
        {
            // Example: a first listed entry of 150 gives from 149 and to 49, while a first entry
            // of 50 gives from 49 and to 2, because the clamp keeps entry 1 out.
            int from = this.entries.get(0).getEntryNumber() - 1;
            int to = Math.max(2, from - 100);

            loading = true;
            view.enableParentSwipe();
            loader.loadRange(from, to);
        }
    }

    public final void loadNextPage()
    {
        if (canLoadMore() && entries.get(entries.size() - 1).getEntryNumber() != maxEntryNumber)
        {
            // Example: a last listed entry of 200 gives fromPlusOne 201, and the request below is
            // loadRange(301, 201), with the higher number first as in loadPreviousPage.
            int fromPlusOne = this.entries.get(this.entries.size() - 1).getEntryNumber() + 1;

            loading = true;
            view.enableParentSwipe();
            loader.loadRange((fromPlusOne + 100), fromPlusOne);
        }
    }

    @Override
    public final void onEntriesLoaded(List<LeaderboardStatisticsData> entries, int userPos, int maxEntryNum)
    {
        // An empty first batch shows the page's empty state with action code 4 when the page has a
        // join intent; onAction opens that intent for code 4.
        if (entries.isEmpty())
        {
            view.hideLoading();
            view.showEmptyState(pageType.getEmptyTitle(), pageType.getEmptyMessage(), pageType.getEmptyImage());
            view.showErrorMessage(pageType.getJoinIntent() == null ? -1 : 4, pageType.getJoinText());
        } 
        else
        {
            maxEntryNumber = maxEntryNum;
            userPosition = userPos;

            LeaderboardStatisticsData firstEntry = entries.get(0);
            int firstEntryNumber = firstEntry.getEntryNumber();
            // Entry 1 is kept apart as topEntry for the header. If it is not in this
            // batch, it is fetched separately and onUserLoaded finishes the display using the
            // entries stored here.
            if (firstEntryNumber != 1)
            {
                this.entries = entries;
                loader.loadTopEntry();
            } 
            else
            {
                // Removing the first row shifts every index down by one, so a user at index 5
                // (entry 6) moves to index 4.
                entries.remove(firstEntry);
                if (userPosition != -1)
                {
                    userPosition--;
                }

                topEntry = firstEntry;
                this.entries = entries;
                view.hideLoading();
                view.showUserStatistics(topEntry);
                showEntries(0, this.entries.size(), userPosition);
            }
        }
    }

    /**
     * Chooses the footer: a top user with an empty list gets the invite-friends footer, and any
     * other user who is the top entry or in the list gets none. A user in neither place gets the
     * page's join footer. topEntry must already be set.
     */
    private void showEntries(int from, int to, int highlight)
    {
        boolean isUserEntry = userId.equals(String.valueOf(topEntry.getUserId()));
        if (isUserEntry || userPosition != -1)
        {
            if (isUserEntry && entries.isEmpty())
            {
                view.showFooter(context.getString(LeaderboardResources.StringRes.invite_friends), userAvatarUrl, friendsIntent);
            } 
            else
            {
                view.hideFooter();
            }
        } 
        else
        {
            view.showFooter(pageType.getFooterText(), userAvatarUrl, pageType.getJoinIntent());
        }

        if (userPosition != -1)
        {
            // The user's own row takes the avatar URL from the arguments.
            entries.get(userPosition).setAvatarUrl(userAvatarUrl);
        }

        view.showEntries(entries, from, to, highlight);
    }

    @Override
    public final void onUserLoaded(LeaderboardStatisticsData entry)
    {
        view.hideLoading();
        // Reached only after onEntriesLoaded stored the list without entry 1, so entries and
        // userPosition are already set.
        topEntry = entry;
        view.showUserStatistics(topEntry);
        showEntries(0, entries.size(), userPosition);
    }

    @Override
    public final void onMoreEntriesLoaded(int from, List<LeaderboardStatisticsData> entries)
    {
        view.disableParentSwipe();
        loading = false;

        int entriesMoved = entries.size();
        // An empty batch or an empty list changes nothing on screen, but the loading flag is
        // already cleared so paging can resume.
        if (!entries.isEmpty() && !this.entries.isEmpty())
        {
            // A batch whose from lies below the current first entry number goes in front;
            // otherwise it goes at the end. Example: the list starts at 101 and from is 100, so
            // posStart is 0.
            int posStart = this.entries.get(0).getEntryNumber() > from ? 0 : this.entries.size();
            if (posStart == 0)
            {
                this.entries.addAll(0, entries);
                if (userPosition != -1)
                {
                    // Prepending n rows moves the user's row n places down.
                    userPosition += entries.size();
                }
            } 
            else
            {
                this.entries.addAll(this.entries.size(), entries);
            }

            // The view gets the insert index and the batch size, with no highlight.
            showEntries(posStart, entriesMoved, -1);
        }
    }

    @Override
    public final void onError()
    {
        // hasError blocks paging through canLoadMore until a retry; code 2 is the one onAction
        // treats as retry.
        hasError = true;
        view.hideLoading();
        view.showPlaceholder(2);
        view.showState(2);
    }

    private boolean canLoadMore()
    {
        return !hasError && !loading && entries != null && !entries.isEmpty();
    }

    public final void onAction(int action)
    {
        switch (action)
        {
            case 8:
                view.openIntent(loginIntent);
                break;
            case 2:
                if (networkChecker.isOnline())
                {
                    // A retry happens only when online, and it returns every list field to its
                    // constructed value before loading again.
                    hasError = false;
                    loading = false;
                    hasError = false;
                    topEntry = null;
                    entries = null;
                    maxEntryNumber = 0;
                    userPosition = -1;
                    view.hideState();
                    loadInitialData();
                }
                break;
            case 4:
                view.openIntent(pageType.getJoinIntent());
                break;
            default:
                break;
        }
    }
}
