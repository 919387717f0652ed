/*
 * Smooths each fix's speed in place with a moving average whose window is chosen per fix. Each
 * call appends the fix's time and speed to two parallel lists and drops entries older than the
 * large window. It then compares a short reference average with the large-window average and picks
 * the large, default or small window from their relative difference, and a result below the
 * minimum speed becomes 0. The lists are the filter's only state and resetFilter clears them.
 * Pruning removes from the front, so one instance should see the fixes of one stream in time
 * order.
 */
package com.dradatro.android.sensor.speed;

import com.dradatro.android.data.LocationData;
import com.dradatro.android.sensor.Filter;

import java.util.LinkedList;

/**
 * Smooths the speed of the fixes with a moving average whose time window adapts: while the speed
 * of the recent reference window stays near the average, the large window gives a steady value;
 * when it moves away by more than the high (very high) percentage, the default (small) window
 * lets the shown speed follow quickly. Speeds below the minimum count as standing still.
 */
public class DynamicAverageFilter implements Filter<LocationData> {
    /**
     * Windows are milliseconds of fix time, and the large window also bounds how long entries are
     * kept.
     */
    private long averagingTimeWindowLarge = 12000;
    private long averagingTimeWindowDefault = 7000;
    private long averagingTimeWindowSmall = 4000;
    private long timeWindowReference = 3000;
    private float averagingHighDifferencePercentage = 10f;
    private float averagingVeryHighDifferencePercentage = 40f;
    /**
     * Compared in km/h, while the stored speeds are in m/s.
     */
    private float minimumSpeedKmh = 1f;

    /** {timestamp, speed in m/s} */
    private final LinkedList<float[]> history = new LinkedList<float[]>();
    /**
     * Parallel to history: index i of both lists belongs to the same fix, so every add and remove
     * must touch both.
     */
    private final LinkedList<Long> times = new LinkedList<Long>();

    public void setAveragingTimeWindowLarge(long window) {
        this.averagingTimeWindowLarge = window;
    }

    public void setAveragingTimeWindowDefault(long window) {
        this.averagingTimeWindowDefault = window;
    }

    public void setAveragingTimeWindowSmall(long window) {
        this.averagingTimeWindowSmall = window;
    }

    public void setTimeWindowReference(long window) {
        this.timeWindowReference = window;
    }

    public void setAveragingHighDifferencePercentage(float percentage) {
        this.averagingHighDifferencePercentage = percentage;
    }

    public void setAveragingVeryHighDifferencePercentage(float percentage) {
        this.averagingVeryHighDifferencePercentage = percentage;
    }

    public void setMinimumSpeedKmh(float minimumSpeedKmh) {
        this.minimumSpeedKmh = minimumSpeedKmh;
    }

    @Override
    public LocationData applyFilter(LocationData data) {
        if (data == null || data.getLocation() == null) {
            return data;
        }
        long now = data.getTimestamp();
        this.times.add(now);
        this.history.add(new float[]{data.getLocation().getSpeed()});
        // Entries exactly at now minus the large window are kept: with 12000 ms and now = 20000,
        // an entry at 8000 stays and one at 7999 goes.
        while (!this.times.isEmpty() && this.times.getFirst() < now - this.averagingTimeWindowLarge) {
            this.times.removeFirst();
            this.history.removeFirst();
        }
        float reference = average(now, this.timeWindowReference);
        float longAverage = average(now, this.averagingTimeWindowLarge);
        long window = this.averagingTimeWindowLarge;
        // With a long average of 0 the percentage cannot be formed, so the large window is kept.
        if (longAverage > 0f) {
            // With a reference of 6 m/s and a long average of 5 m/s the difference is 20 %, above
            // 10 but not 40, so the 7000 ms default window is used. A reference of 8 m/s gives 60
            // % and the 4000 ms window.
            float difference = Math.abs(reference - longAverage) / longAverage * 100f;
            if (difference > this.averagingVeryHighDifferencePercentage) {
                window = this.averagingTimeWindowSmall;
            } else if (difference > this.averagingHighDifferencePercentage) {
                window = this.averagingTimeWindowDefault;
            }
        }
        float speed = average(now, window);
        // The speed is in m/s, so it is converted to km/h for the comparison: 0.25 m/s is 0.9
        // km/h, below the default 1 km/h, and becomes 0.
        if (speed * 3.6f < this.minimumSpeedKmh) {
            speed = 0f;
        }
        // The fix is changed in place and returned, so the caller's Location carries the smoothed
        // speed.
        data.getLocation().setSpeed(speed);
        return data;
    }

    private float average(long now, long window) {
        float sum = 0f;
        int count = 0;
        // Only entries timed at or after now minus window count; when none match, the result is 0
        // instead of a division by zero.
        for (int i = 0; i < this.times.size(); i++) {
            if (this.times.get(i) >= now - window) {
                sum += this.history.get(i)[0];
                count++;
            }
        }
        return count == 0 ? 0f : sum / count;
    }

    @Override
    public void resetFilter(boolean sessionRunning, boolean sessionPaused) {
        // Both lists are cleared together so they stay index-aligned; the session flags are not
        // used.
        this.times.clear();
        this.history.clear();
    }

    @Override
    public void configureFilter(int sportTypeId) {
    }
}
