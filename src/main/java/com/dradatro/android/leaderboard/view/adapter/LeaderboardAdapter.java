/*
 * Binds leaderboard entries to row views for a RecyclerView. setItems supplies the whole list and
 * tells the view which range was inserted. Each bind fills in name, score, rank and avatar, picks
 * a rank background, and highlights the row whose user id matches the id given to the constructor.
 * Because rows are recycled, every bind sets each visual property in both branches and resets any
 * entry-animation state. Text colors are resolved once in the constructor.
 */
package com.dradatro.android.leaderboard.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsData;

import com.dradatro.android.leaderboard.LeaderboardResources;
import com.dradatro.android.leaderboard.presenter.formatter.ScoreFormatter;
import com.dradatro.android.leaderboard.view.util.AvatarImageLoader;

import java.util.List;

/**
 * The leaderboard adapter
 */
public final class LeaderboardAdapter extends RecyclerView.Adapter {

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(LeaderboardResources.LayoutRes.list_item_leaderboard, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RowViewHolder rowHolder = (RowViewHolder) holder;
        final LeaderboardStatisticsData statisticsData = items.get(position);

        // Cancelling the animation and resetting alpha and translation clears what
        // AnimateRowsRunnable may have left on a recycled view, so a reused row is not half
        // transparent or shifted.
        rowHolder.rowView.animate().cancel();
        rowHolder.rowView.setAlpha(1f);
        rowHolder.rowView.setTranslationY(0);

        rowHolder.nameView.setText(statisticsData.getName());
        rowHolder.scoreView.setText(scoreFormatter.format(statisticsData.getScore()));
        // A null entry number shows "-" as the rank and becomes 0 in the switch below.
        final String rank = statisticsData.getEntryNumber() == null ? "-" : String.valueOf(statisticsData.getEntryNumber());
        rowHolder.rankView.setText(rank);
        AvatarImageLoader.load(rowHolder.avatarView, statisticsData.getAvatarUrl());

        // entries without a number get the default background
        final Integer entryNumber = items.get(position).getEntryNumber();
        switch (entryNumber == null ? 0 : entryNumber) {
            case 1:
                rowHolder.rankView.setBackgroundResource(LeaderboardResources.DrawableRes.rank_first_background);
                break;
            case 2:
                rowHolder.rankView.setBackgroundResource(LeaderboardResources.DrawableRes.rank_second_background);
                break;
            case 3:
                rowHolder.rankView.setBackgroundResource(LeaderboardResources.DrawableRes.rank_third_background);
                break;
            default:
                rowHolder.rankView.setBackgroundResource(LeaderboardResources.DrawableRes.rank_default_background);
                break;
        }

        // The user id goes through String.valueOf so it can be compared with the String id. Both
        // branches set the background and text colors so a recycled view does not keep the
        // highlight.
        if (String.valueOf(statisticsData.getUserId()).equals(currentUserId)) {
            rowHolder.rowView.setBackgroundColor(context.getResources().getColor(LeaderboardResources.ColorRes.own_row_background));
            rowHolder.nameView.setTextColor(highlightTextColor);
            rowHolder.scoreView.setTextColor(highlightTextColor);
        } else {
            rowHolder.rowView.setBackground(null);
            rowHolder.nameView.setTextColor(defaultTextColor);
            rowHolder.scoreView.setTextColor(defaultTextColor);
        }
    }

    /**
     * This reads items, so setItems must run before the adapter is attached, as the fragment does.
     */
    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Stores the given list reference and notifies only an insertion. Example: a list grown from
     * 20 to 40 entries, with the new page at the end, is passed with rowOffset 20 and itemCount
     * 20; a prepended page uses rowOffset 0.
     */
    public final void setItems(final List<LeaderboardStatisticsData> items, final int rowOffset, final int itemCount) {
        this.items = items;
        notifyItemRangeInserted(rowOffset, itemCount);
    }

    /**
     * Resolves the theme's textColorPrimary attribute to a resource and then to a color once, so
     * each bind reuses the int colors.
     */
    public LeaderboardAdapter(final Context context, final ScoreFormatter scoreFormatter, final String currentUserId) {
        this.context = context;
        this.scoreFormatter = scoreFormatter;
        this.currentUserId = currentUserId;
        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        defaultTextColor = context.getResources().getColor(typedValue.resourceId);
        highlightTextColor = context.getResources().getColor(LeaderboardResources.ColorRes.own_row_text);
    }

    /**
     * holds the views for the recyclerview item
     */
    public static final class RowViewHolder extends RecyclerView.ViewHolder {
        public View rowView;

        public TextView nameView;

        public TextView scoreView;

        public ImageView avatarView;

        public TextView rankView;

        /**
         * Looks up the row's child views once so each bind reuses them. rowView is the whole row,
         * which the animations and background target.
         */
        public RowViewHolder(final View v) {
            super(v);
            rowView = v;
            nameView = (TextView) v.findViewById(LeaderboardResources.IdRes.row_name);
            scoreView = (TextView) v.findViewById(LeaderboardResources.IdRes.row_score);
            avatarView = (ImageView) v.findViewById(LeaderboardResources.IdRes.row_avatar);
            rankView = (TextView) v.findViewById(LeaderboardResources.IdRes.row_rank);
        }
    }

    /**
     * the adapter context
     */
    private Context context;

    /**
     * the entries to be displayed
     */
    private List<LeaderboardStatisticsData> items;

    /**
     * the id of the current user as a String
     */
    private final String currentUserId;

    /**
     * The score formatter
     */
    private ScoreFormatter scoreFormatter;

    /**
     * the primary text color of the theme, used for the rows of other users
     */
    private int defaultTextColor;

    /**
     * text color for the row of the current user
     */
    private int highlightTextColor;
}
