/*
 * Reveals the fragment's list and plays a staggered fade-and-slide entry animation on the rows
 * currently on screen. It reads the fragment's layout manager, list view and timing fields, and
 * switches on the fragment's scroll listener.
 */
package com.dradatro.android.leaderboard.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dradatro.android.leaderboard.view.adapter.LeaderboardAdapter;

/**
 * Runnable which triggers the animation of the rows in a recycler view.<br />
 */
final class AnimateRowsRunnable implements Runnable {

    /**
     * owning fragment of the recycler view
     */
    final LeaderboardListFragment fragment;

    AnimateRowsRunnable(final LeaderboardListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only positions that currently have an attached holder are animated. A position without a
     * holder is skipped but still advances the counter, so each row's stagger follows its screen
     * position.
     */
    @Override
    public final void run() {
        // Making the list visible and enabling the scroll listener here means the paging logic
        // ignores scroll events fired before the rows appear.
        fragment.recyclerView.setVisibility(View.VISIBLE);
        fragment.scrollListenerEnabled = true;
        final int firstVisiblePosition = fragment.layoutManager.findFirstVisibleItemPosition();
        final int lastVisiblePosition = fragment.layoutManager.findLastVisibleItemPosition();
        int viewHoldersVisibleCount = 0;
        // This is a float so the offset ratio computed below is a fraction instead of an integer
        // division that would yield zero.
        final float visibleItemCount = lastVisiblePosition - firstVisiblePosition + 1;
        for (int index = firstVisiblePosition; index <= lastVisiblePosition; index++) {
            final RecyclerView.ViewHolder holder = fragment.recyclerView.findViewHolderForAdapterPosition(index);
            if (holder != null) {
                final int duration = fragment.animationDuration;
                final int delay = fragment.staggerDelay * viewHoldersVisibleCount;
                // Example: with rowOffset 100, five visible rows and the third row (count 2), the
                // delay is 2 × staggerDelay and the start offset is 100 × 2/5 = 40 px, so lower
                // rows start further down and later.
                final float startOffset = fragment.rowOffset * (viewHoldersVisibleCount / visibleItemCount);
                final LeaderboardAdapter.RowViewHolder rowViewHolder = (LeaderboardAdapter.RowViewHolder) holder;
                // Each row starts transparent and shifted, then fades to full alpha and slides
                // back to its laid-out position.
                rowViewHolder.rowView.setAlpha(0f);
                rowViewHolder.rowView.setTranslationY(startOffset);
                rowViewHolder.rowView.animate().alpha(1f).setDuration(duration).setStartDelay(delay).translationY(0).start();
            }
            viewHoldersVisibleCount += 1;
        }
    }
}
