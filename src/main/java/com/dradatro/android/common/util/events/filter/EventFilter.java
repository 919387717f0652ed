package com.dradatro.android.common.util.events.filter;

import com.dradatro.android.common.util.events.BaseEvent;

/**
 * Decides which events reach an observer. A one-time filter removes its observer after the first
 * event it lets through.
 */
public interface EventFilter<T extends BaseEvent> {
    boolean isRelevantEvent(T event);

    boolean isOneTimeEvent();
}
