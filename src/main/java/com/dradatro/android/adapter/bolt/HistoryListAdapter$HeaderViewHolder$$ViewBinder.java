/*
 * Wires the four text views of a history header row into the fields of a HeaderViewHolder: bind
 * looks up each view by its resource id in the given source and casts it to the field's type, and
 * unbind sets the same fields back to null so the holder stops holding those views. The quoted
 * field name in each lookup only appears in the error ButterKnife raises when a required view is
 * absent.
 */
package com.dradatro.android.adapter.bolt;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

public class HistoryListAdapter$HeaderViewHolder$$ViewBinder<T extends HistoryListAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_item_history_header_month, "field 'txtMonth'");
    target.txtMonth = finder.castView(view, R.id.list_item_history_header_month, "field 'txtMonth'");
    view = finder.findRequiredView(source, R.id.list_item_history_header_year, "field 'txtYear'");
    target.txtYear = finder.castView(view, R.id.list_item_history_header_year, "field 'txtYear'");
    view = finder.findRequiredView(source, R.id.list_item_history_header_distance, "field 'txtDistance'");
    target.txtDistance = finder.castView(view, R.id.list_item_history_header_distance, "field 'txtDistance'");
    view = finder.findRequiredView(source, R.id.list_item_history_header_activity_count, "field 'txtActivityCount'");
    target.txtActivityCount = finder.castView(view, R.id.list_item_history_header_activity_count, "field 'txtActivityCount'");
  }

  @Override public void unbind(T target) {
    target.txtMonth = null;
    target.txtYear = null;
    target.txtDistance = null;
    target.txtActivityCount = null;
  }
}
