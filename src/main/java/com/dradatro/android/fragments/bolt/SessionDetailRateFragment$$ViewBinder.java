/*
 * Connects the heart-rate session-detail layout's views to the fields of a
 * SessionDetailRateFragment and releases them again. bind looks up each view by resource ID in the
 * inflated source, casts it to the field's type and stores it on the target. unbind sets the same
 * fifteen fields back to null. The fragment reaches this class through ButterKnife.bind and
 * ButterKnife.unbind, so bind must run after the layout is inflated and before any code reads
 * these fields, and unbind belongs to view teardown.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradatro.android.common.ui.view.PieChartView;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.HeartRateZonePercentageView;
import com.dradatro.android.ui.HrZoneGraphView;
import com.dradatro.android.ui.ValueImageView;

/**
 * The type bound T lets this binder serve the abstract fragment and any subclass of it, since
 * every assignment targets fields declared on SessionDetailRateFragment.
 */
public class SessionDetailRateFragment$$ViewBinder<T extends SessionDetailRateFragment> implements ButterKnife.ViewBinder<T> {
   public SessionDetailRateFragment$$ViewBinder() {
   }

   /**
    * For each field, findRequiredView fails with an error naming the field if the ID is absent
    * from the source, and castView fails if the view is not of the field's type. The quoted field
    * string only appears in those error messages, so binding stops at the first missing or
    * mistyped view.
    */
   public void bind(ButterKnife.Finder finder, final T target, Object source) {
      // One local is reused for every lookup because each view is only needed until it has been
      // cast and stored.
      View view;
      view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_heartrate_avg, "field \'avgHeartRateTextView\'");
      target.avgHeartRateTextView = (TextView)finder.castView(view, R.id.fragment_session_detail_heartrate_avg, "field \'avgHeartRateTextView\'");
      view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_heartrate_max, "field \'maxHeartRateTextView\'");
      target.maxHeartRateTextView = (TextView)finder.castView(view, R.id.fragment_session_detail_heartrate_max, "field \'maxHeartRateTextView\'");
      // The pie needs its own type here because the fragment later calls selectPie and
      // setPieSelectionListener on it.
      view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_heartrate_pie, "field \'pieChartView\'");
      target.pieChartView = (PieChartView)finder.castView(view, R.id.fragment_session_detail_heartrate_pie, "field \'pieChartView\'");
      view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_heartrate_zone_name, "field \'hrZoneNameTextView\'");
      target.hrZoneNameTextView = (TextView)finder.castView(view, R.id.fragment_session_detail_heartrate_zone_name, "field \'hrZoneNameTextView\'");
      view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_heartrate_zone_value, "field \'hrZoneValueTextView\'");
      target.hrZoneValueTextView = (TextView)finder.castView(view, R.id.fragment_session_detail_heartrate_zone_value, "field \'hrZoneValueTextView\'");
      view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_heartrate_zone_label, "field \'hrZoneLabelTextView\'");
      target.hrZoneLabelTextView = (TextView)finder.castView(view, R.id.fragment_session_detail_heartrate_zone_label, "field \'hrZoneLabelTextView\'");
      // The below-zone view goes into the field with suffix 0, and the zone 1 to 5 views into
      // suffixes 1 to 5. onCreateView builds percentageViews in that field order, so a mismatched
      // ID here would misplace a view in that array.
      view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_heartrate_zone_below_percentage, "field \'hrZonePercentage0TextView\'");
      target.hrZonePercentage0TextView = (HeartRateZonePercentageView)finder.castView(view, R.id.fragment_session_detail_heartrate_zone_below_percentage, "field \'hrZonePercentage0TextView\'");
      view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_heartrate_zone_1_percentage, "field \'hrZonePercentage1TextView\'");
      target.hrZonePercentage1TextView = (HeartRateZonePercentageView)finder.castView(view, R.id.fragment_session_detail_heartrate_zone_1_percentage, "field \'hrZonePercentage1TextView\'");
      view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_heartrate_zone_2_percentage, "field \'hrZonePercentage2TextView\'");
      target.hrZonePercentage2TextView = (HeartRateZonePercentageView)finder.castView(view, R.id.fragment_session_detail_heartrate_zone_2_percentage, "field \'hrZonePercentage2TextView\'");
      view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_heartrate_zone_3_percentage, "field \'hrZonePercentage3TextView\'");
      target.hrZonePercentage3TextView = (HeartRateZonePercentageView)finder.castView(view, R.id.fragment_session_detail_heartrate_zone_3_percentage, "field \'hrZonePercentage3TextView\'");
      view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_heartrate_zone_4_percentage, "field \'hrZonePercentage4TextView\'");
      target.hrZonePercentage4TextView = (HeartRateZonePercentageView)finder.castView(view, R.id.fragment_session_detail_heartrate_zone_4_percentage, "field \'hrZonePercentage4TextView\'");
      view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_heartrate_zone_5_percentage, "field \'hrZonePercentage5TextView\'");
      target.hrZonePercentage5TextView = (HeartRateZonePercentageView)finder.castView(view, R.id.fragment_session_detail_heartrate_zone_5_percentage, "field \'hrZonePercentage5TextView\'");
      // The zone graph is bound as HrZoneGraphView so the fragment can register itself as its zone
      // selection listener and call selectZone.
      view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_heartrate_graph, "field \'graph\'");
      target.graph = (HrZoneGraphView)finder.castView(view, R.id.fragment_session_detail_heartrate_graph, "field \'graph\'");
      // The two icons use ValueImageView, a type distinct from the plain TextViews bound above.
      view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_rate_ic_max, "field \'iconMax\'");
      target.iconMax = (ValueImageView)finder.castView(view, R.id.fragment_session_detail_rate_ic_max, "field \'iconMax\'");
      view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_rate_ic_avg, "field \'iconAvg\'");
      target.iconAvg = (ValueImageView)finder.castView(view, R.id.fragment_session_detail_rate_ic_avg, "field \'iconAvg\'");
   }

   /**
    * After this runs, every fragment method that touches these fields, such as
    * onHeartrateZoneSelected or the EventBus handlers, would throw a NullPointerException. That is
    * why the fragment unregisters from EventBus before calling unbind.
    */
   public void unbind(T target) {
      target.avgHeartRateTextView = null;
      target.maxHeartRateTextView = null;
      target.pieChartView = null;
      target.hrZoneNameTextView = null;
      target.hrZoneValueTextView = null;
      target.hrZoneLabelTextView = null;
      target.hrZonePercentage0TextView = null;
      target.hrZonePercentage1TextView = null;
      target.hrZonePercentage2TextView = null;
      target.hrZonePercentage3TextView = null;
      target.hrZonePercentage4TextView = null;
      target.hrZonePercentage5TextView = null;
      target.graph = null;
      target.iconMax = null;
      target.iconAvg = null;
   }
}
