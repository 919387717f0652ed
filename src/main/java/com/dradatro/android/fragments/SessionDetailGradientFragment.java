/*
 * Shows how a ride's time and distance split between uphill, flat and downhill grades, along with
 * average and maximum grades and two pie charts. Once the layout is inflated and bound, the
 * fragment registers for sticky events, so the latest SessionData is handed to onEventMainThread,
 * which feeds its gradient data into a GradientZonesViewModel and records in dataUpdated whether
 * that succeeded. updateDistanceViews renders only when dataUpdated is true, fills the text views,
 * redraws the distance chart and then calls updateTimeViews for the time chart. onResume repeats
 * the rendering when the fragment is visible and nothing has been shown yet, and onDestroyView
 * resets that state together with the event and view bindings.
 */
package com.dradatro.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.layout.PieChartSegment;
import com.dradatro.android.layout.PieChartView;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.GradientZonesViewModel;
import com.dradatro.android.viewmodel.converter.DISTANCEFORMAT;
import com.dradatro.android.viewmodel.converter.PERCENTFORMAT;
import com.dradatro.android.viewmodel.converter.TIMEFORMAT;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SessionDetailGradientFragment extends BaseFragment {

    @Bind(R.id.fragment_grade_zones_textview_time_uphill)
    TextView textViewTimeUphill;

    @Bind(R.id.fragment_grade_zones_textview_time_flat)
    TextView textViewTimeFlat;

    @Bind(R.id.fragment_grade_zones_textview_time_downhill)
    TextView textViewTimeDownhill;

    @Bind(R.id.fragment_grade_zones_piechart_distance)
    PieChartView gradeZonesPiechartDistance;

    @Bind(R.id.fragment_grade_zones_piechart_time)
    PieChartView gradeZonesPiechartTime;

    @Bind(R.id.fragment_grade_zones_textview_distance_uphill)
    TextView textViewDistanceUphill;

    @Bind(R.id.fragment_grade_zones_textview_distance_uphill_unit)
    TextView textViewDistanceUphillUnit;

    @Bind(R.id.fragment_grade_zones_textview_distance_flat)
    TextView textViewDistanceFlat;

    @Bind(R.id.fragment_grade_zones_textview_distance_flat_unit)
    TextView textViewDistanceFlatUnit;

    @Bind(R.id.fragment_grade_zones_textview_distance_downhill)
    TextView textViewDistanceDownhill;

    @Bind(R.id.fragment_grade_zones_textview_distance_downhill_unit)
    TextView textViewDistanceDownhillUnit;

    @Bind(R.id.fragment_grade_zones_textview_uphill_avg)
    TextView textViewUphillAvg;

    @Bind(R.id.fragment_grade_zones_textview_uphill_max)
    TextView textViewUphillMax;

    @Bind(R.id.fragment_grade_zones_textview_downhill_avg)
    TextView textViewDownhillAvg;

    @Bind(R.id.fragment_grade_zones_textview_downhill_max)
    TextView textViewDownhillMax;

    @Bind(R.id.fragment_grade_zones_textview_time_uphill_percent)
    TextView textViewTimeUphillPercent;

    @Bind(R.id.fragment_grade_zones_textview_time_flat_percent)
    TextView textViewTimeFlatPercent;

    @Bind(R.id.fragment_grade_zones_textview_time_down_percent)
    TextView textViewTimeDownPercent;

    @Bind(R.id.fragment_grade_zones_textview_distance_uphill_percent)
    TextView textViewDistanceUphillPercent;

    @Bind(R.id.fragment_grade_zones_textview_distance_flat_percent)
    TextView textViewDistanceFlatPercent;

    @Bind(R.id.fragment_grade_zones_textview_distance_down_percent)
    TextView textViewDistanceDownPercent;

    private View rootView;

    /**
     * Created with the fragment rather than the view, so it and dataUpdated keep their values when
     * the view is destroyed and recreated.
     */
    private final GradientZonesViewModel zonesViewModel = new GradientZonesViewModel();

    /**
     * Set only from onResume, to the result of updateDistanceViews; cleared in onDestroyView so a
     * new view gets filled again.
     */
    private boolean dataDisplayed = false;

    /**
     * Last result of the view model's update; gates every rendering in updateDistanceViews.
     */
    private boolean dataUpdated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned and the views bound before registration because a sticky event can
        // be delivered during registerSticky itself, and the handler needs both.
        rootView = inflater.inflate(R.layout.fragment_grade_zones, container, false);
        ButterKnife.bind(this, rootView);
        EventBus.getDefault().registerSticky(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getUserVisibleHint keeps a hidden page from rendering; once a render succeeds, later
        // resumes skip it until the view is rebuilt.
        if(getUserVisibleHint() && !dataDisplayed){
            dataDisplayed = updateDistanceViews();
        }
    }

    public void onEventMainThread(SessionData data) {
        // All five checks must pass; a session without gradient data, or an event arriving while
        // the fragment is detached, is ignored and leaves the shown values as they were.
        if (data != null && rootView != null && data.gradientData != null && isAdded() && getActivity() != null) {
            dataUpdated = zonesViewModel.update(data.gradientData);
            // The return value is dropped, so dataDisplayed stays as it was; an already filled
            // view is refreshed here without onResume knowing.
            updateDistanceViews();
        }
    }

    private boolean updateDistanceViews() {
        boolean success = false;
        // Read on each call, so a change of unit setting shows up on the next render.
        boolean metric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();

        // With no successful update yet this returns false and touches no view, which lets
        // onResume try again on a later resume.
        if (dataUpdated) {
            success = true;
            // Distances are formatted to two decimals in the user's unit, and the matching unit
            // label is chosen from the same metric flag.
            textViewDistanceDownhill.setText(DISTANCEFORMAT.formatValue(zonesViewModel.getDownDistance(), metric, 2));
            textViewDistanceDownhillUnit.setText(metric ? com.dradatro.android.remoteControl.R.string.km_short : com.dradatro.android.remoteControl.R.string.miles_short);
            textViewDistanceFlat.setText(DISTANCEFORMAT.formatValue(zonesViewModel.getFlatDistance(), metric, 2));
            textViewDistanceFlatUnit.setText(metric ? com.dradatro.android.remoteControl.R.string.km_short : com.dradatro.android.remoteControl.R.string.miles_short);
            textViewDistanceUphill.setText(DISTANCEFORMAT.formatValue(zonesViewModel.getUpDistance(), metric, 2));
            textViewDistanceUphillUnit.setText(metric ? com.dradatro.android.remoteControl.R.string.km_short : com.dradatro.android.remoteControl.R.string.miles_short);

            textViewDistanceDownPercent.setText(PERCENTFORMAT.format(zonesViewModel.getDownDistancePercentage()));
            textViewDistanceFlatPercent.setText(PERCENTFORMAT.format(zonesViewModel.getFlatDistancePercentage()));
            textViewDistanceUphillPercent.setText(PERCENTFORMAT.format(zonesViewModel.getUpDistancePercentage()));

            // All three times use the same hh:mm:ss pattern.
            textViewTimeDownhill.setText(TIMEFORMAT.formatValue(zonesViewModel.getDownTime(), "hh:mm:ss"));
            textViewTimeFlat.setText(TIMEFORMAT.formatValue(zonesViewModel.getFlatTime(), "hh:mm:ss"));
            textViewTimeUphill.setText(TIMEFORMAT.formatValue(zonesViewModel.getUpTime(), "hh:mm:ss"));

            textViewTimeDownPercent.setText(PERCENTFORMAT.format(zonesViewModel.getDownTimePercentage()));
            textViewTimeFlatPercent.setText(PERCENTFORMAT.format(zonesViewModel.getFlatTimePercentage()));
            textViewTimeUphillPercent.setText(PERCENTFORMAT.format(zonesViewModel.getUpTimePercentage()));

            textViewUphillAvg.setText(PERCENTFORMAT.format(zonesViewModel.getAverageUpPercentage()));
            textViewUphillMax.setText(PERCENTFORMAT.format(zonesViewModel.getMaxUpPercentage()));
            textViewDownhillAvg.setText(PERCENTFORMAT.format(zonesViewModel.getAverageDownPercentage()));
            textViewDownhillMax.setText(PERCENTFORMAT.format(zonesViewModel.getMaxDownPercentage()));

            if (zonesViewModel != null) {

                /*
                 * first initialize one zone with 0% per color zone, then set the actual values
                 */
                List<PieChartSegment> zeroZones = new ArrayList<PieChartSegment>();
                // Three zero-valued segments are set first so the chart has one segment per grade
                // at indices 0 to 2 before their real values are applied below.
                zeroZones.add(new PieChartSegment(getResources().getColor(R.color.heart_rate_zone_redline), 0f));
                zeroZones.add(new PieChartSegment(getResources().getColor(R.color.heart_rate_zone_anaerobic), 0f));
                zeroZones.add(new PieChartSegment(getResources().getColor(R.color.heart_rate_zone_aerobic), 0f));
                gradeZonesPiechartDistance.setSegments(zeroZones);
                // The total is the sum of the three percentages; with uphill 40, flat 35 and
                // downhill 25 it is 100.
                gradeZonesPiechartDistance.setTotal(zonesViewModel.getFlatDistancePercentage() + zonesViewModel.getUpDistancePercentage() + zonesViewModel.getDownDistancePercentage());

                List<PieChartSegment> zones = new ArrayList<PieChartSegment>();
                // List order defines the segment index: 0 is uphill in the redline colour, 1 is
                // flat, 2 is downhill; the time chart uses the same order and colours.
                zones.add(new PieChartSegment(getResources().getColor(R.color.heart_rate_zone_redline), zonesViewModel.getUpDistancePercentage()));
                zones.add(new PieChartSegment(getResources().getColor(R.color.heart_rate_zone_anaerobic), zonesViewModel.getFlatDistancePercentage()));
                zones.add(new PieChartSegment(getResources().getColor(R.color.heart_rate_zone_aerobic), zonesViewModel.getDownDistancePercentage()));

                for (int i = 0; i < zones.size(); i++) {
                    // Only each segment's value is read from the list; the colours given here are
                    // not passed on, because the segments already exist with their colours.
                    gradeZonesPiechartDistance.setSegmentValue(i, zones.get(i).value, 0);
                }
            }
            // The time chart is drawn only after a successful update, inside the same guard.
            updateTimeViews();
        }
        return success;
    }

    @Override
    public void onDestroyView() {
        dataDisplayed = false;
        // Unregistering before unbinding matters: rootView is not cleared, so the handler's null
        // check would still pass and it would write to the nulled views.
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Mirrors the distance chart using the time percentages; called only from updateDistanceViews.
     */
    private void updateTimeViews() {
        if (zonesViewModel != null) {
        /*
         * first initialize one zone with 0% per color zone, then set the actual values
         */
            List<PieChartSegment> zeroZones = new ArrayList<PieChartSegment>();
            zeroZones.add(new PieChartSegment(getResources().getColor(R.color.heart_rate_zone_redline), 0f));
            zeroZones.add(new PieChartSegment(getResources().getColor(R.color.heart_rate_zone_anaerobic), 0f));
            zeroZones.add(new PieChartSegment(getResources().getColor(R.color.heart_rate_zone_aerobic), 0f));
            gradeZonesPiechartTime.setSegments(zeroZones);
            gradeZonesPiechartTime.setTotal(zonesViewModel.getFlatTimePercentage() + zonesViewModel.getUpTimePercentage() + zonesViewModel.getDownTimePercentage());

            List<PieChartSegment> zones = new ArrayList<PieChartSegment>();
            zones.add(new PieChartSegment(getResources().getColor(R.color.heart_rate_zone_redline), zonesViewModel.getUpTimePercentage()));
            zones.add(new PieChartSegment(getResources().getColor(R.color.heart_rate_zone_anaerobic), zonesViewModel.getFlatTimePercentage()));
            zones.add(new PieChartSegment(getResources().getColor(R.color.heart_rate_zone_aerobic), zonesViewModel.getDownTimePercentage()));

            for (int i = 0; i < zones.size(); i++) {
                gradeZonesPiechartTime.setSegmentValue(i, zones.get(i).value, 0);
            }
        }
    }
}
