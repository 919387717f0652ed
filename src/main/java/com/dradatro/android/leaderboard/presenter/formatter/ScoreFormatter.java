package com.dradatro.android.leaderboard.presenter.formatter;

import android.os.Parcelable;

/**
 * Turns a leaderboard score into its display text; travels with the page type in a bundle.
 */
public interface ScoreFormatter extends Parcelable
{
    String format(Float score);
}
