package com.dradatro.android.events.bolt.remoteControl;

/**
 * A remote control (watch, wearable, fitness equipment) asks to pause the session.
 */
public class RCPauseEvent {
}
