package com.dradatro.android.events.bolt.remoteControl;

/**
 * A remote control (watch, wearable, fitness equipment) asks to resume the session.
 */
public class RCResumeEvent {
}
