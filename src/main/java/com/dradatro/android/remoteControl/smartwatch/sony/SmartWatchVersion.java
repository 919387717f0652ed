package com.dradatro.android.remoteControl.smartwatch.sony;

/**
 * The Sony watch models the app draws for.
 */
public enum SmartWatchVersion {
    SMARTWATCH, SMARTWATCH_2
}
