package com.dradatro.android.leaderboard.view;

import android.content.Intent;

import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsData;

import java.util.List;

/**
 * Fragment Elements which are visible to the presenter<br />
 * All presenter methods affecting the UI are listed here
 */
public interface LeaderboardView {

    /**
     * Shows an illustration which can not be configured completely
     *
     * @param stateId the state to show
     */
    void showState(int stateId);

    /**
     * Hides the state screens
     */
    void hideState();

    /**
     * Shows a completely configurable illustration
     */
    void showEmptyState(String title, String info, int drawableId);

    /**
     * Shows leaderboard scores
     *
     * @param listRows         the data to show in the list
     * @param positionStart    the position of the first item that was inserted
     * @param itemCount        the number of items inserted
     * @param scrollToPosition the position to scroll to, or -1 to keep the scroll position
     */
    void showEntries(List<LeaderboardStatisticsData> listRows, int positionStart, int itemCount, int scrollToPosition);

    /**
     * Shows the user statistics
     *
     * @param userStatistics the user statistics
     */
    void showUserStatistics(LeaderboardStatisticsData userStatistics);

    /**
     * Shows a placeholder with an action
     *
     * @param actionType the action type passed on to the placeholder
     */
    void showPlaceholder(int actionType);

    /**
     * Shows an error message with an action button
     *
     * @param id              the id passed on to the action button
     * @param errorMessage    the error message to show
     */
    void showErrorMessage(int id, String errorMessage);

    /**
     * Starts an activity with the given intent
     *
     * @param intent an intent to open
     */
    void openIntent(Intent intent);

    /**
     * Shows the loading indicator
     */
    void showLoading();

    /**
     * Hides the loading indicator
     */
    void hideLoading();

    /**
     * Shows the menu item of the parent fragment
     */
    void enableParentSwipe();

    /**
     * Hides the menu item of the parent fragment
     */
    void disableParentSwipe();

    /**
     * Shows a footer with a call to action
     *
     * @param text     the text for the button
     * @param imageUrl the url of the image shown in the footer
     * @param intent   the intent started when the text is clicked, or null
     */
    void showFooter(final String text, final String imageUrl, final Intent intent);

    /**
     * Hides the cta displayed by {@link #showFooter(String, String, Intent)}
     */
    void hideFooter();
}
