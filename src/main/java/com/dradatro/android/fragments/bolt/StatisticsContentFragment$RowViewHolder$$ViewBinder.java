/*
 * Fills one statistics row holder with its two value labels and its icon from the row's view, and
 * nulls them again on unbind. Each lookup is required, so a row layout missing any of the three
 * ids fails at bind time with the field named. The icon is cast to ValueImageView so the holder
 * can set its base image and overlay right after binding.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.ValueImageView;

public class StatisticsContentFragment$RowViewHolder$$ViewBinder<T extends StatisticsContentFragment.RowViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T holder, Object source) {
        holder.firstValue = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.fragment_statistics_pager_item_item_first_value, "field 'firstValue'"),
                R.id.fragment_statistics_pager_item_item_first_value, "field 'firstValue'");
        holder.secondValue = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.fragment_statistics_pager_item_item_second_value, "field 'secondValue'"),
                R.id.fragment_statistics_pager_item_item_second_value, "field 'secondValue'");
        holder.icon = (ValueImageView) finder.castView((View) finder.findRequiredView(source,
                R.id.fragment_statistics_pager_item_item_icon, "field 'icon'"),
                R.id.fragment_statistics_pager_item_item_icon, "field 'icon'");
    }

    @Override
    public void unbind(T holder) {
        holder.firstValue = null;
        holder.secondValue = null;
        holder.icon = null;
    }
}
