/*
 * Connects each of the fragment's 21 view fields to the view with the matching resource id, and
 * later clears them. bind runs the same two-step pattern for every field: findRequiredView looks
 * the view up in the source, passing a description of the field that ButterKnife uses in its error
 * when the view is missing, and castView converts it to the field's declared type. unbind sets the
 * same 21 fields back to null; the fragment reaches this pair through ButterKnife.bind in
 * onCreateView and ButterKnife.unbind in onDestroyView.
 */
package com.dradatro.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

/**
 * The type bound T is the fragment, so bind and unbind can write its package-private view fields
 * directly.
 */
public class SessionDetailGradientFragment$$ViewBinder<T extends com.dradatro.android.fragments.SessionDetailGradientFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required, so the layout passed as source must contain all 21 ids, or
   * binding fails with an error naming the first missing field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup; only the cast result is kept, in the target field.
    View view;
    // castView returns whatever type the target field needs, here the pie chart view the fragment
    // declares, so a layout with a different view class at this id fails at the cast.
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_piechart_time, "field 'gradeZonesPiechartTime'");
    target.gradeZonesPiechartTime = finder.castView(view, R.id.fragment_grade_zones_piechart_time, "field 'gradeZonesPiechartTime'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_time_uphill, "field 'textViewTimeUphill'");
    target.textViewTimeUphill = finder.castView(view, R.id.fragment_grade_zones_textview_time_uphill, "field 'textViewTimeUphill'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_time_flat, "field 'textViewTimeFlat'");
    target.textViewTimeFlat = finder.castView(view, R.id.fragment_grade_zones_textview_time_flat, "field 'textViewTimeFlat'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_time_downhill, "field 'textViewTimeDownhill'");
    target.textViewTimeDownhill = finder.castView(view, R.id.fragment_grade_zones_textview_time_downhill, "field 'textViewTimeDownhill'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_piechart_distance, "field 'gradeZonesPiechartDistance'");
    target.gradeZonesPiechartDistance = finder.castView(view, R.id.fragment_grade_zones_piechart_distance, "field 'gradeZonesPiechartDistance'");
    // Each distance value has its own unit view; the fragment fills the unit with a kilometre or
    // mile label depending on the user's metric setting.
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_distance_uphill, "field 'textViewDistanceUphill'");
    target.textViewDistanceUphill = finder.castView(view, R.id.fragment_grade_zones_textview_distance_uphill, "field 'textViewDistanceUphill'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_distance_uphill_unit, "field 'textViewDistanceUphillUnit'");
    target.textViewDistanceUphillUnit = finder.castView(view, R.id.fragment_grade_zones_textview_distance_uphill_unit, "field 'textViewDistanceUphillUnit'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_distance_flat, "field 'textViewDistanceFlat'");
    target.textViewDistanceFlat = finder.castView(view, R.id.fragment_grade_zones_textview_distance_flat, "field 'textViewDistanceFlat'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_distance_flat_unit, "field 'textViewDistanceFlatUnit'");
    target.textViewDistanceFlatUnit = finder.castView(view, R.id.fragment_grade_zones_textview_distance_flat_unit, "field 'textViewDistanceFlatUnit'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_distance_downhill, "field 'textViewDistanceDownhill'");
    target.textViewDistanceDownhill = finder.castView(view, R.id.fragment_grade_zones_textview_distance_downhill, "field 'textViewDistanceDownhill'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_distance_downhill_unit, "field 'textViewDistanceDownhillUnit'");
    target.textViewDistanceDownhillUnit = finder.castView(view, R.id.fragment_grade_zones_textview_distance_downhill_unit, "field 'textViewDistanceDownhillUnit'");
    // The average and maximum views for uphill and downhill receive grade percentages from the
    // fragment, not distances or times.
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_uphill_avg, "field 'textViewUphillAvg'");
    target.textViewUphillAvg = finder.castView(view, R.id.fragment_grade_zones_textview_uphill_avg, "field 'textViewUphillAvg'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_uphill_max, "field 'textViewUphillMax'");
    target.textViewUphillMax = finder.castView(view, R.id.fragment_grade_zones_textview_uphill_max, "field 'textViewUphillMax'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_downhill_avg, "field 'textViewDownhillAvg'");
    target.textViewDownhillAvg = finder.castView(view, R.id.fragment_grade_zones_textview_downhill_avg, "field 'textViewDownhillAvg'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_downhill_max, "field 'textViewDownhillMax'");
    target.textViewDownhillMax = finder.castView(view, R.id.fragment_grade_zones_textview_downhill_max, "field 'textViewDownhillMax'");
    // The percentage views use ids spelled down_percent for the downhill rows, unlike the downhill
    // ids of the value views; the field names follow the ids, so a renamed id must be changed in
    // the fragment's annotation as well.
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_time_uphill_percent, "field 'textViewTimeUphillPercent'");
    target.textViewTimeUphillPercent = finder.castView(view, R.id.fragment_grade_zones_textview_time_uphill_percent, "field 'textViewTimeUphillPercent'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_time_flat_percent, "field 'textViewTimeFlatPercent'");
    target.textViewTimeFlatPercent = finder.castView(view, R.id.fragment_grade_zones_textview_time_flat_percent, "field 'textViewTimeFlatPercent'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_time_down_percent, "field 'textViewTimeDownPercent'");
    target.textViewTimeDownPercent = finder.castView(view, R.id.fragment_grade_zones_textview_time_down_percent, "field 'textViewTimeDownPercent'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_distance_uphill_percent, "field 'textViewDistanceUphillPercent'");
    target.textViewDistanceUphillPercent = finder.castView(view, R.id.fragment_grade_zones_textview_distance_uphill_percent, "field 'textViewDistanceUphillPercent'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_distance_flat_percent, "field 'textViewDistanceFlatPercent'");
    target.textViewDistanceFlatPercent = finder.castView(view, R.id.fragment_grade_zones_textview_distance_flat_percent, "field 'textViewDistanceFlatPercent'");
    view = finder.findRequiredView(source, R.id.fragment_grade_zones_textview_distance_down_percent, "field 'textViewDistanceDownPercent'");
    target.textViewDistanceDownPercent = finder.castView(view, R.id.fragment_grade_zones_textview_distance_down_percent, "field 'textViewDistanceDownPercent'");
  }

  /**
   * Called when the fragment destroys its view, so the fragment holds no references to the
   * discarded view hierarchy afterwards; any access to these fields after this point sees null.
   */
  @Override public void unbind(T target) {
    // Fields are cleared in the same order they are bound in bind, one per field and 21 in total;
    // a field added to bind needs a matching line here.
    target.gradeZonesPiechartTime = null;
    target.textViewTimeUphill = null;
    target.textViewTimeFlat = null;
    target.textViewTimeDownhill = null;
    target.gradeZonesPiechartDistance = null;
    target.textViewDistanceUphill = null;
    target.textViewDistanceUphillUnit = null;
    target.textViewDistanceFlat = null;
    target.textViewDistanceFlatUnit = null;
    target.textViewDistanceDownhill = null;
    target.textViewDistanceDownhillUnit = null;
    target.textViewUphillAvg = null;
    target.textViewUphillMax = null;
    target.textViewDownhillAvg = null;
    target.textViewDownhillMax = null;
    target.textViewTimeUphillPercent = null;
    target.textViewTimeFlatPercent = null;
    target.textViewTimeDownPercent = null;
    target.textViewDistanceUphillPercent = null;
    target.textViewDistanceFlatPercent = null;
    target.textViewDistanceDownPercent = null;
  }
}
