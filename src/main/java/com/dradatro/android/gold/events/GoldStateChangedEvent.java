package com.dradatro.android.gold.events;

/**
 * Posted when the user's gold state changed.
 */
public final class GoldStateChangedEvent {
}
