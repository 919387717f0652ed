/*
 * Binds the statistics page's four headline labels and its content container from an inflated
 * layout into the fragment's fields, and clears them again. bind looks up each id in the source
 * through the finder, which fails with a message naming the field when a required view is absent.
 * It casts the headline views to TextView and keeps the container as a plain View. unbind nulls
 * all five references so the fragment no longer holds the old view tree.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

public class StatisticsContentFragment$$ViewBinder<T extends StatisticsContentFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T fragment, Object source) {
        fragment.firstTop = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.fragment_statistics_pager_item_headline_first_top, "field 'firstTop'"),
                R.id.fragment_statistics_pager_item_headline_first_top, "field 'firstTop'");
        fragment.firstBottom = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.fragment_statistics_pager_item_headline_first_bottom, "field 'firstBottom'"),
                R.id.fragment_statistics_pager_item_headline_first_bottom, "field 'firstBottom'");
        fragment.secondTop = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.fragment_statistics_pager_item_headline_second_top, "field 'secondTop'"),
                R.id.fragment_statistics_pager_item_headline_second_top, "field 'secondTop'");
        fragment.secondBottom = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.fragment_statistics_pager_item_headline_second_bottom, "field 'secondBottom'"),
                R.id.fragment_statistics_pager_item_headline_second_bottom, "field 'secondBottom'");
        fragment.content = (View) finder.findRequiredView(source, R.id.fragment_statistics_pager_item_content,
                "field 'content'");
    }

    @Override
    public void unbind(T fragment) {
        // Reached through ButterKnife.unbind in the fragment's onDestroyView; the fields stay null
        // until the next bind.
        fragment.firstTop = null;
        fragment.firstBottom = null;
        fragment.secondTop = null;
        fragment.secondBottom = null;
        fragment.content = null;
    }
}
