package com.dradatro.android.gold.events;

/**
 * Posted when a gold purchase arrived and its verification starts.
 */
public final class GoldPurchasedEvent {
}
