package com.dradatro.android.common.util.events;

/**
 * Receives the events EventManager delivers to it.
 */
public interface EventObserver<T extends BaseEvent> {
    void onEvent(T event);
}
