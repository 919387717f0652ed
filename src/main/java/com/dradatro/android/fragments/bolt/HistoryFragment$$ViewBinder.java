/*
 * Wires the history screen's views into a HistoryFragment and releases them again. bind looks up
 * each view by resource id in source, casts it to the type of the matching target field, and gives
 * the floating action button a click handler that calls addManualSession. unbind nulls the same
 * ten fields, so the fragment stops holding the views.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class HistoryFragment$$ViewBinder<T extends HistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, with the quoted field description
    // in its message, so every view bound here must exist in the inflated layout.
    view = (View) finder.findRequiredView(source, R.id.fragment_history_list, "field 'historyListView'");
    target.historyListView = finder.castView(view, R.id.fragment_history_list, "field 'historyListView'");
    view = (View) finder.findRequiredView(source, R.id.fragment_history_swipe_refresh, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.fragment_history_swipe_refresh, "field 'swipeRefreshLayout'");
    view = (View) finder.findRequiredView(source, R.id.fragment_history_empty_fragment, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.fragment_history_empty_fragment, "field 'emptyView'");
    view = (View) finder.findRequiredView(source, R.id.fragment_history_container, "field 'container'");
    target.container = finder.castView(view, R.id.fragment_history_container, "field 'container'");
    view = (View) finder.findRequiredView(source, R.id.fragment_history_list_header, "field 'headerView'");
    target.headerView = finder.castView(view, R.id.fragment_history_list_header, "field 'headerView'");
    // The description names both the field and the click method because this one view is used for
    // both.
    view = (View) finder.findRequiredView(source, R.id.fragment_history_floating_action_button, "field 'fabAddManualSession' and method 'addManualSession'");
    target.fabAddManualSession = finder.castView(view, R.id.fragment_history_floating_action_button, "field 'fabAddManualSession'");
    // DebouncingOnClickListener routes clicks through doClick and drops rapid repeat taps, so a
    // double tap does not call addManualSession twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.addManualSession(view);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.fragment_history_spinner_timeframe, "field 'spinnerTimeframe'");
    target.spinnerTimeframe = finder.castView(view, R.id.fragment_history_spinner_timeframe, "field 'spinnerTimeframe'");
    // filterButton and filterButtonTriangle are declared as plain View, so they are assigned
    // without a cast step.
    target.filterButton = (View) finder.findRequiredView(source, R.id.fragment_history_filter_button, "field 'filterButton'");
    target.filterButtonTriangle = (View) finder.findRequiredView(source, R.id.fragment_history_filter_button_triangle, "field 'filterButtonTriangle'");
    view = (View) finder.findRequiredView(source, R.id.fragment_history_filter_text, "field 'filterText'");
    target.filterText = finder.castView(view, R.id.fragment_history_filter_text, "field 'filterText'");
  }

  @Override
  public void unbind(T target) {
    // Mirrors bind field for field; any field added to bind must also be cleared here.
    target.historyListView = null;
    target.swipeRefreshLayout = null;
    target.emptyView = null;
    target.container = null;
    target.headerView = null;
    target.fabAddManualSession = null;
    target.spinnerTimeframe = null;
    target.filterButton = null;
    target.filterButtonTriangle = null;
    target.filterText = null;
  }
}
