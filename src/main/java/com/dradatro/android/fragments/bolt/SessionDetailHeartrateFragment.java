/*
 * Shows how a session's time and distance split across heart-rate zones, as a pie chart, per-zone
 * percentage rows and a heart-rate graph banded by zone. Results arrive through two main-thread
 * event callbacks. The summary event fills the average and maximum heart-rate labels. The
 * session-data event turns the zone statistics into per-zone totals and labels, held in fields
 * shared with SessionDetailRateFragment. It then calls onModeChanged, which draws from those
 * fields. So onModeChanged can only run after a session-data event has set sessionData and the
 * base arrays.
 */
package com.dradatro.android.fragments.bolt;

import com.dradatro.android.common.ui.view.PieSlice;
import com.dradatro.android.data.HeartRateZoneStatistics;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.charting.PointFilter;
import com.dradatro.android.ui.charting.graph.SplitGraphData;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.WorkoutResourceMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SessionDetailHeartrateFragment extends SessionDetailRateFragment
{

    /**
     * Parallel to names and colors: position i in all three arrays describes the same zone, and
     * that position also indexes the base arrays and the percentage views.
     */
    protected final static int[] ids = { HeartRateZoneStatistics.HrZone.TooLow.getCode(), HeartRateZoneStatistics.HrZone.Easy.getCode(), HeartRateZoneStatistics.HrZone.FatBurning.getCode(), HeartRateZoneStatistics.HrZone.Aerobic.getCode(), HeartRateZoneStatistics.HrZone.Anaerobic.getCode(), HeartRateZoneStatistics.HrZone.RedLine.getCode() };

    protected final static int[] names = { R.string.not_in_zone, R.string.heart_rate_zone_easy, R.string.heart_rate_zone_fatburning, R.string.heart_rate_zone_aerobic, R.string.heart_rate_zone_anaerobic, R.string.heart_rate_zone_redline };
    protected final static int[] colors = { R.color.grey, R.color.heart_rate_zone_easy, R.color.heart_rate_zone_fatburning, R.color.heart_rate_zone_aerobic, R.color.heart_rate_zone_anaerobic, R.color.heart_rate_zone_redline };

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dradatro.android.fragments.bolt.SessionDetailRateFragment#onEventMainThread(com.dradatro.android.data
     * .bolt.SessionSummary)
     */
    @Override
    public void onEventMainThread(final SessionSummary summary)
    {
        if (summary != null && root != null) {
            avgHeartRateTextView.setText(WorkoutResourceMapper.toDisplayString(summary.getAvgHeartRate()));
            maxHeartRateTextView.setText(WorkoutResourceMapper.toDisplayString(summary.getMaxHeartRate()));
        }
    }

    @Override
    public void onEventMainThread(SessionData sessionData)
    {
        // Any failed check drops the whole event, which leaves earlier data on screen.
        if (sessionData != null && root != null && sessionData.heartRateZoneStatistics != null && isAdded() && getActivity() != null) {
            this.sessionData = sessionData;

            final HeartRateZoneStatistics heartRateZoneStatistics = sessionData.heartRateZoneStatistics;
            final int zoneSize = heartRateZoneStatistics.getZoneSize();
            // One slot fewer than the zone count, because the last zone is folded into the one
            // before it. With seven zones, the arrays have six slots and zone 6 is added into slot
            // 5.
            baseDurations = new float[zoneSize - 1];
            baseDistances = new float[zoneSize - 1];

            int i;
            for (i = 0; i < zoneSize - 1; i++) {
                // Zone values are truncated to whole numbers before they are stored as floats.
                baseDurations[i] = heartRateZoneStatistics.getZone(i).getDuration().intValue();
                baseDistances[i] = heartRateZoneStatistics.getZone(i).getDistance().intValue();
            }

            // fold the last zone into the one before it
            baseDurations[zoneSize - 2] += heartRateZoneStatistics.getZone(heartRateZoneStatistics.getZoneSize() - 1).getDuration().intValue();
            baseDistances[zoneSize - 2] += heartRateZoneStatistics.getZone(heartRateZoneStatistics.getZoneSize() - 1).getDistance().intValue();

            int startSelectingDistanceKey = 0;
            float startSelectingDistanceValue = 0;
            // Picks the zone with the largest distance. The strict comparison keeps the first of
            // equal maxima, and the result stays 0 when every distance is zero.
            for (int j = 0; j < baseDistances.length; j++) {
                if (baseDistances[j] > startSelectingDistanceValue) {
                    startSelectingDistanceValue = baseDistances[j];
                    startSelectingDistanceKey = j;
                }
            }
            final int startSelectingDistance = startSelectingDistanceKey;

            // Posting with no delay runs the selection after this callback and onModeChanged have
            // finished. The run method checks attachment again because the fragment may be
            // detached by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if (isAdded() && getActivity() != null)
                        onHeartrateZoneSelected(startSelectingDistance);
                }
            }, 0);

            // Runs over ids.length, which is six, so the base arrays must hold at least six slots,
            // meaning at least seven zones.
            for (i = 0; i < ids.length; i++) {
                distances.put(i, baseDistances[i]);
                durations.put(i, (long) baseDurations[i]);
            }

            // Keyed by zone code. The first zone starts at 0, and each later zone is labelled with
            // its rounded minimum plus a plus sign, for example a minimum of 142.6 gives "143+".
            labelsFrom.put(ids[0], "0");
            for (i = 1; i < zoneSize - 1; i++) {
                labelsFrom.put(ids[i], String.format("%.0f+", heartRateZoneStatistics.getZone(i).getMin()));
            }

            onModeChanged();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dradatro.android.fragments.bolt.SessionDetailRateFragment#onModeChanged()
     */
    @Override
    protected void onModeChanged()
    {

        // Mode 1 shows distance shares and any other mode shows duration shares. Each slice's
        // fraction is its whole-number percentage divided by 100.
        final int[] dat = mode == 1 ? DradatroUtils.toPercentages(baseDistances) : DradatroUtils.toPercentages(baseDurations);
        final HeartRateZoneStatistics heartRateZoneStatistics = sessionData.heartRateZoneStatistics;
        final List<PieSlice> pies = new ArrayList<PieSlice>();

        int i;
        for (i = 0; i < dat.length; i++) {
            float percentage = ((float) dat[i]) / 100;
            pies.add(new PieSlice(ids[i], getResources().getColor(colors[i]), getString(names[i]), percentage));
            percentageViews[i].setValues(ids[i], String.valueOf(dat[i]) + "%", labelsFrom.get(i), null);
        }

        Collections.sort(pies, new Comparator<PieSlice>() {
            @Override
            public int compare(PieSlice lhs, PieSlice rhs)
            {
                // Treats lhs as greater whenever it is the TooLow slice or has the smaller share,
                // so larger slices sort ahead. Equal shares return -1.
                if (lhs.id == HeartRateZoneStatistics.HrZone.TooLow.getCode() || lhs.percentage < rhs.percentage) {
                    return 1;
                }
                else {
                    return -1;
                }
            }
        });
        pieChartView.setSlices(pies);

        if (!sessionData.heartrateTrace.isEmpty()) {
            List<PointFilter> pf = new ArrayList<PointFilter>();
            // Bands cover zone positions 1 through zoneSize-2, leaving out the first zone and the
            // folded last zone.
            for (i = 1; i < heartRateZoneStatistics.getZoneSize() - 1; i++) {
                pf.add(new PointFilter(true, ids[i], heartRateZoneStatistics.getZone(i).getMin().floatValue(), heartRateZoneStatistics.getZone(i).getMax().floatValue(), getResources().getColor(colors[i])));
            }
            // The top band's limit is the session's maximum heart rate.
            pf.get(pf.size() - 1).limit = sessionData.summary.getMaxHeartRate();

            // At least 10000. For example, a duration of 600000 gives 600000 / 40.01 ≈ 14996.25,
            // while any duration below 400100 gives 10000.
            float metersPerSplit = Math.max(10000, sessionData.summary.getDuration() / 40.01f);
            sessionData.splitTableViewModel.setShownSplitDistance(metersPerSplit);
            SplitGraphData chart = new SplitGraphData(sessionData.splitTableViewModel, false, 0f, false);
            // The vertical range runs from zone 1's minimum to whichever is larger: the chart's
            // own bottom bound or zone 4's maximum.
            chart.bounds.top = heartRateZoneStatistics.getZone(1).getMin();
            chart.bounds.bottom = Math.max(chart.bounds.bottom, heartRateZoneStatistics.getZone(4).getMax().floatValue());
            graph.setData(chart.getPoints(), chart.bounds.top, chart.bounds.bottom, pf);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dradatro.android.fragments.bolt.SessionDetailRateFragment#getZoneName(int)
     */
    @Override
    protected String getZoneName(int zone)
    {
        HeartRateZoneStatistics.HrZone z = HeartRateZoneStatistics.HrZone.getZone(zone);

        String result = "";
        // Every code without its own case, RedLine included, falls to the default branch and gets
        // the red-line name.
        switch (z) {
            case TooLow:
                result = getString(R.string.not_in_zone);
                break;
            case Easy:
                result = getString(R.string.heart_rate_zone_easy);
                break;
            case FatBurning:
                result = getString(R.string.heart_rate_zone_fatburning);
                break;
            case Aerobic:
                result = getString(R.string.heart_rate_zone_aerobic);
                break;
            case Anaerobic:
                result = getString(R.string.heart_rate_zone_anaerobic);
                break;
            default:
                result = getString(R.string.heart_rate_zone_redline);
                break;
        }

        return result;
    }
}
