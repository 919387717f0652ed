/*
 * Binds the six row views of a pace-table item to the fields of PaceTableAdapter.ViewHolder by
 * resource id, and clears them again. ButterKnife.bind(viewHolder, view) in PaceTableAdapter runs
 * bind with the inflated row as the source. The holder's fields can only be used after that call,
 * and unbind sets every one of them back to null.
 */
package com.dradatro.android.adapter.bolt;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradatro.android.common.ui.view.ProgressIndicatorView;
import com.dradatro.android.common.view.ColoredImageView;
import com.dradatro.android.mountainbike.lite.R;

public class PaceTableAdapter$ViewHolder$$ViewBinder<T extends PaceTableAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a missing id throws with the quoted field description. castView
   * then checks the found view against the field's type. splitTimeLayout needs no cast because its
   * field is a plain View.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.splitNumber = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_pace_table_pace_number, "field 'splitNumber'"), R.id.list_item_pace_table_pace_number, "field 'splitNumber'");
    target.splitTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_pace_table_time, "field 'splitTime'"), R.id.list_item_pace_table_time, "field 'splitTime'");
    target.splitTimeLayout = (View) finder.findRequiredView(source, R.id.list_item_pace_table_pace_time_indicator, "field 'splitTimeLayout'");
    target.splitTimeFastest = (ColoredImageView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_pace_table_pace_fastest, "field 'splitTimeFastest'"), R.id.list_item_pace_table_pace_fastest, "field 'splitTimeFastest'");
    target.splitTimeSlowest = (ColoredImageView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_pace_table_pace_slowest, "field 'splitTimeSlowest'"), R.id.list_item_pace_table_pace_slowest, "field 'splitTimeSlowest'");
    target.progress = (ProgressIndicatorView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_pace_table_pace_average, "field 'progress'"), R.id.list_item_pace_table_pace_average, "field 'progress'");
  }

  /**
   * After this, every holder field reads null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.splitNumber = null;
    target.splitTime = null;
    target.splitTimeLayout = null;
    target.splitTimeFastest = null;
    target.splitTimeSlowest = null;
    target.progress = null;
  }
}
