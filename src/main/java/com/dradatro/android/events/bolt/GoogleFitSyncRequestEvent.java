package com.dradatro.android.events.bolt;

/**
 * Posted when the user asks to connect the history to Google Fit.
 */
public class GoogleFitSyncRequestEvent {
}
