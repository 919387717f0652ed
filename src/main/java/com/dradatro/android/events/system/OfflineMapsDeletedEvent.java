package com.dradatro.android.events.system;

/**
 * Posted on the EventBus once the stored offline map tiles are deleted.
 */
public class OfflineMapsDeletedEvent {
}
