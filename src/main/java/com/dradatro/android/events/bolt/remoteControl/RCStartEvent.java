package com.dradatro.android.events.bolt.remoteControl;

/**
 * A remote control (or the service's autostart) asks to start a session.
 */
public class RCStartEvent {
}
