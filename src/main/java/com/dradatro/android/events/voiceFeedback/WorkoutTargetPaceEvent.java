package com.dradatro.android.events.voiceFeedback;

import com.dradatro.android.common.util.events.BaseEvent;

/**
 * The user moved into another zone around the target pace or speed (3 is just right).
 */
public class WorkoutTargetPaceEvent extends BaseEvent {
    private final int zone;

    public WorkoutTargetPaceEvent(Integer eventType, int zone) {
        super(eventType);
        this.zone = zone;
    }

    public int getZone() {
        return zone;
    }
}
