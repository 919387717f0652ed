package com.dradatro.android.events.bolt.music;

/**
 * A media key (a KeyEvent key code) to send to the playing music app.
 */
public class MediaKeyEvent {
    private final int keyCode;

    public MediaKeyEvent(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
