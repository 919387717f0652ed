/*
 * Lets a session distance event through only when the distance has grown by more than a set
 * interval past the last boundary crossed, so listeners get about one event per interval. That
 * boundary is state kept between calls, and reset sets it back to zero for a new session. When
 * user settings are not metric, the interval is first run through UnitFormatter.applyRatio with 8
 * and 5.
 */
package com.dradatro.android.events.filter;

import com.dradatro.android.common.util.UnitFormatter;
import com.dradatro.android.common.util.events.filter.EventFilter;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.events.sensor.SessionDistanceEvent;

public class SessionDistanceFilter implements EventFilter<SessionDistanceEvent> {
    private final float distanceInterval;
    /**
     * Last interval boundary the distance has passed. It starts at zero and only moves up, by
     * whole intervals, in isRelevantEvent.
     */
    private float lastDistance;

    public SessionDistanceFilter(int distanceInterval) {
        this.distanceInterval = (float) distanceInterval;
        this.lastDistance = 0.0F;
    }

    @Override
    public boolean isOneTimeEvent() {
        return false;
    }

    @Override
    public boolean isRelevantEvent(SessionDistanceEvent event) {
        if (event == null) {
            return false;
        } else {
            boolean relevant = false;
            float currentInterval = this.distanceInterval;
            if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
                currentInterval = UnitFormatter.applyRatio(this.distanceInterval, 8, 5);
            }

            LogFacade.debug("dradatro", "sessionDistanceFilter::isRelevantEvent, lastDistance: " + this.lastDistance + " ,currentInterval: " + currentInterval + ", current distance: " + event.getDistance());
            // The check is strictly greater, so a distance exactly one interval past the boundary
            // does not pass. For example, with interval 1000, lastDistance 0 and distance 2350,
            // the event passes and lastDistance becomes 2350 - 350 = 2000, so the next event must
            // exceed 3000.
            if (event.getDistance() - this.lastDistance > currentInterval) {
                // Snap to the last passed interval boundary
                this.lastDistance = event.getDistance() - event.getDistance() % currentInterval;
                relevant = true;
            }

            return relevant;
        }
    }

    public void reset() {
        this.lastDistance = 0.0F;
    }
}
