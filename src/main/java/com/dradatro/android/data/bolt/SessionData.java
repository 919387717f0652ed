/*
 * A plain holder with public mutable fields and no logic. Any trace, statistic or name stays null
 * until a loader assigns it, so screens must expect null for parts that were not loaded or that
 * the session lacks.
 */
package com.dradatro.android.data.bolt;

import com.dradatro.android.ble.internal.sensor.data.BikeDataNew;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.CadenceZoneStatistics;
import com.dradatro.android.data.GradientData;
import com.dradatro.android.data.HeartRateZoneStatistics;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.viewmodel.SplitTableViewModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Everything the session detail screens show of one stored session: its summary, traces, splits
 * and zone statistics.
 */
public class SessionData {
    /**
     * The stored summary row; the traces and statistics below are kept beside it rather than
     * inside it.
     */
    public SessionSummary summary;
    public List<SessionGpsData> gpsTrace;
    public List<AltitudeData> altitudeTrace;
    public List<HeartRateDataNew> heartrateTrace;
    public List<BikeDataNew> cadenceTrace;
    public HeartRateZoneStatistics heartRateZoneStatistics;
    public CadenceZoneStatistics cadenceZoneStatistics;
    public GradientData gradientData;
    public SplitTableViewModel splitTableViewModel;
    public List<LatLng> route;
    public String workoutName;
    public String storyRunName;
}
