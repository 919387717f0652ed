package com.dradatro.android.common.util.events;

/**
 * Base of the events sent through EventManager. The priority tells apart system (1), session
 * setup (2), sensor (3) and voice feedback (4) events.
 */
public abstract class BaseEvent {

    private final int priority;

    protected BaseEvent(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
