/*
 * Tracks pace and speed over the most recent fixed distance of a session, from a stream of
 * cumulative distance and time points. addLocation keeps a window of points and moves an
 * interpolated split point forward, and calculateSession measures from that point to the newest
 * one. reset returns to the session start.
 */
package com.dradatro.android.util;

import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.DistanceTime;
import com.dradatro.android.data.SessionData;

import java.util.ArrayList;

public final class TimeSplitCalculator {
    private ArrayList<DistanceTime> locationWindow;
    private DistanceTime lastSplitPoint;
    private float splitDistance;

    public TimeSplitCalculator(float splitDistance) {
        this.locationWindow = new ArrayList<>();
        this.splitDistance = splitDistance;
        this.lastSplitPoint = new DistanceTime(0, 0);
    }

    /**
     * While the window spans at least splitDistance, the point exactly splitDistance before the
     * newest is found by linear interpolation, and the oldest entry is dropped. Example: split
     * 1000, oldest (0 m, 0 ms), newest (1200 m, 300000 ms) gives 250 ms per metre, so the split
     * point is (200 m, 50000 ms).
     */
    public final void addLocation(DistanceTime distanceTime) {
        this.locationWindow.add(distanceTime);
        while (this.locationWindow.size() > 1) {
            float distance0 = this.locationWindow.get(this.locationWindow.size() - 1).getDistance() - this.locationWindow.get(0).getDistance();
            if (distance0 >= this.splitDistance) {
                float timePerMeter = ((float) (this.locationWindow.get(this.locationWindow.size() - 1).getDuration() - this.locationWindow.get(0).getDuration())) / distance0;
                float currentDistance = distance0 - this.splitDistance;
                this.lastSplitPoint = new DistanceTime((int) (this.locationWindow.get(0).getDistance() + currentDistance), this.locationWindow.get(0).getDuration() + ((int) (currentDistance * timePerMeter)));
                this.locationWindow.remove(0);
            } else {
                return;
            }
        }
    }

    public final SessionData calculateSession() {
        SessionData sessionData = new SessionData();
        if (this.locationWindow != null && this.locationWindow.size() != 0) {
            int distance = this.locationWindow.get(this.locationWindow.size() - 1).getDistance() - this.lastSplitPoint.getDistance();
            LogFacade.info("dradatro", "TimeSplitCalculator::calculateTimeBasedSession, distance: " + distance);
            int duration = this.locationWindow.get(this.locationWindow.size() - 1).getDuration() - this.lastSplitPoint.getDuration();
            LogFacade.info("dradatro", "TimeSplitCalculator::calculateTimeBasedSession, duration: " + duration);
            sessionData.setSpeed(LocationDistanceUtil.calculateSpeed((float) distance, (long) duration));
            // Pace is minutes for the window. A stretch shorter than splitDistance is scaled up,
            // so 500 m in 150000 ms with split 1000 gives 5.0.
            sessionData.setPace(this.splitDistance > distance ? duration * (this.splitDistance / distance) / 60000.0f : duration / 60000.0f);
            LogFacade.info("dradatro", "TimeSplitCalculator::calculateTimeBasedSession, " + sessionData.getSpeed() + " km/h , " + sessionData.getPace());
        }
        return sessionData;
    }

    public final void reset() {
        this.locationWindow.clear();
        this.lastSplitPoint = new DistanceTime(0, 0);
    }
}
