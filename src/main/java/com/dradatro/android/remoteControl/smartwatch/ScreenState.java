package com.dradatro.android.remoteControl.smartwatch;

/**
 * The screen the app shows, which a watch mirrors. The code is what is sent to a watch.
 */
public enum ScreenState {
    SPLASH_SCREEN(0), MAIN(1), MAIN_SESSION_RUNNING(2), MAIN_SESSION_PAUSED(3), HISTORY(4), NAVIGATOR_ACTIVITY_NOT_SESSION(5), PHONE_ATTENTION(6), APP_IN_BACKGROUND(7), SAVE_SESSION(8);

    private final int code;

    ScreenState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
