package com.dradatro.android.events.bolt;

/**
 * The current session's values were reset for a new session.
 */
public class OnSessionResetEvent {
}
