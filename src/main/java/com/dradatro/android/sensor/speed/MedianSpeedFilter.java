package com.dradatro.android.sensor.speed;

import com.dradatro.android.data.LocationData;
import com.dradatro.android.sensor.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Replaces the speed of each fix by the median speed of the fixes of the last time window (ms),
 * which removes single speed spikes.
 */
public class MedianSpeedFilter implements Filter<LocationData> {
    private final long timeWindow;
    private final LinkedList<long[]> history = new LinkedList<long[]>();

    public MedianSpeedFilter(long timeWindow) {
        this.timeWindow = timeWindow;
    }

    @Override
    public LocationData applyFilter(LocationData data) {
        if (data == null || data.getLocation() == null) {
            return data;
        }
        long time = data.getTimestamp();
        // speeds kept as float bits next to their timestamp
        this.history.add(new long[]{time, Float.floatToIntBits(data.getLocation().getSpeed())});
        while (!this.history.isEmpty() && this.history.getFirst()[0] < time - this.timeWindow) {
            this.history.removeFirst();
        }
        List<Float> speeds = new ArrayList<Float>();
        for (long[] entry : this.history) {
            speeds.add(Float.intBitsToFloat((int) entry[1]));
        }
        Collections.sort(speeds);
        int n = speeds.size();
        float median = n % 2 == 1 ? speeds.get(n / 2) : (speeds.get(n / 2 - 1) + speeds.get(n / 2)) / 2f;
        data.getLocation().setSpeed(median);
        return data;
    }

    @Override
    public void resetFilter(boolean sessionRunning, boolean sessionPaused) {
        this.history.clear();
    }

    @Override
    public void configureFilter(int sportTypeId) {
    }
}
