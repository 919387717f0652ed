package com.dradatro.android.common.ui.events;

/**
 * The user's Pro state changed.
 */
public class ProStateChangedEvent {
}
