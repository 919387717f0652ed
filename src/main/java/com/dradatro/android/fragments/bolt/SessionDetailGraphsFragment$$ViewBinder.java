/*
 * Connects the views of an inflated session graphs layout to the fields of a
 * SessionDetailGraphsFragment, and later releases them. ButterKnife.bind(this, root) in the
 * fragment's onCreateView reaches bind, which looks up each view by resource id under the given
 * source and stores it in the matching field. ButterKnife.unbind in onDestroyView reaches unbind,
 * which sets those same fields back to null. Any of these fields read after unbind and before the
 * next bind is therefore null.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.charting.ChartView;

/**
 * Typed on T, so it also serves subclasses of the fragment. The fields it writes are protected, so
 * this class has to stay in the fragment's package to reach them.
 */
public class SessionDetailGraphsFragment$$ViewBinder<T extends SessionDetailGraphsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout that lacks any of these ids fails here with an
   * exception naming the field given in the third argument, rather than leaving a null field
   * behind. Fields typed as TextView or ChartView also go through castView, which casts the found
   * view to the field's type and reports the same field text if the view is of another type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_graph, "field 'chartView'");
    target.chartView = finder.castView(view, R.id.fragment_session_detail_graphs_graph, "field 'chartView'");
    // Fields declared as plain View take the found view directly, with no cast, so any view type
    // is accepted for these ids.
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_graph_container, "field 'chartViewContainer'");
    target.chartViewContainer = view;
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_value_card_title, "field 'shownValuesTitle'");
    target.shownValuesTitle = finder.castView(view, R.id.fragment_session_detail_graphs_value_card_title, "field 'shownValuesTitle'");
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_top_value_pace_container, "field 'tilePaceContainer'");
    target.tilePaceContainer = view;
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_pace_value, "field 'tilePace'");
    target.tilePace = finder.castView(view, R.id.fragment_session_detail_graphs_pace_value, "field 'tilePace'");
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_pace_title, "field 'tilePaceTitle'");
    target.tilePaceTitle = finder.castView(view, R.id.fragment_session_detail_graphs_pace_title, "field 'tilePaceTitle'");
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_top_value_speed_container, "field 'tileSpeedContainer'");
    target.tileSpeedContainer = view;
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_speed_value, "field 'tileSpeed'");
    target.tileSpeed = finder.castView(view, R.id.fragment_session_detail_graphs_speed_value, "field 'tileSpeed'");
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_speed_title, "field 'tileSpeedTitle'");
    target.tileSpeedTitle = finder.castView(view, R.id.fragment_session_detail_graphs_speed_title, "field 'tileSpeedTitle'");
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_speed_unit, "field 'tileSpeedUnit'");
    target.tileSpeedUnit = finder.castView(view, R.id.fragment_session_detail_graphs_speed_unit, "field 'tileSpeedUnit'");
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_elevation_value, "field 'tileElevation'");
    target.tileElevation = finder.castView(view, R.id.fragment_session_detail_graphs_elevation_value, "field 'tileElevation'");
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_elevation_title, "field 'tileElevationTitle'");
    target.tileElevationTitle = finder.castView(view, R.id.fragment_session_detail_graphs_elevation_title, "field 'tileElevationTitle'");
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_elevation_unit, "field 'tileElevationUnit'");
    target.tileElevationUnit = finder.castView(view, R.id.fragment_session_detail_graphs_elevation_unit, "field 'tileElevationUnit'");
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_heartrate_value, "field 'tileHeartRate'");
    target.tileHeartRate = finder.castView(view, R.id.fragment_session_detail_graphs_heartrate_value, "field 'tileHeartRate'");
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_heartrate_title, "field 'tileHeartRateTitle'");
    target.tileHeartRateTitle = finder.castView(view, R.id.fragment_session_detail_graphs_heartrate_title, "field 'tileHeartRateTitle'");
    // The three chooser views and their texts use split_table_header ids rather than
    // fragment_session_detail_graphs ones. They must still exist somewhere under the same source
    // view, or binding fails.
    view = finder.findRequiredView(source, R.id.split_table_header_split_value_chooser, "field 'splitValueChooser'");
    target.splitValueChooser = view;
    view = finder.findRequiredView(source, R.id.split_table_header_unit_chooser, "field 'splitUnitChooser'");
    target.splitUnitChooser = view;
    view = finder.findRequiredView(source, R.id.split_table_header_split_type_chooser, "field 'splitTypeChooser'");
    target.splitTypeChooser = view;
    view = finder.findRequiredView(source, R.id.split_table_header_split_value_chooser_text, "field 'splitValueChooserText'");
    target.splitValueChooserText = finder.castView(view, R.id.split_table_header_split_value_chooser_text, "field 'splitValueChooserText'");
    view = finder.findRequiredView(source, R.id.split_table_header_unit_chooser_text, "field 'splitUnitChooserText'");
    target.splitUnitChooserText = finder.castView(view, R.id.split_table_header_unit_chooser_text, "field 'splitUnitChooserText'");
    view = finder.findRequiredView(source, R.id.split_table_header_split_type_chooser_text, "field 'splitTypeChooserText'");
    target.splitTypeChooserText = finder.castView(view, R.id.split_table_header_split_type_chooser_text, "field 'splitTypeChooserText'");
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_3rd_tile_line, "field 'thirdTileLine'");
    target.thirdTileLine = view;
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_3rd_tile, "field 'thirdTile'");
    target.thirdTile = view;
    // The progress bar stays visible until session data has been charted, at which point the
    // fragment hides it.
    view = finder.findRequiredView(source, R.id.fragment_session_detail_graphs_progressbar, "field 'progressBar'");
    target.progressBar = view;
  }

  /**
   * Nulls each field that bind assigned, twenty-four in all, so the fragment drops its references
   * to the destroyed view hierarchy. When a field is added to bind, add it here as well.
   */
  @Override public void unbind(T target) {
    target.chartView = null;
    target.chartViewContainer = null;
    target.shownValuesTitle = null;
    target.tilePaceContainer = null;
    target.tilePace = null;
    target.tilePaceTitle = null;
    target.tileSpeedContainer = null;
    target.tileSpeed = null;
    target.tileSpeedTitle = null;
    target.tileSpeedUnit = null;
    target.tileElevation = null;
    target.tileElevationTitle = null;
    target.tileElevationUnit = null;
    target.tileHeartRate = null;
    target.tileHeartRateTitle = null;
    target.splitValueChooser = null;
    target.splitUnitChooser = null;
    target.splitTypeChooser = null;
    target.splitValueChooserText = null;
    target.splitUnitChooserText = null;
    target.splitTypeChooserText = null;
    target.thirdTileLine = null;
    target.thirdTile = null;
    target.progressBar = null;
  }
}
