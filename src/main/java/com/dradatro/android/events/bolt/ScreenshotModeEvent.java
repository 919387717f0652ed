package com.dradatro.android.events.bolt;

/**
 * Asks the session screen to show a fixed state for screenshots.
 */
public class ScreenshotModeEvent {
}
