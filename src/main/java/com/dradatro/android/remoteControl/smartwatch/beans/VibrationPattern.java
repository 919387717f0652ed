package com.dradatro.android.remoteControl.smartwatch.beans;

/**
 * One vibration of a watch: how long it vibrates and the pause after it (ms).
 */
public class VibrationPattern {
    private final int onDuration;
    private final int offDuration;

    public VibrationPattern(int onDuration, int offDuration) {
        this.onDuration = onDuration;
        this.offDuration = offDuration;
    }

    public int getOnDuration() {
        return onDuration;
    }

    public int getOffDuration() {
        return offDuration;
    }
}
