package com.dradatro.android.events.bolt;

/**
 * Asks the main screen to open the login screen.
 */
public class OpenLoginScreenEvent {
}
