package com.dradatro.android.gold.events;

/**
 * Posted when the gold SKUs were read again from the configuration.
 */
public final class GoldSkusChangedEvent {
}
