package com.dradatro.android.events.bolt;

/**
 * The dashboard's values changed; posted sticky so a screen that opens later shows them.
 */
public class DashboardDataChangedEvent {
}
