package com.dradatro.android.events.bolt;

/**
 * Asks the session setup screen to refresh its texts.
 */
public class UpdateSessionSetupScreenEvent {
}
