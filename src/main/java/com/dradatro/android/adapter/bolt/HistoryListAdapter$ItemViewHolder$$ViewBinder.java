/*
 * Wires the ten views of a history item row (three text views, six image views and the header
 * container layout) into the fields of an ItemViewHolder. The fields stay null until bind has run,
 * and unbind returns every one of them to null.
 */
package com.dradatro.android.adapter.bolt;

import android.view.View;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

public class HistoryListAdapter$ItemViewHolder$$ViewBinder<T extends HistoryListAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call throws if the source has no view with that id, so the item layout
   * must contain all ten ids; castView then converts the found view to the declared field type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_item_history_datetime, "field 'txtDatetime'");
    target.txtDatetime = finder.castView(view, R.id.list_item_history_datetime, "field 'txtDatetime'");
    view = finder.findRequiredView(source, R.id.list_item_history_value, "field 'txtValue'");
    target.txtValue = finder.castView(view, R.id.list_item_history_value, "field 'txtValue'");
    view = finder.findRequiredView(source, R.id.list_item_history_duration, "field 'txtDuration'");
    target.txtDuration = finder.castView(view, R.id.list_item_history_duration, "field 'txtDuration'");
    view = finder.findRequiredView(source, R.id.list_item_history_google_fit, "field 'imgGoogleFit'");
    target.imgGoogleFit = finder.castView(view, R.id.list_item_history_google_fit, "field 'imgGoogleFit'");
    view = finder.findRequiredView(source, R.id.list_item_history_weather, "field 'imgWeather'");
    target.imgWeather = finder.castView(view, R.id.list_item_history_weather, "field 'imgWeather'");
    view = finder.findRequiredView(source, R.id.list_item_history_sport_type, "field 'imgSportType'");
    target.imgSportType = finder.castView(view, R.id.list_item_history_sport_type, "field 'imgSportType'");
    view = finder.findRequiredView(source, R.id.list_item_history_route, "field 'imgRoute'");
    target.imgRoute = finder.castView(view, R.id.list_item_history_route, "field 'imgRoute'");
    view = finder.findRequiredView(source, R.id.list_item_history_workout_type, "field 'imgWorkoutType'");
    target.imgWorkoutType = finder.castView(view, R.id.list_item_history_workout_type, "field 'imgWorkoutType'");
    view = finder.findRequiredView(source, R.id.list_item_history_geotag, "field 'imgGeotag'");
    target.imgGeotag = finder.castView(view, R.id.list_item_history_geotag, "field 'imgGeotag'");
    // The header container is bound on every row, but HistoryListAdapter fills it only while
    // binding the row at cursor position 0.
    view = finder.findRequiredView(source, R.id.list_item_history_header_container, "field 'headerContainer'");
    target.headerContainer = finder.castView(view, R.id.list_item_history_header_container, "field 'headerContainer'");
  }

  @Override public void unbind(T target) {
    target.txtDatetime = null;
    target.txtValue = null;
    target.txtDuration = null;
    target.imgGoogleFit = null;
    target.imgWeather = null;
    target.imgSportType = null;
    target.imgRoute = null;
    target.imgWorkoutType = null;
    target.imgGeotag = null;
    target.headerContainer = null;
  }
}
