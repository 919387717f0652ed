/*
 * Binds the nine row views of a split-table item to the fields of SplitTableAdapter.ViewHolder by
 * resource id, and clears them again. SplitTableAdapter's getView calls
 * ButterKnife.bind(viewHolder, view) once for each newly inflated row, which runs bind with that
 * row as the source. The holder is then stored as the view's tag, so recycled rows skip these
 * lookups.
 */
package com.dradatro.android.adapter.bolt;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradatro.android.common.ui.view.ProgressIndicatorView;
import com.dradatro.android.common.view.ColoredImageView;
import com.dradatro.android.mountainbike.lite.R;

public class SplitTableAdapter$ViewHolder$$ViewBinder<T extends SplitTableAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: a missing id throws with the quoted field description, and castView
   * checks the view against the field's type. splitTimeIndicator needs no cast because its field
   * is a plain View.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.splitNumber = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_split_table_split_number, "field 'splitNumber'"), R.id.list_item_split_table_split_number, "field 'splitNumber'");
    target.splitTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_split_table_split_time, "field 'splitTime'"), R.id.list_item_split_table_split_time, "field 'splitTime'");
    target.splitTimeIndicator = (View) finder.findRequiredView(source, R.id.list_item_split_table_split_time_indicator, "field 'splitTimeIndicator'");
    target.splitTimeFastest = (ColoredImageView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_split_table_split_fastest, "field 'splitTimeFastest'"), R.id.list_item_split_table_split_fastest, "field 'splitTimeFastest'");
    target.splitTimeSlowest = (ColoredImageView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_split_table_split_slowest, "field 'splitTimeSlowest'"), R.id.list_item_split_table_split_slowest, "field 'splitTimeSlowest'");
    target.elevationGain = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_split_table_split_elevation_gain, "field 'elevationGain'"), R.id.list_item_split_table_split_elevation_gain, "field 'elevationGain'");
    target.elevationLoss = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_split_table_split_elevation_loss, "field 'elevationLoss'"), R.id.list_item_split_table_split_elevation_loss, "field 'elevationLoss'");
    target.heartrate = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_split_table_split_heartrate, "field 'heartrate'"), R.id.list_item_split_table_split_heartrate, "field 'heartrate'");
    target.avgIndicator = (ProgressIndicatorView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_split_table_avg_indicator, "field 'avgIndicator'"), R.id.list_item_split_table_avg_indicator, "field 'avgIndicator'");
  }

  /**
   * Nulls all nine references, so every holder field reads null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.splitNumber = null;
    target.splitTime = null;
    target.splitTimeIndicator = null;
    target.splitTimeFastest = null;
    target.splitTimeSlowest = null;
    target.elevationGain = null;
    target.elevationLoss = null;
    target.heartrate = null;
    target.avgIndicator = null;
  }
}
