/*
 * Charts one recorded session as altitude, speed or pace, and heart rate, plotted over distance or
 * over duration, with tiles showing overall averages, the values at a chart position or those of
 * one split. Data arrives through sticky EventBus events delivered off the main thread. A
 * SessionSummary sets the averages and default split sizes, and a SessionData, held back until a
 * summary is present, is cut into two split tables: one drives the drawn series and one drives the
 * highlighted splits and tiles. Series and highlight layers are built on the event thread, while
 * the layer lists, chart elements and tiles are set on the UI thread. Chooser popups, which report
 * through onPopupActionSelected, change split size, mode or unit and reset the zoom; setZoom
 * rebuilds the drawn series at finer or coarser splits.
 */
package com.dradatro.android.fragments.bolt;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.adapter.bolt.SplitTableAdapter;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.ui.fragments.PageChangeListener;
import com.dradatro.android.common.ui.view.DradatroViewPager;
import com.dradatro.android.common.ui.view.popup.PopupAction;
import com.dradatro.android.common.ui.view.popup.PopupActionListener;
import com.dradatro.android.common.ui.view.popup.PopupChooser;
import com.dradatro.android.common.util.FontUtil;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.charting.ChartView;
import com.dradatro.android.ui.charting.data.ChartData;
import com.dradatro.android.ui.charting.data.HeartRateData;
import com.dradatro.android.ui.charting.data.PaceData;
import com.dradatro.android.ui.charting.data.SpeedData;
import com.dradatro.android.ui.charting.data.ZeroChartData;
import com.dradatro.android.ui.charting.graph.ChartItem;
import com.dradatro.android.ui.charting.graph.GraphHighlight;
import com.dradatro.android.ui.charting.linerender.DataLine;
import com.dradatro.android.ui.charting.linerender.LineStyle;
import com.dradatro.android.ui.charting.linerender.ReferenceLine;
import com.dradatro.android.util.SplitCalculator;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.util.upsell.ProFeature;
import com.dradatro.android.util.upsell.ProFeatureManager;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SessionDetailGraphsFragment extends BaseFragment implements AdapterView.OnItemClickListener, PageChangeListener, PopupActionListener {

    /**
     * Divisor for the split size of the drawn graph at zoom 1. For example, a distance of 20000
     * gives 20000 / 40.01 ≈ 499.9 per split, and zoom 2 halves that to about 250, subject to the
     * minimums in calculateShownSplitsForGraph.
     */
    public static final float NUMBER_OF_SPLITS_TO_SHOW_IN_GRAPH = 40.01f;

    /**
     * Milliseconds for the combined scale and offset animation in setZoom.
     */
    private static final int ZOOM_ANIMATION_DURATION = 400;

    @Bind(R.id.fragment_session_detail_graphs_graph)
    protected ChartView chartView;

    @Bind(R.id.fragment_session_detail_graphs_progressbar)
    protected View progressBar;

    @Bind(R.id.fragment_session_detail_graphs_graph_container)
    protected View chartViewContainer;

    @Bind(R.id.fragment_session_detail_graphs_value_card_title)
    protected TextView shownValuesTitle;

    @Bind(R.id.fragment_session_detail_graphs_top_value_pace_container)
    protected View tilePaceContainer;
    @Bind(R.id.fragment_session_detail_graphs_pace_value)
    protected TextView tilePace;
    @Bind(R.id.fragment_session_detail_graphs_pace_title)
    protected TextView tilePaceTitle;

    @Bind(R.id.fragment_session_detail_graphs_top_value_speed_container)
    protected View tileSpeedContainer;
    @Bind(R.id.fragment_session_detail_graphs_speed_value)
    protected TextView tileSpeed;
    @Bind(R.id.fragment_session_detail_graphs_speed_title)
    protected TextView tileSpeedTitle;
    @Bind(R.id.fragment_session_detail_graphs_speed_unit)
    protected TextView tileSpeedUnit;

    @Bind(R.id.fragment_session_detail_graphs_elevation_value)
    protected TextView tileElevation;
    @Bind(R.id.fragment_session_detail_graphs_elevation_title)
    protected TextView tileElevationTitle;
    @Bind(R.id.fragment_session_detail_graphs_elevation_unit)
    protected TextView tileElevationUnit;

    @Bind(R.id.fragment_session_detail_graphs_heartrate_value)
    protected TextView tileHeartRate;
    @Bind(R.id.fragment_session_detail_graphs_heartrate_title)
    protected TextView tileHeartRateTitle;

    @Bind(R.id.split_table_header_split_value_chooser)
    protected View splitValueChooser;

    @Bind(R.id.split_table_header_unit_chooser)
    protected View splitUnitChooser;

    @Bind(R.id.split_table_header_split_type_chooser)
    protected View splitTypeChooser;

    @Bind(R.id.split_table_header_split_value_chooser_text)
    protected TextView splitValueChooserText;

    @Bind(R.id.split_table_header_unit_chooser_text)
    protected TextView splitUnitChooserText;

    @Bind(R.id.split_table_header_split_type_chooser_text)
    protected TextView splitTypeChooserText;

    @Bind(R.id.fragment_session_detail_graphs_3rd_tile_line)
    protected View thirdTileLine;
    @Bind(R.id.fragment_session_detail_graphs_3rd_tile)
    protected View thirdTile;

    /**
     * Two split-size popups, one per mode; both anchor on splitValueChooser, and the click handler
     * picks one by currentSplitType at click time.
     */
    private PopupChooser popupSplitChooserDistance;
    private PopupChooser popupSplitChooserDuration;
    private PopupChooser popupTypeChooser;
    private PopupChooser popupUnitChooser;

    /**
     * hasDistance is true when the graph split table holds distance splits. When false, no
     * distance series or layers are built and the UI is locked to duration mode.
     */
    private boolean hasDistance;
    /**
     * Set from the heart rate trace in initSeries, then narrowed to whether the duration heart
     * rate series has data. It controls the heart rate layers and whether the third tile is
     * hidden.
     */
    private boolean hasHeartRate;

    private ViewGroup root;
    private SessionData sessionData;
    private SessionSummary sessionSummary;
    /**
     * Both tables are filled from the same traces with the same arguments. The graph table gets a
     * fine split size tied to zoom, the shown table the size picked in the chooser.
     */
    private SplitTableViewModel splitTableViewModelForGraph;
    private SplitTableViewModel splitTableViewModelForShownSplits;
    /**
     * Shared with SessionDetailPaceTableFragment and indexed by currentSplitValueIndex. Imperial
     * users get the distance entries scaled by 1.609344 wherever they are applied.
     */
    private final float[] SPLIT_SIZES_DISTANCE = SessionDetailPaceTableFragment.SPLIT_SIZES_DISTANCE;
    private final int[] SPLIT_SIZES_DURATION = SessionDetailPaceTableFragment.SPLIT_SIZES_DURATION;
    /**
     * Index into the split size array of the current mode, and also the selected position of that
     * mode's popup. currentSplitType is 0 for distance and 1 for duration.
     */
    private int currentSplitValueIndex;
    private int currentSplitType;
    /**
     * Chosen from the session's distance and duration each time a new summary arrives.
     * switchToDistanceBasedUI and switchToDurationBasedUI reset currentSplitValueIndex to these
     * values.
     */
    private int defaultSplitValueIndexDistance;
    private int defaultSplitValueIndexDuration;

    private float avgPace;
    private float avgSpeed;
    private int avgHeartRate;
    private float overallElevationGain;
    private long distance;
    private long duration;

    /**
     * True while the chart scale is anything other than 1. It is set as soon as a zoom animation
     * starts, not when it ends.
     */
    public boolean zoomedIn;

    /**
     * Per-mode layer lists, rebuilt on every initLayersWithSeries. fillChartView combines base
     * layers, the mode's highlight layer and either the pace or the speed list. The distance lists
     * stay empty when hasDistance is false.
     */
    private List<ChartItem> baseLayersDistance;
    private List<ChartItem> speedLayersDistance;
    private List<ChartItem> paceLayersDistance;
    private List<ChartItem> baseLayersDuration;
    private List<ChartItem> speedLayersDuration;
    private List<ChartItem> paceLayersDuration;
    private GraphHighlight splitInfoLayerDistance;
    private GraphHighlight splitInfoLayerDuration;
    /**
     * Series built by initSeries from the graph split table. The distance variants stay null or
     * stale when there is no distance data, and the heart rate variants when there is no heart
     * rate trace.
     */
    private ZeroChartData altitudeSeriesDistance;
    private ZeroChartData altitudeSeriesDuration;
    private SpeedData speedSeriesDistance;
    private SpeedData speedSeriesDuration;
    private PaceData paceSeriesDistance;
    private PaceData paceSeriesDuration;
    private HeartRateData heartRateSeriesDistance;
    private HeartRateData heartRateSeriesDuration;
    private LineStyle altitudeStyle;
    private LineStyle speedStyle;
    private LineStyle avgSpeedStyle;
    private LineStyle hrStyle;
    private LineStyle avgHrStyle;
    private LineStyle paceStyle;

    private int speedColor;
    private int altitudeColor;
    private int heartRateColor;
    private int strokeWidth;
    private int strokeWidthDashed;

    private SplitTableAdapter.SplitValueType currentSplitUnit;
    /**
     * Read once in the constructor, so a units change made while this fragment exists does not
     * reach it.
     */
    final boolean isMetric;

    /**
     * Reads the pace/speed and distance/duration preferences once. These become the initial unit
     * and mode and override the zero assigned just above.
     */
    public SessionDetailGraphsFragment() {
        currentSplitValueIndex = 0;
        currentSplitType = 0;

        isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
        currentSplitUnit = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().showGraphsWithPaceUnit.get().booleanValue() ? SplitTableAdapter.SplitValueType.PACE : SplitTableAdapter.SplitValueType.SPEED;
        currentSplitType = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().showGraphsDistanceBased.get().booleanValue() ? 0 : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept because both event handlers ignore events while it is null, which is
        // the case before the view is created.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_session_detail_graphs, container, false);
        ButterKnife.bind(this, root);

        // The pager is looked up in the activity's view tree, not in this fragment's layout, so
        // this fragment expects an activity that contains fragment_session_detail_pager.
        chartView.setPager((DradatroViewPager) getActivity().findViewById(R.id.fragment_session_detail_pager));

        // Both split choosers are built here with position 0. The real selection is applied later
        // by the switchTo…BasedUI methods once a summary has supplied the defaults.
        popupSplitChooserDistance = SessionDetailPaceTableFragment.getPopupSplitChooser(getActivity(), splitValueChooser, this, true, 0);
        popupSplitChooserDuration = SessionDetailPaceTableFragment.getPopupSplitChooser(getActivity(), splitValueChooser, this, false, 0);
        popupTypeChooser = SessionDetailPaceTableFragment.getPopupTypeChooser(getActivity(), splitTypeChooser, this);
        popupUnitChooser = SessionDetailPaceTableFragment.getPopupUnitChooser(getActivity(), splitUnitChooser, this);

        splitValueChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSplitType == 0) {
                    popupSplitChooserDistance.show();
                } else {
                    popupSplitChooserDuration.show();
                }
            }
        });

        splitTypeChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupTypeChooser.show();
            }
        });

        splitUnitChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupUnitChooser.show();
            }
        });

        // Metric keeps the unit texts from the layout. Imperial swaps in feet, mph and miles
        // labels.
        if (!isMetric) {
            tileElevationUnit.setText(com.dradatro.android.remoteControl.R.string.feet_short);
            tileSpeedUnit.setText(com.dradatro.android.remoteControl.R.string.mph);
            splitValueChooserText.setText(com.dradatro.android.remoteControl.R.string.miles_short);
        }

        // Only the four tile titles get the medium typeface; the values keep the layout's font.
        Typeface typeface = FontUtil.getTypeface(getActivity(), "fonts/Roboto-Medium.ttf");
        tileElevationTitle.setTypeface(typeface);
        tilePaceTitle.setTypeface(typeface);
        tileSpeedTitle.setTypeface(typeface);
        tileHeartRateTitle.setTypeface(typeface);

        // The colors and stroke widths must be resolved before initLayerStyles, which copies them
        // into the LineStyle objects at creation time.
        speedColor = getResources().getColor(R.color.graph_speed);
        altitudeColor = getResources().getColor(R.color.graph_altitude);
        heartRateColor = getResources().getColor(R.color.graph_heartrate);

        // Converts dp to pixels and truncates. For example, at density 1.5 the 1.5 dp dashed
        // stroke becomes 2.25 and then 2 pixels.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics());
        strokeWidthDashed = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());

        initLayerStyles();

        return root;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky delivers the latest posted SessionSummary and SessionData right away.
        // Because onPause clears sessionSummary, the same summary is processed again after every
        // resume.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // don't hold on to old values
        sessionData = null;
        sessionSummary = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs off the main thread. A null summary, or a view not yet created, is ignored. An equal
     * summary is skipped, so a redelivered sticky event does not reset the user's split choices.
     */
    public void onEventBackgroundThread(SessionSummary sessionSummary) {
        if (sessionSummary != null && root != null) {
            if (!sessionSummary.equals(this.sessionSummary)) {
                this.sessionSummary = sessionSummary;
                overallElevationGain = sessionSummary.getElevationGain();
                // Duration is used as milliseconds below: the thresholds are built from 60 * 60 *
                // 1000.
                duration = (int) sessionSummary.getDuration();
                distance = (int) sessionSummary.getDistance();
                avgPace = sessionSummary.getAvgPace();
                avgSpeed = sessionSummary.getAvgSpeed();
                avgHeartRate = sessionSummary.getAvgHeartRate();


                // Scales the distance thresholds for imperial users, so the first one becomes
                // 12000 × 1.609344 = 19312.128 instead of 12000.
                float unitConversionFactor = isMetric ? 1.0f : 1.609344f;
                DradatroConfiguration config = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
                // When the feature is locked, index 1 is always chosen, which is the only position
                // shouldUpsell lets through. For example, a metric distance of 30000 is above
                // 24000 and not above 60000, which gives index 3.
                if (!config.isPacetableFeatureUnlocked() || distance <= 12000f * unitConversionFactor) {
                    defaultSplitValueIndexDistance = 1;
                } else if (distance <= 24000f * unitConversionFactor) {
                    defaultSplitValueIndexDistance = 2;
                } else if (distance <= 60000f * unitConversionFactor) {
                    defaultSplitValueIndexDistance = 3;
                } else if (distance <= 120000f * unitConversionFactor) {
                    defaultSplitValueIndexDistance = 4;
                } else {
                    defaultSplitValueIndexDistance = 5;
                }

                if (!config.isPacetableFeatureUnlocked()) {
                    defaultSplitValueIndexDuration = 1;
                } else {
                    // Hour bands in milliseconds: up to 1 h gives 0, 2 h gives 1, 3 h gives 2, 6 h
                    // gives 3, and longer gives 4. For example, 90 minutes = 5,400,000 ms gives
                    // index 1.
                    if (duration <= 60 * 60 * 1000) {
                        defaultSplitValueIndexDuration = 0;
                    } else if (duration <= 60 * 120 * 1000) {
                        defaultSplitValueIndexDuration = 1;
                    } else if (duration <= 60 * 180 * 1000) {
                        defaultSplitValueIndexDuration = 2;
                    } else if (duration <= 60 * 360 * 1000) {
                        defaultSplitValueIndexDuration = 3;
                    } else {
                        defaultSplitValueIndexDuration = 4;
                    }
                }

                // Tiles and choosers are views, so they are set on the UI thread. The isAdded
                // check drops the update when the fragment has been detached by the time the
                // runnable runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            tilePace.setText(WorkoutResourceMapper.formatPace(avgPace));
                            tileSpeed.setText(WorkoutResourceMapper.formatSpeed(avgSpeed));
                            tileHeartRate.setText(WorkoutResourceMapper.formatHeartRate(avgHeartRate));
                            tileElevation.setText(WorkoutResourceMapper.formatElevation(overallElevationGain));
                            // UI
                            if (currentSplitType == 0) {
                                // The switch resets currentSplitValueIndex to the default computed
                                // above for the active mode.
                                switchToDistanceBasedUI();
                            } else {
                                switchToDurationBasedUI();
                            }

                            updateUiSplitUnit();
                            popupUnitChooser.setSelectedItem(currentSplitUnit == SplitTableAdapter.SplitValueType.PACE ? 0 : 1);

                            setDisplayedValuesToAverage();
                        }
                    }
                });

                // in case the session data gets delivered after the session summary
                if (sessionData != null) {
                    // Replays session data that arrived before any summary and was stored by the
                    // other handler's first branch.
                    onEventBackgroundThread(sessionData);
                }
            }
        }
    }

    /**
     * Without a summary the data is only stored, since the averages and defaults are still
     * missing; it is replayed once a summary arrives. A null or empty GPS trace leaves everything
     * unchanged, including the visible progress bar.
     */
    public void onEventBackgroundThread(SessionData sessionData) {
        if (this.sessionSummary == null) {
            this.sessionData = sessionData;
        } else if (sessionData != null && root != null) {
            if (sessionData.gpsTrace != null && sessionData.gpsTrace.size() != 0) {
                this.sessionData = sessionData;

                // splits used to draw the graph
                splitTableViewModelForGraph = new SplitTableViewModel(false);
                // Fills the graph table from the GPS, altitude, heart rate and cadence traces.
                // calculateShownSplitsForGraph(1) then gives it the zoom-1 split sizes.
                SplitCalculator.calculateSplits(splitTableViewModelForGraph, sessionData.gpsTrace, 100f, 10000f, sessionData.altitudeTrace, sessionData.heartrateTrace, sessionData.heartRateZoneStatistics, sessionData.cadenceTrace, sessionData.summary.getSportType());

                calculateShownSplitsForGraph(1);

                // splits shown in the info layer and the tiles
                splitTableViewModelForShownSplits = new SplitTableViewModel(false);
                SplitCalculator.calculateSplits(splitTableViewModelForShownSplits, sessionData.gpsTrace, 100f, 10000f, sessionData.altitudeTrace, sessionData.heartrateTrace, sessionData.heartRateZoneStatistics, sessionData.cadenceTrace, sessionData.summary.getSportType());
                if (currentSplitType == 0) {
                    // The shown table starts at the size for the current chooser index. Imperial
                    // distances are scaled by 1609.344 / 1000.
                    splitTableViewModelForShownSplits.setShownSplitDistance(isMetric ? SPLIT_SIZES_DISTANCE[currentSplitValueIndex] : SPLIT_SIZES_DISTANCE[currentSplitValueIndex] * 1609.344f / 1000f );
                } else {
                    splitTableViewModelForShownSplits.setShownSplitDistance(SPLIT_SIZES_DURATION[currentSplitValueIndex]);
                }
                calculateShownSplits();

                hasDistance = !splitTableViewModelForGraph.itemsDistance.isEmpty();

                // Series must be built before the persistent layers and before
                // initLayersWithSeries, which reads them. Both steps run here on the event thread.
                initSeries();
                initPersistentLayers();

                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without distance splits, the fragment forces duration mode and greys
                            // out and disables the mode chooser, so distance mode cannot be
                            // chosen.
                            if (!hasDistance) {
                                currentSplitType = 1;
                                switchToDurationBasedUI();

                                splitTypeChooser.setEnabled(false);
                                splitTypeChooserText.setTextColor(getResources().getColor(R.color.grey_disabled));
                            }

                            initLayersWithSeries();
                            // postInvalidate requests a redraw of the chart with the elements just
                            // set.
                            chartView.postInvalidate();

                            if (!hasHeartRate) {
                                thirdTile.setVisibility(View.GONE);
                                thirdTileLine.setVisibility(View.GONE);
                            }

                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the data series for both modes from the graph split table. Heart rate, speed and pace
     * get value ranges derived from the summary averages and the table's extremes. hasHeartRate,
     * passed to every series, reflects the outcome of the heart rate step.
     */
    private void initSeries() {
        hasHeartRate = sessionData.heartrateTrace != null && !sessionData.heartrateTrace.isEmpty();

        if (hasHeartRate) {
            // Keeps the top at least 20 above the minimum, so a near-flat trace still gets a
            // usable span.
            int maxHeartRate = Math.max(splitTableViewModelForGraph.maxHeartRate, splitTableViewModelForGraph.minHeartRate + 20);

            // Equals maxHeartRate minus a bottom that mirrors the table maximum around the
            // average. For example, with max 170, min 110 and avg 140: maxHeartRate is 170 and the
            // range is 170 − (140 − 30) = 60. With max 120, min 115 and avg 118: maxHeartRate is
            // 135 and the range is 135 − (118 − 2) = 19.
            float heartRateRange = maxHeartRate - (avgHeartRate - (splitTableViewModelForGraph.maxHeartRate - avgHeartRate));

            if (hasDistance) {
                heartRateSeriesDistance = new HeartRateData(splitTableViewModelForGraph, true, heartRateRange, true);
            }
            heartRateSeriesDuration = new HeartRateData(splitTableViewModelForGraph, false, heartRateRange, true);
            hasHeartRate = heartRateSeriesDuration.hasData();
        }

        //speed
        float speedMin = Math.min(avgSpeed * 1.9f, sessionData.summary.getMaxSpeed());
        float speedRange = speedMin - Math.max(avgSpeed * 0.4f, splitTableViewModelForGraph.minSpeed);

        //pace
        long factor = 3600 * 1000;
        // Pace range as 3,600,000 divided by the speed range. For example, 30 gives 120,000. Under
        // float division, a zero speed range gives an infinite result.
        float paceRange = factor / speedRange;

        if (hasDistance) {
            //altitude
            altitudeSeriesDistance = new ZeroChartData(splitTableViewModelForGraph, hasHeartRate, true, 100);

            //speed
            speedSeriesDistance = new SpeedData(splitTableViewModelForGraph, hasHeartRate, true, speedRange, sessionSummary.getMaxSpeed());

            //pace
            paceSeriesDistance = new PaceData(splitTableViewModelForGraph, hasHeartRate, true, paceRange);
        }

        //duration split
        //altitude
        altitudeSeriesDuration = new ZeroChartData(splitTableViewModelForGraph, hasHeartRate, false, 100);

        //speed
        speedSeriesDuration = new SpeedData(splitTableViewModelForGraph, hasHeartRate, false, speedRange, sessionSummary.getMaxSpeed());

        //pace
        paceSeriesDuration = new PaceData(splitTableViewModelForGraph, hasHeartRate, false, paceRange);

    }

    /**
     * Creates the split highlight layers for both modes and attaches them to the chart. Each is
     * sized by the split size arrays and by the total length taken from the last split of the
     * graph table, so the duration table needs at least one item.
     */
    private void initPersistentLayers() {
        // GraphHighlight takes float sizes, so the int duration sizes are widened first.
        float[] SPLIT_SIZES_DURATION_FLOAT = new float[SPLIT_SIZES_DURATION.length];
        for (int i = 0; i < SPLIT_SIZES_DURATION_FLOAT.length; i++) {
            SPLIT_SIZES_DURATION_FLOAT[i] = SPLIT_SIZES_DURATION[i];
        }

        //duration split
        splitInfoLayerDuration = new GraphHighlight(getActivity(), SPLIT_SIZES_DURATION_FLOAT, splitTableViewModelForGraph.itemsDuration.get(splitTableViewModelForGraph.itemsDuration.size() - 1).overallDuration, this, false);
        getActivity();
        splitInfoLayerDuration.attach(chartView);

        if (hasDistance) {
            //distance split
            float unitConversionFactor = isMetric ? 1.0f : 1.609344f;

            float[] SPLIT_SIZES_DISTANCE_FLOAT = new float[SPLIT_SIZES_DISTANCE.length];
            for (int i = 0; i < SPLIT_SIZES_DISTANCE_FLOAT.length; i++) {
                // Imperial scaling matches the sizes applied to the shown table, so the highlight
                // and the shown splits line up.
                SPLIT_SIZES_DISTANCE_FLOAT[i] = SPLIT_SIZES_DISTANCE[i] * unitConversionFactor;
            }

            splitInfoLayerDistance = new GraphHighlight(getActivity(), SPLIT_SIZES_DISTANCE_FLOAT, splitTableViewModelForGraph.itemsDistance.get(splitTableViewModelForGraph.itemsDistance.size() - 1).getOverallDistance(), this, true);
            getActivity();
            splitInfoLayerDistance.attach(chartView);
        }
    }

    /**
     * Rebuilds all six layer lists from the current series and attaches every non-empty list. It
     * then fills the chart with the active mode and unit, and refreshes the highlight without
     * clearing it. This touches chartView, so it has to be called on the UI thread.
     */
    private void initLayersWithSeries() {
        baseLayersDistance = new ArrayList<ChartItem>();
        speedLayersDistance = new ArrayList<ChartItem>();
        paceLayersDistance = new ArrayList<ChartItem>();

        baseLayersDuration = new ArrayList<ChartItem>();
        speedLayersDuration = new ArrayList<ChartItem>();
        paceLayersDuration = new ArrayList<ChartItem>();

        // DURATION SPLIT
        baseLayersDuration.add(new DataLine(getActivity(), altitudeSeriesDuration, altitudeStyle));

        speedLayersDuration.add(new DataLine(getActivity(), speedSeriesDuration, speedStyle));
        speedLayersDuration.add(new ReferenceLine(getActivity(), speedSeriesDuration.getAverageLine(avgSpeed), avgSpeedStyle));

        paceLayersDuration.add(new DataLine(getActivity(), paceSeriesDuration, paceStyle));
        // Pace reference lines reuse avgSpeedStyle, so they draw dashed in the speed color.
        paceLayersDuration.add(new ReferenceLine(getActivity(), paceSeriesDuration.getAverageLine(avgPace), avgSpeedStyle));

        // The heart rate line and its average go into the base lists, so they appear in both pace
        // and speed views.
        if (hasHeartRate) {
            baseLayersDuration.add(new DataLine(getActivity(), heartRateSeriesDuration, hrStyle));
            baseLayersDuration.add(new ReferenceLine(getActivity(), heartRateSeriesDuration.getAverageLine(avgHeartRate), avgHrStyle));

        }

        //DISTANCE SPLIT
        if (hasDistance) {
            baseLayersDistance.add(new DataLine(getActivity(), altitudeSeriesDistance, altitudeStyle));

            speedLayersDistance.add(new DataLine(getActivity(), speedSeriesDistance, speedStyle));
            speedLayersDistance.add(new ReferenceLine(getActivity(), speedSeriesDistance.getAverageLine(avgSpeed), avgSpeedStyle));

            paceLayersDistance.add(new DataLine(getActivity(), paceSeriesDistance, paceStyle));
            paceLayersDistance.add(new ReferenceLine(getActivity(), paceSeriesDistance.getAverageLine(avgPace), avgSpeedStyle));


            if (hasHeartRate) {
                baseLayersDistance.add(new DataLine(getActivity(), heartRateSeriesDistance, hrStyle));
                baseLayersDistance.add(new ReferenceLine(getActivity(), heartRateSeriesDistance.getAverageLine(avgHeartRate), avgHrStyle));
            }
        }

        // Inactive lists are attached too, so a later mode or unit switch only has to swap lists
        // in fillChartView.
        prepareLayers(baseLayersDistance);
        prepareLayers(speedLayersDistance);
        prepareLayers(paceLayersDistance);

        prepareLayers(baseLayersDuration);
        prepareLayers(speedLayersDuration);
        prepareLayers(paceLayersDuration);

        fillChartView();
        updateInfoLayer(false);
    }

    /**
     * Builds the six line styles from the colors and stroke widths resolved in onCreateView. The
     * label formatters call getActivity when a label is drawn, not when the style is built.
     */
    private void initLayerStyles() {
        // The altitude style is filled and gets no stroke width of its own, so it keeps the
        // LineStyle default.
        LineStyle altitudeStyle = new LineStyle();
        altitudeStyle.color = altitudeColor;
        altitudeStyle.filled = true;
        altitudeStyle.labelCount = 10;
        altitudeStyle.labelFormatter = new LineStyle.LabelFormatter() {
            @Override
            public String getLabel(float value) {
                return WorkoutResourceMapper.formatElevationWithUnit(value, getActivity());
            }
        };

        this.altitudeStyle = altitudeStyle;

        LineStyle speedStyle = new LineStyle();
        speedStyle.color = speedColor;
        speedStyle.strokeWidth = strokeWidth;
        speedStyle.labelCount = 10;
        speedStyle.labelFormatter = new LineStyle.LabelFormatter() {
            @Override
            public String getLabel(float value) {
                return WorkoutResourceMapper.formatSpeedWithUnit(value, getActivity());
            }
        };

        this.speedStyle = speedStyle;

        LineStyle avgSpeedStyle = new LineStyle();
        avgSpeedStyle.color = speedColor;
        avgSpeedStyle.strokeWidth = strokeWidthDashed;
        avgSpeedStyle.dashed = true;

        this.avgSpeedStyle = avgSpeedStyle;

        LineStyle paceStyle = new LineStyle();
        paceStyle.color = speedColor;
        paceStyle.strokeWidth = strokeWidth;
        paceStyle.labelCount = 10;
        paceStyle.labelFormatter = new LineStyle.LabelFormatter() {
            @Override
            public String getLabel(float value) {
                return WorkoutResourceMapper.formatPace(value);
            }
        };

        this.paceStyle = paceStyle;

        LineStyle hrStyle = new LineStyle();
        hrStyle.color = heartRateColor;
        hrStyle.strokeWidth = strokeWidth;
        hrStyle.labelCount = 10;
        hrStyle.labelFormatter = new LineStyle.LabelFormatter() {
            @Override
            public String getLabel(float value) {
                return WorkoutResourceMapper.formatHeartRateWithUnit((int) value, getActivity());
            }
        };

        this.hrStyle = hrStyle;

        LineStyle avgHrStyle = new LineStyle();
        avgHrStyle.color = heartRateColor;
        avgHrStyle.strokeWidth = strokeWidthDashed;
        avgHrStyle.dashed = true;

        this.avgHrStyle = avgHrStyle;
    }

    /**
     * Both branches differ only in the split type. Whichever size the shown table currently holds
     * is used to recalculate the shown items, so the size must be set before this is called.
     */
    private void calculateShownSplits() {
        if (currentSplitType == 0) {
            splitTableViewModelForShownSplits.setSplitType(0);
            splitTableViewModelForShownSplits.calculateShownItems(splitTableViewModelForShownSplits.getShownSplitDistance());
        } else {
            splitTableViewModelForShownSplits.setSplitType(1);
            splitTableViewModelForShownSplits.calculateShownItems(splitTableViewModelForShownSplits.getShownSplitDistance());
        }
    }

    /**
     * Gives the graph table one split size per mode, proportional to total length over 40.01 and
     * the zoom factor, with a floor of 100 (161 imperial) for distance and 10,000 for duration.
     * For example, 3,600,000 ms at zoom 1 gives ≈ 89,978. At zoom 10 it would be ≈ 8,998, so
     * 10,000 is used.
     */
    private void calculateShownSplitsForGraph(float zoomFactor) {
        float distanceSplitSize = Math.max(isMetric ? 100f : 1609.344f / 10f, sessionData.summary.getDistance() / NUMBER_OF_SPLITS_TO_SHOW_IN_GRAPH / zoomFactor);
        float durationSplitSize = Math.max(10 * 1000, sessionData.summary.getDuration() / NUMBER_OF_SPLITS_TO_SHOW_IN_GRAPH / zoomFactor);

        // Each size is set right after its split type is selected, so keep the pairs together. The
        // table is left on type 1 afterwards.
        splitTableViewModelForGraph.setSplitType(0);
        splitTableViewModelForGraph.setShownSplitDistance(distanceSplitSize);
        splitTableViewModelForGraph.setSplitType(1);
        splitTableViewModelForGraph.setShownSplitDistance(durationSplitSize);
    }

    /**
     * Elements are passed to the chart in this order: base layers, the split highlight, then pace
     * or speed. Only the current mode's lists are used.
     */
    private void fillChartView() {
        List<ChartItem> list = new ArrayList<>();

        if (currentSplitType == 0) {
            list.addAll(baseLayersDistance);
            list.add(splitInfoLayerDistance);

            if (currentSplitUnit == SplitTableAdapter.SplitValueType.PACE) {
                list.addAll(paceLayersDistance);
            } else {
                list.addAll(speedLayersDistance);
            }
        } else {
            list.addAll(baseLayersDuration);
            list.add(splitInfoLayerDuration);

            if (currentSplitUnit == SplitTableAdapter.SplitValueType.PACE) {
                list.addAll(paceLayersDuration);
            } else {
                list.addAll(speedLayersDuration);
            }
        }
        chartView.setElements(list);
    }

    /**
     * Syncs the active mode's highlight with the chosen split size and the shown splits. When
     * forced, any existing highlight is cleared first; the popup handler forces this because old
     * split boundaries no longer apply.
     */
    private void updateInfoLayer(boolean forced) {
        if (currentSplitType == 0) {
            splitInfoLayerDistance.setSelectedIndex(currentSplitValueIndex);
            if (forced) {
                splitInfoLayerDistance.clearHighlight();
            }
            splitInfoLayerDistance.setSplitItems(splitTableViewModelForShownSplits.shownItemsDistance, currentSplitUnit == SplitTableAdapter.SplitValueType.PACE);
        } else {
            splitInfoLayerDuration.setSelectedIndex(currentSplitValueIndex);
            if (forced) {
                splitInfoLayerDuration.clearHighlight();
            }
            splitInfoLayerDuration.setSplitItems(splitTableViewModelForShownSplits.shownItemsDuration, currentSplitUnit == SplitTableAdapter.SplitValueType.PACE);
        }

    }

    @Override
    public void onPopupActionSelected(int position, Object popupItem, PopupAction popupAction) {
        if (sessionData != null) {

            final SessionDetailPaceTableFragment.PopupItem object = (SessionDetailPaceTableFragment.PopupItem) popupItem;

            int newSplitType;
            switch (object.type) {
                // Dropdown item clicked: split distance changed
                case 0 :
                    float shownSplitDistance = (Float) object.value;
                    // Choosing the current size changes nothing, but the shared steps after the
                    // switch still run.
                    if (shownSplitDistance != splitTableViewModelForShownSplits.getShownSplitDistance()) {
                        // A locked feature on any position other than 1 opens the upsell screen
                        // and returns early, so no state or title changes.
                        if (shouldUpsell(position)) {
                            // go to upsell
                            startActivity(ProFeatureManager.getInstance().getUpsellHelper().createIntent(getActivity(), "session_detail", "advanced_split_table", ProFeature.advancedSplitTable));
                            return;
                        }
                        splitTableViewModelForShownSplits.setShownSplitDistance(shownSplitDistance);
                        currentSplitValueIndex = position;
                        calculateShownSplits();
                    }
                    break;
                // Dropdown item clicked: split duration changed
                case 1 :
                    // Duration sizes arrive as Integer and are widened to float to share the
                    // comparison and setter with distance sizes.
                    shownSplitDistance = (Integer) object.value;
                    if (shownSplitDistance != splitTableViewModelForShownSplits.getShownSplitDistance()) {
                        if (shouldUpsell(position)) {
                            // go to upsell
                            startActivity(ProFeatureManager.getInstance().getUpsellHelper().createIntent(getActivity(), "session_detail", "advanced_split_table", ProFeature.advancedSplitTable));
                            return;
                        }
                        splitTableViewModelForShownSplits.setShownSplitDistance(shownSplitDistance);
                        currentSplitValueIndex = position;
                        calculateShownSplits();
                    }
                    break;
                // Dropdown item clicked: distance or duration split mode chosen
                case 2:
                    newSplitType = object.value == SplitTableAdapter.SplitGroupMode.DISTANCE ? 0 : 1;
                    if (newSplitType != currentSplitType) {
                        currentSplitType = newSplitType;

                        // The switch methods reset currentSplitValueIndex to the mode's default,
                        // so they must run before that index is used to pick the new size.
                        if (currentSplitType == 0) {
                            switchToDistanceBasedUI();
                            splitTableViewModelForShownSplits.setShownSplitDistance(isMetric ? SPLIT_SIZES_DISTANCE[currentSplitValueIndex] : SPLIT_SIZES_DISTANCE[currentSplitValueIndex] * 1609.344f / 1000f);

                            // Write the setting back
                            DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().showGraphsDistanceBased.set(true);

                        } else {
                            switchToDurationBasedUI();
                            splitTableViewModelForShownSplits.setShownSplitDistance(SPLIT_SIZES_DURATION[currentSplitValueIndex]);

                            // Write the setting back
                            DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().showGraphsDistanceBased.set(false);
                        }
                        calculateShownSplits();
                        fillChartView();
                    }
                    break;
                // Dropdown item clicked: pace or speed chosen
                case 3:
                    SplitTableAdapter.SplitValueType splitValueType = (SplitTableAdapter.SplitValueType) object.value;
                    // Only a different unit is acted on. The chart lists and tile visibility
                    // change, but the split tables stay as they are.
                    if (splitValueType != currentSplitUnit) {
                        currentSplitUnit = splitValueType;

                        // Write the setting back
                        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().showGraphsWithPaceUnit.set(currentSplitUnit == SplitTableAdapter.SplitValueType.PACE);

                        updateUiSplitUnit();
                        fillChartView();
                    }
                    break;
            }

            SessionDetailPaceTableFragment.setSplitTitleText(getActivity(), currentSplitType == 0, currentSplitValueIndex, splitValueChooserText);

            updateInfoLayer(true);
            chartView.invalidate();
            // Zooms back out to 1 with no offset. If the chart is already at scale 1, setZoom does
            // nothing.
            setZoom(1f, 0);
        }
    }

    /**
     * True only when the pace table feature is locked and a position other than 1 was chosen.
     */
    private boolean shouldUpsell(int position) {
        boolean isAllowed = ((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isPacetableFeatureUnlocked();

        if(position != 1 && !isAllowed){
            return true;
        }
        return false;
    }

    @Override
    public void onPageOffsetChanged(int newPosition, float offsetFraction) {

    }

    @Override
    public void onPageSelected() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * @param offsetPercentage a value between 0 and 1 (representing the position of the "x-spot"
     * @return the chart positions of the shown values, -1 where a series has no data
     */
    public float[] setDisplayedValues(float offsetPercentage){
        //center title
        if (currentSplitType == 0) {
            float distance = splitTableViewModelForGraph.itemsDistance.get(splitTableViewModelForGraph.itemsDistance.size() - 1).getOverallDistance() * offsetPercentage;
            shownValuesTitle.setText(WorkoutResourceMapper.formatDistanceWithUnit(distance, getActivity()));
        } else {
            float duration = (float) splitTableViewModelForGraph.itemsDuration.get(splitTableViewModelForGraph.itemsDuration.size() - 1).overallDuration * offsetPercentage;
            shownValuesTitle.setText(WorkoutResourceMapper.formatDuration((long) duration));
        }

        //elevation value
        ChartData altitudeSeries = currentSplitType == 0 ? altitudeSeriesDistance : altitudeSeriesDuration;
        ChartData paceSeries = currentSplitType == 0 ? paceSeriesDistance : paceSeriesDuration;
        ChartData speedSeries = currentSplitType == 0 ? speedSeriesDistance : speedSeriesDuration;
        ChartData heartRateSeries = currentSplitType == 0 ? heartRateSeriesDistance : heartRateSeriesDuration;
        float[] results = new float[3];
        if (altitudeSeries != null && altitudeSeries.hasData()) {
            float altitude = altitudeSeries.getValueAt(offsetPercentage);

            // The value is run through getAverageLine, the same call that places the average
            // reference lines, to turn it into a chart position for the results.
            results[0] = altitudeSeries.getAverageLine(altitude);
            tileElevation.setText(WorkoutResourceMapper.formatElevation(altitude));
            tileElevationTitle.setText(getString(R.string.elevation));
        } else {
            results[0] = -1;
        }

        // bottom third data
        if (currentSplitUnit == SplitTableAdapter.SplitValueType.PACE) {
            if (paceSeries != null && paceSeries.hasData()) {
                float pace = paceSeries.getValueAt(offsetPercentage);

                results[1] = paceSeries.getAverageLine(pace);
                tilePace.setText(WorkoutResourceMapper.formatPace(pace));
                tilePaceTitle.setText(R.string.pace);
            } else {
                results[1] = -1;
            }
        } else {
            if (speedSeries != null && speedSeries.hasData()) {
                float speed = speedSeries.getValueAt(offsetPercentage);

                results[1] = speedSeries.getAverageLine(speed);
                tileSpeed.setText(WorkoutResourceMapper.formatSpeed(speed));
                tileSpeedTitle.setText(getString(R.string.speed));
            } else {
                results[1] = -1;
            }
        }

        //set heartrate
        if (heartRateSeries != null && heartRateSeries.hasData()) {
            float hr = heartRateSeries.getValueAt(offsetPercentage);

            results[2] = heartRateSeries.getAverageLine(hr);
            // Heart rate is rounded to the nearest whole beat before formatting.
            tileHeartRate.setText(WorkoutResourceMapper.formatHeartRate(Math.round(hr)));
            tileHeartRateTitle.setText(R.string.heart_rate);
        } else {
            results[2] = -1;
        }

        return results;
    }

    /**
     * @param ui which SplitItem is selected
     */
    public void setDisplayedValuesToSplitItem(int ui) {

        if (invalidSplits(ui)) {
            return;
        }


        String title;
        if (currentSplitType == 0) { // Distance Split
            // At index 1, the title names a single kilometre or mile, counted from 1.
            if (currentSplitValueIndex == 1) {
                if (isMetric) {
                    title = getString(R.string.charting_title_kilometer_x, ui + 1);


                } else {
                    title = getString(R.string.charting_title_mile_x, ui + 1);
                }
            } else {

                float distanceSummary;
                float distanceSplit;
                if (isMetric) {
                    distanceSummary = splitTableViewModelForGraph.itemsDistance.get(splitTableViewModelForGraph.itemsDistance.size() - 1).getOverallDistance();
                    distanceSplit = SPLIT_SIZES_DISTANCE[currentSplitValueIndex];
                } else {
                    distanceSummary = splitTableViewModelForGraph.itemsDistance.get(splitTableViewModelForGraph.itemsDistance.size() - 1).getOverallDistance();
                    distanceSplit = SPLIT_SIZES_DISTANCE[currentSplitValueIndex] * 1609.344f / 1000f;
                }

                // Range titles run from ui × size to the smaller of (ui + 1) × size and the total,
                // so the last split stops at the session end. For example, size 5, ui 2 and total
                // 12.3 give 10 to 12.3.
                title = getString(R.string.charting_title_x_to_y,
                        WorkoutResourceMapper.formatDistance(ui * distanceSplit, 1),
                        WorkoutResourceMapper.formatDistanceWithPrecision(Math.min((ui + 1) * distanceSplit, distanceSummary), 1, getActivity()));
            }
        } else { // Duration Split
            long durationSummary = splitTableViewModelForGraph.itemsDuration.get(splitTableViewModelForGraph.itemsDuration.size() - 1).overallDuration;
            float durationSplit = SPLIT_SIZES_DURATION[currentSplitValueIndex];

            // Same clamping for duration. For example, size 600,000, ui 3 and total 2,000,000 give
            // 1,800,000 to 2,000,000.
            title = getString(R.string.charting_title_x_to_y,
                    WorkoutResourceMapper.formatDuration((long) (ui * durationSplit)),
                    WorkoutResourceMapper.formatDuration((long) Math.min((ui + 1) * durationSplit, durationSummary)));
        }

        //center title
        shownValuesTitle.setText(title);

        SplitItem item;
        if (currentSplitType == 0) {
            item = splitTableViewModelForShownSplits.shownItemsDistance.get(ui);
        } else {
            item = splitTableViewModelForShownSplits.shownItemsDuration.get(ui);
        }

        tileElevation.setText(WorkoutResourceMapper.formatElevation(item.elevationGain));
        tilePace.setText(WorkoutResourceMapper.formatPace(item.pace));
        tileSpeed.setText(WorkoutResourceMapper.formatSpeed(item.speed));
        tileHeartRate.setText(WorkoutResourceMapper.formatHeartRate(item.heartRate));

        // Split values are labelled with the average titles.
        setValueTitlesToAVG();
    }

    /**
     * Checks the graph table for the total length and the shown table for the split itself, so
     * both must be filled for the active mode.
     */
    private boolean invalidSplits(int ui) {
        if (currentSplitType == 0) {
            return splitTableViewModelForGraph.itemsDistance == null
                    || splitTableViewModelForGraph.itemsDistance.isEmpty()
                    || splitTableViewModelForShownSplits.shownItemsDistance == null
                    || splitTableViewModelForShownSplits.shownItemsDistance.size() <= ui;
        }

        return splitTableViewModelForGraph.itemsDuration == null
                || splitTableViewModelForGraph.itemsDuration.isEmpty()
                || splitTableViewModelForShownSplits.shownItemsDuration == null
                || splitTableViewModelForShownSplits.shownItemsDuration.size() <= ui;
    }

    /**
     * Restores the overall view: the title shows the total distance or duration, and the tiles
     * show the summary averages and elevation gain.
     */
    public void setDisplayedValuesToAverage() {
        String distanceOrDuration = currentSplitType == 0 ?
                WorkoutResourceMapper.formatDistanceWithUnit(distance, getActivity()) : WorkoutResourceMapper.formatDuration(duration);

        shownValuesTitle.setText(getString(R.string.charting_title_overall, distanceOrDuration));

        tileElevation.setText(WorkoutResourceMapper.formatElevation(overallElevationGain));
        tilePace.setText(WorkoutResourceMapper.formatPace(avgPace));
        tileSpeed.setText(WorkoutResourceMapper.formatSpeed(avgSpeed));
        tileHeartRate.setText(WorkoutResourceMapper.formatHeartRate(avgHeartRate));

        setValueTitlesToAVG();
    }

    private void setValueTitlesToAVG() {
        tileElevationTitle.setText(R.string.elevation_gain);
        tilePaceTitle.setText(R.string.avg_pace);
        tileSpeedTitle.setText(getString(R.string.avg_speed));
        tileHeartRateTitle.setText(R.string.heartrate_avg);
    }

    /**
     * Exactly one of the pace and speed tiles is visible, matching the chosen unit.
     */
    private void updateUiSplitUnit() {
        if (currentSplitUnit == SplitTableAdapter.SplitValueType.PACE) {
            tilePaceContainer.setVisibility(View.VISIBLE);
            tileSpeedContainer.setVisibility(View.GONE);

            splitUnitChooserText.setText(R.string.pace);
        } else {
            tilePaceContainer.setVisibility(View.GONE);
            tileSpeedContainer.setVisibility(View.VISIBLE);

            splitUnitChooserText.setText(R.string.speed);
        }
    }

    /**
     * The two switch methods show the chosen mode in both popups and the labels. They do not
     * change currentSplitType or recompute splits; callers do that.
     */
    private void switchToDistanceBasedUI() {
        currentSplitValueIndex = defaultSplitValueIndexDistance;
        popupSplitChooserDistance.setSelectedItem(currentSplitValueIndex);
        splitTypeChooserText.setText(getString(R.string.distance));
        SessionDetailPaceTableFragment.setSplitTitleText(getActivity(), true, currentSplitValueIndex, splitValueChooserText);
        popupTypeChooser.setSelectedItem(0);
    }

    private void switchToDurationBasedUI() {
        currentSplitValueIndex = defaultSplitValueIndexDuration;
        popupSplitChooserDuration.setSelectedItem(currentSplitValueIndex);
        splitTypeChooserText.setText(getString(R.string.duration));
        SessionDetailPaceTableFragment.setSplitTitleText(getActivity(), false, currentSplitValueIndex, splitValueChooserText);
        popupTypeChooser.setSelectedItem(1);
    }

    /**
     * Does nothing if the chart already has the requested scale. Zooming out to 1 rebuilds series
     * and layers before the animation, so the coarse graph is drawn while shrinking. Zooming in
     * rebuilds them at finer splits only after the animation ends.
     */
    public void setZoom(final float newZoomFactor, float offset) {
        if (chartView.getScale() != newZoomFactor) {

            // regenerate series and split table if new scale is 1.0f
            if (newZoomFactor == 1f) {
                // this calculates the split table for the graph
                calculateShownSplitsForGraph(newZoomFactor);

                //init series
                initSeries();
                initLayersWithSeries();
            }

            // The scale is also set through setFitScale before the animator moves the chart's
            // scale and offset to the new values.
            chartView.setFitScale(newZoomFactor);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // At zoom 1, instead of rebuilding, the lists that are not currently displayed
                    // are attached again: the other mode's lists and the unused unit list of the
                    // current mode.
                    if (newZoomFactor != 1f) {
                        calculateShownSplitsForGraph(newZoomFactor);
                        initSeries();
                        initLayersWithSeries();
                        chartView.invalidate();
                    } else {
                        if (currentSplitType == 0) {
                            prepareLayers(baseLayersDuration);
                            prepareLayers(speedLayersDuration);
                            prepareLayers(paceLayersDuration);

                            if (currentSplitUnit == SplitTableAdapter.SplitValueType.PACE) {
                                prepareLayers(speedLayersDistance);
                            } else {
                                prepareLayers(paceLayersDistance);
                            }
                        } else {
                            prepareLayers(baseLayersDistance);
                            prepareLayers(speedLayersDistance);
                            prepareLayers(paceLayersDistance);

                            if (currentSplitUnit == SplitTableAdapter.SplitValueType.PACE) {
                                prepareLayers(speedLayersDuration);
                            } else {
                                prepareLayers(paceLayersDuration);
                            }
                        }
                    }
                }
            });
            animatorSet.setDuration(ZOOM_ANIMATION_DURATION);
            // ObjectAnimator drives the chart through its setScale and setOffset methods, found by
            // these property names.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(chartView, "scale", newZoomFactor),
                    ObjectAnimator.ofFloat(chartView, "offset", offset)
            );
            animatorSet.start();
            // Set right after starting, so zoomedIn already reflects the target scale while the
            // animation runs.
            zoomedIn = newZoomFactor != 1f;
        }
    }

    private void prepareLayers(List<ChartItem> layers) {
        // Null or empty lists, such as the distance lists without distance data, are skipped, and
        // so is a chart already unbound.
        if (layers != null && !layers.isEmpty() && chartView != null) {
            getActivity();
            for (ChartItem layer : layers) {
                layer.attach(chartView);
            }
        }
    }
}
